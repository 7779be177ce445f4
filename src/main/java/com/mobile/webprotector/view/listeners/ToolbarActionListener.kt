/*
 * Callbacks for the three toolbar action buttons and its switch.
 */
package com.mobile.webprotector.view.listeners

interface ToolbarActionListener {
    fun onStartActionClick()
    fun onSecondActionClick()
    fun onEndActionClick()
    fun onSwitchClick(isChecked: Boolean)
}
