/*
 * Parses the command line, then runs the server alone or runs Session under JUnit. The port and
 * link reach Session through system properties. Failure traces are printed, and the process exits
 * with 0 only when the session test passed.
 */
package com.fenletix.onetouch.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.Server;

/**
 * Starts the server stand-in and the app in Robolectric, as ./start.sh [--port N] [link] does;
 * with --server-only, the stand-in alone.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        String port = "8080";
        String link = "";
        boolean serverOnly = false;
        for (int i = 0; i < args.length; i++) {
            // "--port" without a value after it falls through to the last branch and becomes the
            // link; any other argument is the link, and the last one wins.
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = args[++i];
            } else if ("--server-only".equals(args[i])) {
                serverOnly = true;
            } else {
                link = args[i];
            }
        }
        if (serverOnly) {
            Server.main(new String[]{port});
            return;
        }
        // JUnitCore creates Session itself, so the values cannot go through a constructor.
        System.setProperty("start.port", port);
        System.setProperty("start.link", link);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
