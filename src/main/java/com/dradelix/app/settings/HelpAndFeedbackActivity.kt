/*
 * Shows one web page in a WebView, chosen by an integer FEATURE_TYPE extra that the companion's
 * factory methods put on the launch intent. onCreate maps that number to a URL provider or to a
 * path under UrlConfig.WEB_HOST, and sets or hides the toolbar title to match. JavaScript is
 * enabled, and a plain WebViewClient keeps followed links loading inside the view. Back first
 * walks the WebView history and closes the activity only once no earlier page remains.
 */
package com.dradelix.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.global.web.FeedbackUrlProvider
import com.dradelix.app.global.web.GuideUrlProvider
import com.dradelix.app.global.web.HelpUrlProvider
import com.dradelix.app.global.web.TipsUrlProvider
import com.dradelix.app.global.web.VpimUrlProvider
import com.dradelix.util.StatusBarUtils
import com.dradelix.app.global.config.UrlConfig

/**
 * Help center and feedback web view activity
 */
class HelpAndFeedbackActivity : AppCompatActivity() {

  /**
   * The lint warning is suppressed because JavaScript is switched on for the loaded pages further
   * down.
   */
  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_help_and_feedback)
    StatusBarUtils.setStatusBarColor(this, R.color.commonWhite)
    setSupportActionBar(findViewById<Toolbar>(AppResources.IdResources.toolbar))
    // Hide right button
    ViewUtils.hide(findViewById(AppResources.IdResources.toolbarRight))
    // Navigate back
    findViewById<TextView>(AppResources.IdResources.toolbarLeft).setOnClickListener {
      onBackPressed()
    }
    val mWebView = findViewById<WebView>(R.id.webView)
    mWebView.setWebViewClient(WebViewClient())
    val webSettings = mWebView.getSettings()
    webSettings.setJavaScriptEnabled(true)
    mWebView.setWebChromeClient(object : WebChromeClient() {})
    val intent = intent
    // A missing extra reads as 0, which matches no branch, so no page loads and the layout's
    // default title stays. Example: createFeatureFiveIntent stores 5, which loads
    // VpimUrlProvider.getUrl() under the vpim_help title.
    when (intent?.getIntExtra(FEATURE_TYPE, 0)) {
      Help -> {
        mWebView.loadUrl(HelpUrlProvider.getUrl())
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.help_and_feedback)
      }
      Feedback -> {
        mWebView.loadUrl(FeedbackUrlProvider.getUrl())
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.help_and_feedback)
      }
      // Codes 3 and 4 hide the divider and the title instead of setting any title text, so only
      // the back button stays on the toolbar.
      FeatureThree -> {
        mWebView.loadUrl(TipsUrlProvider.getUrl())
        // Hide divider
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarDivider))
        // Hide title
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarTitle))
      }
      FeatureFour -> {
        mWebView.loadUrl(GuideUrlProvider.getUrl())
        // Hide divider
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarDivider))
        // Hide title
        ViewUtils.hide(findViewById(AppResources.IdResources.toolbarTitle))
      }
      FeatureFive -> {
        mWebView.loadUrl(VpimUrlProvider.getUrl())
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.vpim_help)
      }
      // Code 6 shares the vpim_help title with code 5 but loads the provider's alternate URL.
      FeatureSix -> {
        mWebView.loadUrl(VpimUrlProvider.getAlternateUrl())
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.vpim_help)
      }
      Agreements -> {
        // These two pages are built from the configured host plus a fixed path rather than coming
        // from a provider.
        mWebView.loadUrl("${UrlConfig.WEB_HOST}/agreements")
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.user_agreements)
      }
      PrivacyPolicy -> {
        mWebView.loadUrl("${UrlConfig.WEB_HOST}/privacy")
        findViewById<TextView>(AppResources.IdResources.toolbarTitle).setText(R.string.privacy_policy)
      }
    }
  }


  override fun onBackPressed() {
    val mWebView = findViewById<WebView>(AppResources.IdResources.webView)
    if (mWebView.canGoBack()) {
      mWebView.goBack()
    } else {
      super.onBackPressed()
    }
  }




  companion object {

    /**
     * The same key is written by every factory and read in onCreate; its values are the codes
     * declared at the bottom of this object.
     */
    private const val FEATURE_TYPE = "FEATURE_TYPE"

    /**
     * Open the help module
     */
    fun createHelpIntent(context: Context): Intent {
      val intent = Intent(context, HelpAndFeedbackActivity::class.java)
      // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a context that is not an
      // Activity. The agreements and privacy factories below do not set it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(FEATURE_TYPE, Help)
      return intent
    }

    /**
     * Open the feature three module
     */
    fun createFeatureThreeIntent(context: Context): Intent {
      val intent = Intent(context, HelpAndFeedbackActivity::class.java)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(FEATURE_TYPE, FeatureThree)
      return intent
    }

    /**
     * Open the feature four module
     */
    fun createFeatureFourIntent(context: Context): Intent {
      val intent = Intent(context, HelpAndFeedbackActivity::class.java)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(FEATURE_TYPE, FeatureFour)
      return intent
    }

    /**
     * Open the feature five module
     */
    fun createFeatureFiveIntent(context: Context): Intent {
      val intent = Intent(context, HelpAndFeedbackActivity::class.java)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(FEATURE_TYPE, FeatureFive)
      return intent
    }

    /**
     * Open the feature six module
     */
    fun createFeatureSixIntent(context: Context): Intent {
      val intent = Intent(context, HelpAndFeedbackActivity::class.java)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(FEATURE_TYPE, FeatureSix)
      return intent
    }

    /** The user agreements page, opened from About. */
    fun createAgreementsIntent(context: Context): Intent =
      Intent(context, HelpAndFeedbackActivity::class.java).putExtra(FEATURE_TYPE, Agreements)

    /** The privacy policy page, opened from About. */
    fun createPrivacyPolicyIntent(context: Context): Intent =
      Intent(context, HelpAndFeedbackActivity::class.java).putExtra(FEATURE_TYPE, PrivacyPolicy)

    /**
     * Every code must stay distinct and match a branch of the when in onCreate. 0 is the default
     * returned by getIntExtra, so no code may use it.
     */
    private const val Help = 1
    private const val Feedback = 2
    private const val FeatureThree = 3
    private const val FeatureFour = 4
    private const val FeatureFive = 5
    private const val FeatureSix = 6
    private const val Agreements = 7
    private const val PrivacyPolicy = 8
  }
}
