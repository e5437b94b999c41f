/*
 * Sends analytics events through a shared Matomo Tracker, with each method building one or more
 * events through TrackHelper under a fixed category and action. init must run first, because the
 * tracker and preferences are lateinit and any call before it throws. SharedPreferences flags let
 * some events fire only once per stored preference state. sessionStartTime links startSession to
 * trackAppDuration.
 */
package com.dradelix.app.global

import android.content.SharedPreferences
import org.matomo.sdk.Tracker
import org.matomo.sdk.extra.TrackHelper
import timber.log.Timber

object EventTracker {
	/**
	 * Set by init, and every event is sent to this instance.
	 */
	lateinit var tracker: Tracker

	/**
	 * Wall-clock milliseconds recorded by startSession; it stays 0 until then.
	 */
	private var sessionStartTime: Long = 0

	lateinit var prefs: SharedPreferences

	fun init(tracker: Tracker, sp: SharedPreferences) {
		this.tracker = tracker
		this.prefs = sp
	}

	private fun trackFirstPassword() {
		getTrackHelper().event("vault", "first_password").with(tracker)
	}

	private fun trackFirstEncode() {
		getTrackHelper().event("vpim", "first_encode").with(tracker)
	}

	/**
	 * A missing "sendVpim" flag reads as false, so the first call stores true and sends
	 * first_encode once; encode_counts is sent on this call and every later one.
	 */
	fun trackEncodeCounts() {
		if (!prefs.getBoolean("sendVpim", false)) {
			prefs.edit().putBoolean("sendVpim", true).apply()
			trackFirstEncode()
		}

		getTrackHelper().event("vpim", "encode_counts").with(tracker)
	}

	fun trackCloseAccess() {
		getTrackHelper().event("vpim", "close_access").with(tracker)
	}

	fun trackAccessCounts() {
		getTrackHelper().event("vpim", "access_counts").with(tracker)
	}

	fun trackRememberKey() {
		getTrackHelper().event("overview", "remember_key").with(tracker)
	}

	/**
	 * A missing "install" flag reads as true, so only the first call sends the users event and
	 * clears the flag; the download event with the version string is sent on every call.
	 */
	fun trackInstall() {
		if (prefs.getBoolean("install", true)) {
			prefs.edit().putBoolean("install", false).apply()
			getTrackHelper().event("overview", "users").with(tracker)
			// build flavor check
			if ("free" == "yunyin") {
				getTrackHelper().event("overview", "yunyin_users").with(tracker)
			}
		}

		getTrackHelper()
			.download()
			.version("leakzero-v1.3.0")
			.with(tracker)
	}

	fun trackEvent(cate: String, action: String) {
		TrackHelper.track().event(cate, action).with(tracker)
	}

	/**
	 * Must run before trackAppDuration, which measures from the time stored here.
	 */
	fun startSession() {
		sessionStartTime = System.currentTimeMillis()

		getTrackHelper().event("overview", "sessions").with(tracker)
	}

	private fun trackUsingDuration(duration: Float) {
		// Converts milliseconds to seconds, so 90,000 ms becomes a value of 90.
		getTrackHelper().event("overview", "using_duration").value(duration / 1000).with(tracker)
	}

	fun getTrackHelper(): TrackHelper {
		return TrackHelper.track()
	}

	/**
	 * Example: startSession at 1,000,000 ms and this call at 1,090,000 ms give 90,000 ms, which is
	 * reported as 90.
	 */
	fun trackAppDuration() {
		val duration = System.currentTimeMillis() - sessionStartTime
		Timber.d("use app duration = $duration")
		trackUsingDuration(duration.toFloat())
	}

	fun trackActivateVpim() {
		getTrackHelper().event("vpim", "activate_vpim").with(tracker)
	}

	fun trackEncode() {
		trackEvent("vpim", "encode")
	}

	fun trackDecode() {
		trackEvent("vpim", "decode")
	}

	fun trackBrowseByPc() {
		getTrackHelper().event("bind_desktop", "browse_by_pc").with(tracker)
	}

	fun trackLogin(byPc: Boolean) {
		val eventName = if (byPc) "login_by_pc" else "login_by_browse"
		getTrackHelper().event("bind_desktop", eventName).with(tracker)
	}

	fun trackDisconnectPc() {
		getTrackHelper().event("bind_desktop", "disconnect_pc").with(tracker)
	}

	/**
	 * The caller decides whether this is the first password; when true, first_password is sent
	 * before the count event, whose value is count.
	 */
	fun trackPasswordCounts(count: Int, firstPassword: Boolean) {
		if (firstPassword) {
			trackFirstPassword()
		}
		getTrackHelper().event("vault", "password_counts").value(count.toFloat()).with(tracker)
	}

	fun trackContactCounts() {
		getTrackHelper().event("vault", "contact_counts").value(1f).with(tracker)
	}

	fun trackGroupCounts() {
		getTrackHelper().event("vault", "group_counts").value(1f).with(tracker)
	}

	/**
	 * Sends the import event with the source as its name, then the password count, so one import
	 * yields two or three events.
	 */
	fun trackImportPassword(source: String, count: Int, firstPassword: Boolean) {
		getTrackHelper().event("vault", "import_password").name(source).value(count.toFloat()).with(tracker)
		trackPasswordCounts(count, firstPassword)
	}

	fun trackUsingBackup(count: Int) {
		getTrackHelper().event("setting", "using_backup").value(count.toFloat()).with(tracker)
	}

	fun trackUsingRestoreData() {
		getTrackHelper().event("setting", "using_restore_data").with(tracker)
	}

	fun trackInviteContact() {
		getTrackHelper().event("vault", "invite_contact").with(tracker)
	}

	fun trackScanPassword() {
		getTrackHelper().event("vault", "scan_password").with(tracker)
	}

	fun trackCopyPassword() {
		getTrackHelper().event("vault", "copy_password").with(tracker)
	}

	fun trackPluginCopyPassword() {
		getTrackHelper().event("plugin", "p_cp_pswd").with(tracker)
	}

	fun trackPluginRequestScan() {
		getTrackHelper().event("plugin", "p_rq_scan").with(tracker)
	}

	fun trackPluginSdPassword() {
		getTrackHelper().event("plugin", "p_sd_pswd").with(tracker)
	}

	fun trackVersion(version: String) {
		getTrackHelper().event("plugin", "p_version").name(version).with(tracker)
	}

	fun trackPluginAdPassword() {
		getTrackHelper().event("plugin", "p_ad_pswd").with(tracker)
	}

	fun trackAutofill() {
		getTrackHelper().event("vault", "autofill").with(tracker)
	}

	fun trackOtp() {
		getTrackHelper().event("vault", "otp").with(tracker)
	}

	fun trackGenerateKey() {
		getTrackHelper().event("overview", "generate_key").with(tracker)
	}

	fun trackLockByUser() {
		getTrackHelper().event("overview", "lok_by_usr").with(tracker)
	}

	fun trackLockByScreen() {
		getTrackHelper().event("overview", "lok_by_scren").with(tracker)
	}

	/**
	 * The flag becomes the event value: 1 for enabled, 0 for disabled.
	 */
	fun trackVaultVideo(enabled: Boolean) {
		getTrackHelper().event("vault", "vault_video").value(if (enabled) 1f else 0f).with(tracker)
	}

	fun trackVpimVideo(enabled: Boolean) {
		getTrackHelper().event("vpim", "vpim_video").value(if (enabled) 1f else 0f).with(tracker)
	}

	fun trackOpenVpim() {
		getTrackHelper().event("vpim", "open_vpim").with(tracker)
	}

	fun trackChangeNickname() {
		getTrackHelper().event("vpim", "ch_nicknm").with(tracker)
	}

	fun trackRestoreDataDirect() {
		getTrackHelper().event("overview", "restore_data_direct").with(tracker)
	}

	// metrics
	fun trackBindCost(duration: Long, uuid: String) {
		// Reports the bind time in milliseconds as the value and tags it with uuid as the event
		// name.
		Timber.d("METRIC: BINDCOST -> $duration ms")
		getTrackHelper().event("metrics", "BIND_SPEND_TIME").name(uuid).value(duration.toFloat()).with(tracker)
	}
}
