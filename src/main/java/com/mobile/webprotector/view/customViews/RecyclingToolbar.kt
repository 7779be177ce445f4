package com.mobile.webprotector.view.customViews

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.mobile.webprotector.R
import com.mobile.webprotector.view.listeners.ToolbarActionListener

class RecyclingToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs) {

    private var startIcon: ImageView
    private var endIcon: ImageView
    private var toolbarTitle: TextView
    private var startActionButton: View
    private var endActionButton: View
    private var secondActionButton: View
    private var secondButtonIcon: ImageView
    private var secondButtonSwitch: Switch

    private var hasStartIcon: Boolean = false
    private var hasEndIcon: Boolean = false
    private var hasStartText: Boolean = false
    private var hasEndText: Boolean = false
    private var hasSecondButton: Boolean = false
    private var isSecondButtonSwitch: Boolean = false

    private var startActionText: TextView
    private var endActionText: TextView

    private val attributes: TypedArray


    init {
        // The layout must be inflated before the findViewById lookups below, otherwise they find
        // nothing.
        inflate(context,R.layout.recycling_toolbar,this)

        context
            .theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.RecyclingToolbar,
                0, 0).recycle()

        startIcon = findViewById(R.id.toolbar_icon_start)
        endIcon = findViewById(R.id.toolbar_icon_end)
        secondButtonIcon = findViewById(R.id.toolbar_second_action_icon)
        secondButtonSwitch = findViewById(R.id.toolbar_second_action_switch)

        startActionText = findViewById(R.id.toolbar_action_left)
        endActionText = findViewById(R.id.toolbar_action_right)

        toolbarTitle = findViewById(R.id.toolbar_title)


        startActionButton = findViewById(R.id.toolbar_left_action_container)
        endActionButton = findViewById(R.id.toolbar_right_action_container)
        secondActionButton = findViewById(R.id.toolbar_second_action_container)

        attributes = context
            .obtainStyledAttributes(
                attrs,
                R.styleable.RecyclingToolbar
            )
        setAttributes()

        // Recycle only after setAttributes has finished reading, because a recycled TypedArray
        // must not be read again.
        attributes.recycle()
    }

    private fun setAttributes(){
        // Missing flags default to false.
        hasStartIcon = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_hasStartIcon,false)
        hasEndIcon = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_hasEndIcon,false)
        hasStartText = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_hasStartText,false)
        hasEndText = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_hasEndText,false)
        hasSecondButton = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_hasSecondButton,false)
        isSecondButtonSwitch = attributes.getBoolean(R.styleable.RecyclingToolbar_rt_isSecondButtonSwitch,false)

        // When an attribute is absent, getDrawable returns null and the icon is left empty.
        startIcon.setImageDrawable(attributes.getDrawable(R.styleable.RecyclingToolbar_rt_startIcon))
        endIcon.setImageDrawable(attributes.getDrawable(R.styleable.RecyclingToolbar_rt_endIcon))

        startActionText.text = attributes.getText(R.styleable.RecyclingToolbar_rt_startText)
        endActionText.text = attributes.getText(R.styleable.RecyclingToolbar_rt_endText)

        toolbarTitle.text = attributes.getText(R.styleable.RecyclingToolbar_rt_title)

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        secondActionButton.visibility = if (hasSecondButton) View.VISIBLE else View.INVISIBLE
        // Exactly one of the icon and the switch is shown.
        if ( isSecondButtonSwitch ){
            secondButtonIcon.visibility = View.INVISIBLE
            secondButtonSwitch.visibility = View.VISIBLE
        } else {
            secondButtonIcon.visibility = View.VISIBLE
            secondButtonSwitch.visibility = View.INVISIBLE
        }
    }

    /*
    Setter function to manually set the action bar title
    @param title: String to set the title
     */
    fun setToolbarTitle(title : String?){
        toolbarTitle.text = title
    }

    /*
    Setter function to manually set the action bar title
    @param title: ID of the string resource to set the title
     */
    fun setToolbarTitle(title : Int){
        // An unknown resource ID throws Resources.NotFoundException.
        toolbarTitle.text = resources.getString(title)
    }

    /*
    Setter function to manually set the action bar start icon
    @param icon: ID of the image to set the start icon to
     */
    fun setStartIcon(icon : Int){
        startIcon.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }

    /*
    Setter function to manually set the action bar end icon
    @param icon: ID of the image to set the end icon to
     */
    fun setEndIcon(icon : Int){
        endIcon.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }

    /*
    Setter function to manually set the checked state of the second action switch
    @param newValue: new checked state of the switch
     */
    fun setSwitchChecked(newValue : Boolean){
        // Changing the checked state fires the switch's OnCheckedChangeListener. After
        // setToolbarActionListener has run, this also calls onSwitchClick, but only when the value
        // actually changes.
        secondButtonSwitch.isChecked = newValue
    }

    /*
    Listener for the action bar. It has callbacks for left, right action buttons and switch
     */
    fun setToolbarActionListener(toolbarActionListener : ToolbarActionListener){
        startActionButton.setOnClickListener { toolbarActionListener.onStartActionClick() }
        endActionButton.setOnClickListener { toolbarActionListener.onEndActionClick() }
        // The switch callback is attached only in switch mode, and the second button has no click
        // callback here. Each call replaces the listeners set by any earlier call.
        if ( isSecondButtonSwitch )
            secondButtonSwitch.setOnCheckedChangeListener { _, isChecked ->
                toolbarActionListener.onSwitchClick(isChecked)
            }
    }

}
