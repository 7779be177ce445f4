/*
 * Callback for a tap on a clickable span of text.
 */
package com.mobile.webprotector.view.listeners

interface SpanClickListener {
    fun onTextClick()
}
