/*
 * Mutable holder for a binding's app, extension, status, id and agent.
 */
package com.dradelix.app.bind.channel

data class BindData(var mobileAppId: String, var extensionId: String, var status: String, var bindID: String, var userAgent: String)
