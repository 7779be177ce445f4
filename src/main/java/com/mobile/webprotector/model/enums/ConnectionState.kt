/*
 * Two-valued enum marking whether a connection is down or up.
 */
package com.mobile.webprotector.model.enums

enum class ConnectionState {
    DISCONNECTED, CONNECTED
}
