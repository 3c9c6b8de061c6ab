package com.fenletix.onetouch.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the server stand-in and the app in Robolectric, as ./start.sh [--port N] [link] does.
 */
public class Start {

    public static void main(String[] args) {
        String port = "8080";
        String link = "";
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = args[++i];
            } else {
                link = args[i];
            }
        }
        System.setProperty("start.port", port);
        System.setProperty("start.link", link);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
