/*
 * A RelativeLayout that inflates rounded_list_item: an icon inside a container view, plus two
 * lines of text. At construction it reads the icon, the container background and elevation, and
 * both texts and their colors from the cli_ XML attributes. The setters change the icon, texts or
 * colors later, taking either strings or resource ids. setCenterLineText hides the second line,
 * and none of the setters shows it again.
 */
package com.mobile.webprotector.view.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mobile.webprotector.R

class CorneredListItem(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    private val customIcon: ImageView
    private val firstLineText: TextView
    private val secondLineText: TextView
    private val iconParent: FrameLayout


    init {
        // The child views exist only after this inflate, so every findViewById below has to follow
        // it.
        View.inflate(context, R.layout.rounded_list_item, this)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CorneredListItem, 0, 0
        ).recycle()
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CorneredListItem)

        customIcon = findViewById(R.id.list_item_image_icon)
        firstLineText = findViewById(R.id.item_first_line_text)
        secondLineText = findViewById(R.id.item_second_line_text)
        iconParent = findViewById(R.id.list_item_icon_container)

        // An unset drawable attribute gives null, which leaves the icon or the container
        // background empty.
        customIcon.setImageDrawable(attributes.getDrawable(R.styleable.CorneredListItem_cli_icon))
        iconParent.background = attributes.getDrawable(R.styleable.CorneredListItem_cli_iconBackground)
        // Elevation defaults to 0 when unset. getDimension converts the XML unit to pixels, so 4dp
        // on a 2.0-density screen gives 8f.
        iconParent.elevation = attributes.getDimension(R.styleable.CorneredListItem_cli_iconElevation, 0f)
        // getString returns null for a missing attribute, which leaves that line empty.
        firstLineText.text = attributes.getString(R.styleable.CorneredListItem_cli_firstLineText)
        secondLineText.text = attributes.getString(R.styleable.CorneredListItem_cli_secondLineText)
        // Both text colors fall back to the app's black color resource when their attribute is
        // absent.
        firstLineText.setTextColor(attributes.getColor(R.styleable.CorneredListItem_cli_firstLineTextColor,
            ContextCompat.getColor(context, R.color.black)))
        secondLineText.setTextColor(attributes.getColor(R.styleable.CorneredListItem_cli_secondLineTextColor,
            ContextCompat.getColor(context, R.color.black)))

        // Recycled only after every attribute has been read.
        attributes.recycle()
    }

    fun setIcon(iconId: Int) {
        customIcon.setImageDrawable(ContextCompat.getDrawable(context, iconId))
    }

    fun setCenterLineText(text: String) {
        // GONE takes the second line out of the layout entirely, so the first line stands alone. A
        // later setSecondLineText changes its text but leaves it hidden.
        secondLineText.visibility = View.GONE
        firstLineText.text = text
    }

    fun setFirstLineText(text: String) {
        firstLineText.text = text
    }

    fun setSecondLineText(text: String) {
        secondLineText.text = text
    }

    fun setFirstLineColor(resId: Int) {
        // resId is a color resource id, not a color value. ContextCompat resolves it to the actual
        // color.
        firstLineText.setTextColor(ContextCompat.getColor(context, resId))
    }

    fun setSecondLineColor(resId: Int) {
        secondLineText.setTextColor(ContextCompat.getColor(context, resId))
    }
}
