package com.dradelix.app.global

import android.webkit.WebView

/**
 * Fills the page's login form with the credentials AutofillObject gives for the page's host: the
 * password field and the text field before it, where they are still empty.
 */
object ScriptInjector {

    private const val FILL_SCRIPT = "(function(){var o=window.AutofillObject;if(!o)return;" +
            "var c=o.getCredentials(location.hostname);if(!c)return;c=JSON.parse(c);" +
            "var p=document.querySelector('input[type=password]');if(!p)return;" +
            "var ins=document.querySelectorAll('input[type=text],input[type=email],input[type=tel],input:not([type])');" +
            "var u=null;for(var i=0;i<ins.length;i++){if(ins[i].compareDocumentPosition(p)&4)u=ins[i];}" +
            "function set(e,v){e.focus();e.value=v;['input','change'].forEach(function(t){" +
            "var ev=document.createEvent('HTMLEvents');ev.initEvent(t,true,true);e.dispatchEvent(ev);});}" +
            "if(u&&!u.value)set(u,c.username);if(!p.value)set(p,c.password);})();"

    private const val RETRY_DELAY_MS = 200L

    /** Runs the fill script once the page has loaded, checking again every 200 ms until then. */
    @JvmStatic
    fun injectWhenLoaded(webView: WebView) {
        if (webView.progress >= 100) {
            webView.evaluateJavascript(FILL_SCRIPT, null)
        } else {
            webView.postDelayed({ injectWhenLoaded(webView) }, RETRY_DELAY_MS)
        }
    }
}
