/*
 * Four string fields, compared by value through the generated equals and hashCode.
 */
package com.dradelix.app.vpim.api

data class CaCertResponseData(val cn: String,
                              val cnName: String,
                              val crt: String,
                              val createAt: String)
