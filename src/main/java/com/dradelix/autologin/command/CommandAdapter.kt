package com.dradelix.autologin.command

/** Turns the site's stored steps into login commands. */
interface CommandAdapter<T> {

    fun convert(t: T): AutoLoginItem

    fun convertAll(tList: List<T>): List<AutoLoginItem> = tList.map { convert(it) }

    fun adapt(tList: List<T>): List<AutoLoginItem> = convertAll(tList)
}
