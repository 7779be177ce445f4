/*
 * The two commands the service accepts: START or STOP.
 */
package com.mobile.webprotector.service.adBlocker.constants.enums

enum class ServiceCommand {
    START, STOP
}
