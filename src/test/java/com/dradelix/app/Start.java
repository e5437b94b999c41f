package com.dradelix.app;

import com.dradelix.stubs.parse.ParseStandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: brings the stand-in server up on 127.0.0.1, points the app's server hosts at it
 * (the Parse server, which the start talks to: the update check and the website list), then starts
 * the app under Robolectric as Android would (LaunchScreenTest) and prints what the first screen shows.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        ParseStandInServer parse = new ParseStandInServer();
        int port = parse.start(0);
        System.setProperty("dradelix.serverHost", "127.0.0.1:" + port);
        System.out.println("Stand-in server on 127.0.0.1:" + port);
        Result result = JUnitCore.runClasses(LaunchScreenTest.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        parse.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
