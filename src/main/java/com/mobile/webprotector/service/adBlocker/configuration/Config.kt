package com.mobile.webprotector.service.adBlocker.configuration

/**
 * The ad blocker's settings, read by FileHelper.loadDefaultSettings from the app's assets.
 */
class Config(val hosts: Hosts) {

    class Hosts(val items: List<Item>)

    /**
     * One hosts file, [location] being its path in the app's assets. An itemState of 2 means the
     * item is ignored: it is neither opened nor blocked.
     */
    class Item(val location: String, val itemState: Int)
}
