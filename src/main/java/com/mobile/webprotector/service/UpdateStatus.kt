/*
 * Outcomes of the update check. Only CONNECTION_ERROR sets an error text, and it leaves
 * isAvailable false.
 */
package com.mobile.webprotector.service

enum class UpdateStatus(val isAvailable: Boolean = false, val error: String = "") {
    UPDATE_AVAILABLE(true),
    UPDATE_UNAVAILABLE(false),
    CONNECTION_ERROR(error = "No Internet Connection")
}
