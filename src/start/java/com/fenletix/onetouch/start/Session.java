/*
 * Runs the app as one JUnit test under Robolectric and hands it to a user at the terminal. It
 * starts the local server on the start.port property, or goes on if that port is taken. It then
 * creates a Device with an enrolled finger, launches the splash screen as the launcher would, and
 * optionally hands start.link to HomeActivity. Commands are read from standard input, echoed, run
 * through the Device, and followed by the screen they reach. A failing command prints its message
 * and the session goes on. push fetches, over HTTP, the messages the server queued for each stored
 * push token and passes them to the app's messaging service.
 */
package com.fenletix.onetouch.start;

import android.content.Intent;
import android.net.Uri;

import com.fenletix.onetouch.HomeActivity;
import com.fenletix.onetouch.OneTouchFirebaseMessagingService;
import com.fenletix.onetouch.SplashScreenActivity;
import com.fenletix.onetouch.profile.ProfilePush;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Server;

/**
 * One run of the app for a user at the terminal: the app starts from its launcher, then reads
 * commands (see HELP) and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {

    /**
     * Also printed for any command word not in the switch.
     */
    private static final String HELP = "Commands: tap <text> | type <field> <text> | back | up | menu <title> | "
            + "drawer <item> | launch | open <link> | scan <text> | finger ok|fail | push | notification | wait <seconds> | screen | quit";

    private Device device;
    /**
     * Kept so the launch command reopens the app the way the launcher did at the start.
     */
    private Intent launcher;

    @Test
    public void run() throws Exception {
        // Set by Start; 8080 when the test runs without it.
        int port = Integer.parseInt(System.getProperty("start.port", "8080"));
        try {
            Server server = Server.start(port);
            System.out.println("Server stand-in: " + server.baseUrl());
        } catch (BindException e) {
            System.out.println("Port " + port + " is in use; the stand-in already running there is used.");
        }
        device = new Device();
        device.fingerprintReader(true);
        // An explicit intent with MAIN and LAUNCHER, as a home screen sends.
        launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        launcher.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        device.launch(launcher);
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            // Explicit, so the link reaches HomeActivity as its data whatever the intent filters
            // say.
            device.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse(link)));
        }
        System.out.print(device.screen());
        System.out.println(HELP);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Ends on end of input or quit; blank lines are skipped without printing a screen.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line.trim());
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.print(device.screen());
        }
    }

    private void command(String line) throws Exception {
        // Splits once, so the rest keeps its spaces: "tap Add account" gives "tap" and "Add
        // account".
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                device.tap(rest);
                break;
            case "type":
                // "type 2 hello world" types "hello world" into field 2; with no text the field is
                // emptied; a non-number field throws NumberFormatException, which the run loop
                // prints.
                String[] field = rest.split(" ", 2);
                device.type(Integer.parseInt(field[0]), field.length > 1 ? field[1] : "");
                break;
            case "back":
                device.back();
                break;
            case "up":
                device.up();
                break;
            case "menu":
                device.menu(rest);
                break;
            case "drawer":
                device.drawer(rest);
                break;
            case "launch":
                device.launch(launcher);
                break;
            case "open":
                device.open(rest);
                break;
            case "scan":
                device.scan(rest);
                break;
            case "finger":
                // Any word other than "ok" counts as a finger that does not match.
                device.finger("ok".equals(rest));
                break;
            case "push":
                push();
                break;
            case "notification":
                device.tapNotification();
                break;
            case "wait":
                // The condition never holds, so the screen is stepped for the full time: "wait 5"
                // runs 5000 ms, letting timers and network replies arrive.
                device.waitFor(() -> false, Long.parseLong(rest) * 1000);
                break;
            case "screen":
                // Settles only; the run loop prints the screen afterwards.
                device.settle();
                break;
            default:
                System.out.println(HELP);
        }
    }

    /**
     * Plays the push channel: the messages the stand-in queued for this device's tokens are handed
     * to the app's messaging service.
     */
    private void push() throws Exception {
        // Same property and default as run(), reached over the loopback address.
        String base = "http://127.0.0.1:" + System.getProperty("start.port", "8080");
        OneTouchFirebaseMessagingService service = Robolectric.setupService(OneTouchFirebaseMessagingService.class);
        int count = 0;
        // The tokens come from the push profiles the app stored; each token's messages are
        // delivered in the order the server returns them, and all are counted.
        for (ProfilePush profile : new StorageAndroid(RuntimeEnvironment.getApplication()).getProfilesPush()) {
            for (Map<String, String> message : drain(base, profile.token)) {
                service.onMessageReceived(new RemoteMessage(message));
                count++;
            }
        }
        System.out.println("push messages delivered: " + count);
        device.settle();
    }

    private static List<Map<String, String>> drain(String base, String token) throws Exception {
        // POSTs a JSON body {"token": ...} to the server and reads back a JSON list of string
        // maps, one map per message.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/admin/push/drain").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        ObjectMapper json = new ObjectMapper();
        connection.getOutputStream().write(json.writeValueAsBytes(Collections.singletonMap("token", token)));
        // A reply status of 400 or above makes getInputStream throw, which the run loop prints as
        // a failed command.
        return json.readValue(connection.getInputStream(), new TypeReference<List<Map<String, String>>>() {
        });
    }
}
