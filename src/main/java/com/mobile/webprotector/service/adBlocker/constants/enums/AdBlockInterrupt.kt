/*
 * Two-state result flag: OK or INTERRUPT, with no extra data.
 */
package com.mobile.webprotector.service.adBlocker.constants.enums

enum class AdBlockInterrupt {
    OK, INTERRUPT
}
