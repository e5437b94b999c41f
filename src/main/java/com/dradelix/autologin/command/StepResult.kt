package com.dradelix.autologin.command

/** What the page script reports: the step index it reached and its message. */
class StepResult(private val step: Int, private val msg: String) {

    fun step() = step

    fun msg() = msg

    override fun toString() = "StepResult(step=$step, msg=$msg)"
}
