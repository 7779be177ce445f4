/*
 * A clickable text span that forwards every tap to its listener's onTextClick and ignores the
 * tapped view.
 */
package com.mobile.webprotector.util

import android.text.style.ClickableSpan
import android.view.View
import com.mobile.webprotector.view.listeners.SpanClickListener

class ClickSpan(var spanClickListener: SpanClickListener) : ClickableSpan(){
    override fun onClick(widget: View) {
        spanClickListener.onTextClick()
    }
}
