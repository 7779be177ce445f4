/*
 * A ConstraintLayout that inflates rounded_image_view to show a main icon and a status icon. At
 * construction it reads both drawables, a status flag and a background color from the
 * CorneredImageView XML attributes. The setters later swap either drawable by resource id and
 * request a redraw.
 */
package com.mobile.webprotector.view.customViews

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.webprotector.R

class CorneredImageView(private val currentContext: Context, attrs: AttributeSet) : ConstraintLayout(currentContext, attrs) {

    /**
     * The TypedArray for this view's XML attributes. It is read only inside init and recycled at
     * the end of it.
     */
    private val attributes: TypedArray
    private val customIcon: ImageView
    private val statusIcon: ImageView
    private var hasStatusIcon = false


    init {
        // Inflating must come first, because the two icon views exist only once rounded_image_view
        // has been added to this layout.
        View.inflate(context, R.layout.rounded_image_view, this)

        customIcon = findViewById(R.id.rounded_image_icon)
        statusIcon = findViewById(R.id.feature_status_icon)
        attributes = context.obtainStyledAttributes(attrs, R.styleable.CorneredImageView)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CorneredImageView, 0, 0).recycle()
        hasStatusIcon = attributes.getBoolean(R.styleable.CorneredImageView_civ_hasStatusIcon, false)

        // getDrawable returns null for an attribute left unset, which leaves that icon empty.
        customIcon.setImageDrawable(attributes.getDrawable(R.styleable.CorneredImageView_civ_icon))
        statusIcon.setImageDrawable(attributes.getDrawable(R.styleable.CorneredImageView_civ_statusIcon))

        // With no civ_iconBackground attribute the background is transparent. The array is
        // recycled only after its last read, since a recycled TypedArray must not be read again.
        setBackgroundColor(attributes.getColor(R.styleable.CorneredImageView_civ_iconBackground, Color.TRANSPARENT))
        attributes.recycle()
    }

    fun setHasStatusIcon(hasIcon: Boolean) {
        // Stores the flag, then asks for a redraw and a new layout pass.
        hasStatusIcon = hasIcon
        invalidate()
        requestLayout()
    }

    fun setStatusIcon(iconId: Int) {
        // iconId must be a drawable resource id. It is resolved through the context passed to the
        // constructor.
        statusIcon.setImageDrawable(currentContext.getDrawable(iconId))
        invalidate()
    }

    fun setCustomIcon(iconId: Int) {
        customIcon.setImageDrawable(currentContext.getDrawable(iconId))
        invalidate()
    }

}
