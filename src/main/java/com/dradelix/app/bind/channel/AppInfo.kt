/*
 * Holds a device's push registration, with default push and device types.
 */
package com.dradelix.app.bind.channel

data class AppInfo(var mobileAppId: String, var pushId: String, var pushType: String = "getui", var deviceType: String = "Android")
