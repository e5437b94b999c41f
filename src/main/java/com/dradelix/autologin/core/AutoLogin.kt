/*
 * Drives a scripted login inside an AlWebView. start adapts the step list into commands, fills the
 * credential placeholders, builds a fresh WebViewContainer and loads the start URL. Each time the
 * container reports the base script injected, a NEXT_STEP message runs executeStep 300 ms later,
 * which passes the serialized commands and the next step index to the page. Step results come back
 * through onResult, which tracks the highest step, rearms a 4-second timeout from step 2 on, and
 * reports success, failure or a captcha to the callback. start must run before any page callback,
 * because commands and webViewContainer are lateinit.
 */
package com.dradelix.autologin.core

import android.os.Handler
import android.os.Looper
import com.dradelix.autologin.Logger
import com.dradelix.autologin.command.AutoLoginItem
import com.dradelix.autologin.command.CommandAdapter
import com.dradelix.autologin.command.CommandSerializer
import com.dradelix.autologin.command.StepResult
import com.dradelix.autologin.component.AlWebView
import com.dradelix.autologin.cookie.Cookie
import com.dradelix.autologin.cookie.CookieDatabase

class AutoLogin<T>(private val webView: AlWebView,
                   adapter: CommandAdapter<T>,
                   callback: AutoLoginCallback): WebViewContainer.PageListener{

    /**
     * Highest step number reported so far. executeStep resumes from the step after it, and
     * onScriptInjected compares it with the last command index.
     */
    private var maxStep = 0
    private var startTime = 0L;
    private var loginDone = false;
    private lateinit var commands: List<AutoLoginItem>
    //一次loginInfo 只显示一次开始登录和结束
    private var notifyCount = 0
    private lateinit var adapter: CommandAdapter<T>
    private lateinit var callback:AutoLoginCallback
    private lateinit var  webViewContainer:WebViewContainer

    private val cookieDatabase:CookieDatabase = CookieDatabase(webView.context.applicationContext)
    /**
     * The handler binds to the looper of the constructing thread, and the !! throws if that thread
     * has none.
     */
    private val handler = Handler(Looper.myLooper()!!, Handler.Callback {
        msg ->
        when(msg.what ){
            TIME_OUT -> {
                // Fires only when no later result within 4000 ms rearms or clears it. It reports
                // "TIME_OUT" with an empty cookie list.
                callback.onLoginFailed(LoginResult("TIME_OUT", listOf()))
                true
            }
            NEXT_STEP -> {
                executeStep()
                false
            }
            else ->{
                false
            }
        }
    })

    init {
        setAdapter(adapter)
        setCallback(callback)
    }


    /**
     * Before any start, startTime is 0, so this returns every cookie the database holds after
     * epoch zero.
     */
    fun getCookies():List<Cookie>{
        return cookieDatabase.getCookieAfter(startTime)
    }
    override fun onResult(result: StepResult) {
        // Steps below 2 arm no timer, so the first page load is not time-limited.
        if(result.step()>=2){
            //踩坑 handler.sendEmptyMessage 之后要先清除message 队列里边已经存在的
            handler.removeMessages(TIME_OUT)
            handler.sendEmptyMessageDelayed(TIME_OUT,TIME_OUT_TIME)
        }
        val resultString = result.toString()
        Logger.log("onJsResult $resultString threadID = ${Thread.currentThread().id}")
        // Results arriving with steps 1, 3, 2 leave maxStep at 3.
        maxStep = Math.max(maxStep,result.step())
        when(result.msg()){
            // A notify_step result only updates maxStep and the timer.
            NOTIFY_STEP -> {
            }
            COMPLETED -> {
                loginDone = true
                Logger.log("LOGIN SUCCESSFUL! cost = ${System.currentTimeMillis()-startTime}")
                callback.onLoginSuccess(LoginResult(COMPLETED,cookieDatabase.getCookieAfter(startTime)))
            }
            FAILED -> {
                loginDone = true
                Logger.log("LOGIN FAILED!")
                callback.onLoginFailed(LoginResult("NO",listOf()))
            }
            // A captcha ends the run but goes through onLoginSuccess, with FIND_CAPTCHA as msg.
            FIND_CAPTCHA ->{
                loginDone = true
                callback.onLoginSuccess(LoginResult(FIND_CAPTCHA,cookieDatabase.getCookieAfter(startTime)))
            }
            else ->{
                Logger.log("msg = ${result.msg()}")
            }
        }
        // Once the run has finished, the pending timeout is dropped so the callback gets no later
        // TIME_OUT failure.
        if(loginDone) handler.removeMessages(TIME_OUT)
    }

    override fun onScriptInjected() {
        // notifyCount is reset in start, so onLoginStarted fires on the first injection of each
        // run only.
        if(notifyCount++ == 0){
            callback.onLoginStarted(LoginResult("start",cookieDatabase.getCookieAfter(startTime)))
        }
        // With 5 commands, maxStep 4 means the last step has reported, so nothing more is
        // scheduled.
        if(maxStep != (commands.size-1) && !loginDone){
            handler.sendEmptyMessageDelayed(NEXT_STEP,300)
        }
    }

    /**
     * Resets all per-run state, so one instance can be started again.
     */
    fun start(loginInfo: LoginInfo, stepList:List<T>){
        notifyCount = 0
        maxStep=0
        startTime =System.currentTimeMillis();
        loginDone = false
        commands = adapter.adapt(stepList)
        var url = ""
        // the "open" command gives the start url, placeholders get the credentials
        commands.forEach { x ->
            if (x.action()=="open"){
                url = if(x.target().startsWith("http")){
                    x.target()
                }else{
                    loginInfo.url+x.target()
                }
                return@forEach
            }
            // A placeholder may sit in either key or value, and fill receives the matching
            // credential.
            if(x.key()=="[username]" || x.value()=="[username]"){
                x.fill(loginInfo.username)
            }
            if(x.key()=="[password]" || x.value()=="[password]"){
                x.fill(loginInfo.password)
            }
        }
        initContainer(webView)


        // Without an "open" command, loading begins at loginInfo.url.
        if (url.isEmpty()){
            url = loginInfo.url
        }
        Logger.log("LOAD URL = $url")
        webViewContainer.loadUrl(url,loginInfo.userAgent)
    }

    companion object {
        private const val TIME_OUT = 1000
        private const val NEXT_STEP = 1001
        private const val TIME_OUT_TIME = 4000L
        private const val NOTIFY_STEP = "notify_step"
        private const val COMPLETED = "completed"
        private const val FAILED = "failed"
        private const val FIND_CAPTCHA = "find_captcha"
    }

    fun setCallback(autoLoginCallback: AutoLoginCallback){
        callback = autoLoginCallback
    }


     fun initContainer(webView: AlWebView){
        webViewContainer=WebViewContainer(webView,this)
    }

    fun setAdapter(adapter: CommandAdapter<T>){
        this.adapter = adapter
    }

    /**
     * Every call serializes the full command list. The first call passes step 0, and later calls
     * pass maxStep+1; for example, maxStep 3 sends step 4.
     */
    fun executeStep(){
        val str = CommandSerializer.serialize(commands)
        Logger.log("commands = ${commands.size}")
        Logger.log("execute step = $maxStep")
        if(maxStep ==0){
            webViewContainer.executeJs("notifyJscriptStart(${str},${maxStep},2000)")
        }else{
            webViewContainer.executeJs("notifyJscriptStart(${str},${maxStep+1},2000)")
        }
    }

}
