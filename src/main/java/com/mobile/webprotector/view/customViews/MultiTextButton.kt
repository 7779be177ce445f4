/*
 * A ConstraintLayout that inflates multi_text_button, which holds start, center and end text views
 * inside an inner parent view. init binds the views first. It then copies text, style, color and
 * size from the mtb_ XML attributes into them, and stores the padding attributes in pixel fields.
 * setPadding applies the stored start, top, end and bottom values to the inner parent. Public
 * setters replace each text by string or by string resource id.
 */
package com.mobile.webprotector.view.customViews

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.webprotector.R

class MultiTextButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * These are lateinit because bindViews assigns them, not init directly. Reading one before
     * bindViews has run throws UninitializedPropertyAccessException.
     */
    private lateinit var startText: TextView
    private lateinit var endText: TextView
    private lateinit var centerText: TextView
    private lateinit var parent: View

    /**
     * Pixel padding read from the mtb_padding attributes in setAttributes. Each value is 0 when
     * its attribute is missing.
     */
    private var parentPadding = 0
    private var parentPaddingStart = 0
    private var parentPaddingEnd = 0
    private var parentPaddingTop = 0
    private var parentPaddingBottom = 0
    /**
     * Kept as a field so that setAttributes can read it after init assigns it. setAttributes also
     * recycles it, so it cannot be read after that call.
     */
    private val attributes: TypedArray

    init {
        View.inflate(context, R.layout.multi_text_button, this)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MultiTextButton, 0, 0
        ).recycle()
        attributes = context.obtainStyledAttributes(attrs, R.styleable.MultiTextButton)

        // bindViews has to run before setAttributes, because setAttributes writes into the text
        // views that bindViews assigns.
        bindViews()
        setAttributes()
    }

    private fun setAttributes() {
        // getDimension already returns pixels, truncated here to Int.
        parentPaddingStart = attributes.getDimension(R.styleable.MultiTextButton_mtb_paddingStart, 0f).toInt()
        parentPaddingEnd = attributes.getDimension(R.styleable.MultiTextButton_mtb_paddingEnd, 0f).toInt()
        parentPaddingTop = attributes.getDimension(R.styleable.MultiTextButton_mtb_paddingTop, 0f).toInt()
        parentPaddingBottom = attributes.getDimension(R.styleable.MultiTextButton_mtb_paddingBottom, 0f).toInt()
        parentPadding = attributes.getDimension(R.styleable.MultiTextButton_mtb_padding, 0f).toInt()

        startText.text = attributes.getText(R.styleable.MultiTextButton_mtb_startText)
        centerText.text = attributes.getText(R.styleable.MultiTextButton_mtb_centerText)
        endText.text = attributes.getText(R.styleable.MultiTextButton_mtb_endText)

        // The style attribute is a Typeface style int and defaults to BOLD. Passing a null
        // typeface makes setTypeface derive the styled face from the default family.
        startText.setTypeface(null, attributes.getInt(R.styleable.MultiTextButton_mtb_startTextStyle, Typeface.BOLD))
        centerText.setTypeface(null, attributes.getInt(R.styleable.MultiTextButton_mtb_centerTextStyle, Typeface.BOLD))
        endText.setTypeface(null, attributes.getInt(R.styleable.MultiTextButton_mtb_endTextStyle, Typeface.BOLD))

        startText.setTextColor(attributes.getColor(R.styleable.MultiTextButton_mtb_startTextColor, Color.BLACK))
        centerText.setTextColor(attributes.getColor(R.styleable.MultiTextButton_mtb_centerTextColor, Color.BLACK))
        endText.setTextColor(attributes.getColor(R.styleable.MultiTextButton_mtb_endTextColor, Color.BLACK))

        // getDimensionPixelSize has already converted to whole pixels, so the size is set in PX
        // units to avoid scaling it twice. For example, 14sp at a scale of 2.0 becomes 28f. A
        // missing size attribute gives 0 pixels.
        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            attributes.getDimensionPixelSize(R.styleable.MultiTextButton_mtb_startTextSize, 0).toFloat())
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            attributes.getDimensionPixelSize(R.styleable.MultiTextButton_mtb_centerTextSize, 0).toFloat())
        endText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            attributes.getDimensionPixelSize(R.styleable.MultiTextButton_mtb_endTextSize, 0).toFloat())

        // Recycled last, after every attribute read in this method.
        attributes.recycle()
    }

    /**
     * All four arguments are ignored. The stored padding values, already in pixels, go to the
     * inner parent view, not this layout. This throws until bindViews has set parent.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        parent.setPadding(parentPaddingStart, parentPaddingTop, parentPaddingEnd, parentPaddingBottom)
    }

    private fun bindViews() {
        // These lookups work only after View.inflate in init has added multi_text_button to this
        // layout.
        parent = findViewById(R.id.parent_view)
        startText = findViewById(R.id.custom_button_start_text)
        endText = findViewById(R.id.custom_button_end_text)
        centerText = findViewById(R.id.custom_button_center_text)
    }

    fun setStartText(resId: Int) {
        // resId is a string resource id and is resolved through this view's resources. The String
        // overloads below set the text directly.
        startText.text = resources.getString(resId)
    }

    fun setCenterText(resId: Int) {
        centerText.text = resources.getString(resId)
    }

    fun setEndText(resId: Int) {
        endText.text = resources.getString(resId)
    }

    fun setStartText(text: String) {
        startText.text = text
    }

    fun setCenterText(text: String) {
        centerText.text = text
    }

    fun setEndText(text: String) {
        endText.text = text
    }

}
