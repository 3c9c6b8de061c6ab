/*
 * End-to-end tests of each PKI profile job, built on PkiTestBase's device, server, enroll,
 * openAssignment, shows and push. A test enrolls a profile, creates or opens an assignment on
 * server, and drives the screens through device. It then reads back what server recorded for that
 * assignment, such as status, launch_mode, button and form values, along with the intents the app
 * sent out, which device collects in outside. Tests that wait on work the app finishes later poll
 * with waitFor, giving it up to 20 s.
 */
package com.fenletix.onetouch;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of a PKI profile, once, through the app's screens and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PkiJobsTest extends PkiTestBase {

    @Test
    public void homePollsTheProfileAndOpensAPendingAssignment() {
        // Enrolled with a null PIN, unlike the tests that pass 2468 and then meet the PIN screen
        // on Approve.
        enroll("alice", null);
        assertNotNull(device.find("Acme"));
        // Home reached the server, so the card is not marked Offline.
        assertNull(device.find("Offline"));
        // The user field addresses the assignment to alice, so home's poll finds it without any
        // link being opened.
        String link = server.createAssignment("{\"user\":\"alice\",\"issuer\":\"Acme\",\"title\":\"Log in?\"}");
        assertTrue(shows(AssignmentActivity.class));
        assertNotNull(device.find("Log in?"));
        // An assignment found by polling records no launch_mode, unlike "link" when it is opened
        // from a link and "qr" when it is scanned.
        assertNull(server.assignment(link).get("launch_mode"));
    }

    @Test
    public void assignmentLinkConnectsTheProfileAndOpensTheAssignment() {
        enroll("alice", null);
        // This assignment names no user; opening its link is what ties it to the profile.
        String link = openAssignment("{\"issuer\":\"Acme\",\"title\":\"Pay 10 EUR?\"}");
        assertNotNull(device.find("Pay 10 EUR?"));
        assertEquals("link", server.assignment(link).get("launch_mode"));
    }

    @Test
    public void formIsDrawnWithItsStylesAndSentWithItsAttributes() {
        enroll("alice", null);
        String link = openAssignment("{\"issuer\":\"Acme\",\"attributes\":[\"root\",\"location\"],"
                + "\"signatures\":[{\"id\":\"doc\",\"data\":\"UGF5IDEwIEVVUg==\",\"content_encoding\":\"base64\"}],"
                + "\"completed\":{\"type\":\"open\",\"url\":\"https://rp.example/signed\"},"
                + "\"form\":{\"style\":\"page\",\"styles\":[{\"id\":\"page\",\"vertical_alignment\":\"bottom\"},"
                + "{\"id\":\"title\",\"text_alignment\":\"right\",\"text_bold\":\"true\",\"text_italic\":\"true\",\"text_size\":\"large\",\"text_color\":\"#FF0000\"},"
                + "{\"id\":\"ok\",\"text_color\":\"#FFFFFF\",\"background_color\":\"#00FF00\"}],"
                + "\"controls\":[{\"id\":\"title\",\"type\":\"label\",\"style\":\"title\",\"value\":\"Sign the contract?\"},"
                + "{\"id\":\"logo\",\"type\":\"image\",\"value\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"},"
                + "{\"id\":\"size\",\"type\":\"radio\",\"value\":\"Small\"},{\"id\":\"size\",\"type\":\"radio\",\"value\":\"Large\"},"
                + "{\"id\":\"terms\",\"type\":\"check\",\"value\":\"I agree\"},{\"id\":\"name\",\"type\":\"text\",\"value\":\"\"},"
                + "{\"id\":\"code\",\"type\":\"password\",\"value\":\"\"},{\"id\":\"text\",\"type\":\"html\",\"value\":\"%3Cb%3EContract%3C%2Fb%3E\"},"
                + "{\"id\":\"ok\",\"type\":\"button\",\"style\":\"ok\",\"value\":\"Sign\",\"action\":\"CONFIRM\"},"
                + "{\"id\":\"no\",\"type\":\"button\",\"value\":\"Cancel\",\"action\":\"REJECT\"}]}}");
        AssignmentActivity screen = (AssignmentActivity) device.top();
        TextView title = device.find("Sign the contract?");
        // text_bold and text_italic both set give BOLD_ITALIC.
        assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        // text_alignment right maps to END; masking with END checks only those bits, whatever
        // vertical gravity the label also has.
        assertEquals(Gravity.END, title.getGravity() & Gravity.END);
        // "large" maps to the font_size_large dimension; the 0.5 delta covers the float text size
        // against the whole-pixel dimension.
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.font_size_large), title.getTextSize(), 0.5);
        // The ok style's background colour arrives as the button's support background tint, read
        // here for the default state.
        assertEquals(0xFF00FF00, ((AppCompatButton) device.find("Sign")).getSupportBackgroundTintList().getColorForState(new int[0], 0));
        // The page style's vertical_alignment bottom is applied to the assignment_window layout.
        assertEquals(Gravity.BOTTOM, ((LinearLayout) screen.findViewById(R.id.assignment_window)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        ImageView image = null;
        WebView html = null;
        for (View view : device.views()) {
            // Only the first ImageView with id image_view is kept; for WebViews, the last one
            // found wins.
            image = view instanceof ImageView && view.getId() == R.id.image_view && image == null ? (ImageView) view : image;
            html = view instanceof WebView ? (WebView) view : html;
        }
        // The embedded PNG is expected to decode to a bitmap one pixel wide.
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The html control's value is URL-encoded, so the loaded data shows the app decoded it
        // first.
        assertEquals("<b>Contract</b>", shadowOf(html).getLastLoadData().data);

        // The fix is given to the LocationManager shadow before Sign, so the "location" attribute
        // has a position to report.
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(location);
        // Both radios share the id size; choosing Large sends Large as size, and Small is not
        // sent.
        device.tap("Large");
        device.tap("I agree");
        // Fields are counted in form order: 1 is the text control, 2 the password control.
        device.type(1, "Alice A.");
        device.type(2, "0042");
        device.tap("Sign");
        assertTrue(device.waitFor(() -> "confirmed".equals(server.assignment(link).get("status")), 20000));
        Map<String, Object> state = server.assignment(link);
        // Only the input controls appear, each under its id; the label, image, html and buttons
        // add nothing.
        assertEquals("{size=Large, terms=I agree, name=Alice A., code=0042}", "" + state.get("values"));
        Map<?, ?> attributes = (Map<?, ?>) state.get("attributes");
        // The attribute values are JSON text; the message argument prints the location on failure.
        assertTrue("" + attributes.get("location"), ("" + attributes.get("location")).contains("\"latitude\":52.37"));
        assertTrue(("" + attributes.get("root")).contains("\"rooted\""));
        // The completed action is opened after the confirmation, so the test waits for the intent
        // to appear in outside.
        assertTrue(device.waitFor(() -> !device.outside.isEmpty(), 20000));
        assertEquals("https://rp.example/signed", device.outside.get(0).getDataString());
        // With no android_application_id in completed, the link carries Chrome's package as the
        // browser application id.
        assertEquals("com.android.chrome", device.outside.get(0).getStringExtra("com.android.browser.application_id"));
    }

    @Test
    public void confirmWithThePinSignsAndOpensTheCompletedAction() {
        // Enrolled with PIN 2468, so Approve leads to AssignmentPINActivity.
        enroll("alice", "2468");
        String link = openAssignment("{\"issuer\":\"Acme\",\"completed\":{\"type\":\"open\","
                + "\"url\":\"https://rp.example/done\",\"android_application_id\":\"com.example.rp\",\"authentication\":\"JWT\"}}");
        device.tap("Approve");
        assertTrue(device.top() instanceof AssignmentPINActivity);
        device.type(1, "2468");
        device.tap("Continue");
        assertTrue(device.waitFor(() -> !device.outside.isEmpty(), 20000));
        Intent opened = device.outside.get(0);
        // authentication JWT adds an access_token query parameter to the completed URL.
        assertTrue(opened.getDataString().startsWith("https://rp.example/done?access_token="));
        // android_application_id is passed on as the browser application id extra.
        assertEquals("com.example.rp", opened.getStringExtra("com.android.browser.application_id"));
        assertEquals("ok", server.checkJwt(opened.getDataString()));
        assertEquals("confirmed", server.assignment(link).get("status"));
        // Server records which button confirmed the assignment.
        assertEquals("approve", server.assignment(link).get("button"));
    }

    @Test
    public void confirmScreenMadeAgainSendsNoSecondConfirmation() {
        enroll("alice", "2468");
        String link = openAssignment("{\"issuer\":\"Acme\"}");
        device.tap("Approve");
        AssignmentPINActivity pin = (AssignmentPINActivity) device.top();
        // Calls pinCompleted directly and keeps the intent it would start, instead of letting
        // device follow it.
        pin.pinCompleted("2468");
        Intent confirm = shadowOf(pin).getNextStartedActivity();
        // as after a rotation: the screen is made again with its saved state
        AssignmentConfirmActivity again = Robolectric.buildActivity(AssignmentConfirmActivity.class, confirm)
                .create(new android.os.Bundle()).get();
        assertTrue(again.isFinishing());
        device.settle();
        // Status stays pending, so no confirmation went out from the recreated screen.
        assertEquals("pending", server.assignment(link).get("status"));
    }

    @Test
    public void rejectSendsTheRejectionAndClosesTheScreen() {
        enroll("alice", null);
        String link = openAssignment("{\"issuer\":\"Acme\"}");
        device.tap("Deny");
        assertTrue(device.waitFor(() -> "rejected".equals(server.assignment(link).get("status")), 20000));
        // After the rejection, the app is back on home.
        assertTrue(shows(HomeActivity.class));
    }

    @Test
    public void returnLinkOpensTheNextConfirmedAssignmentInTheCallingApp() {
        enroll("alice", null);
        // The start link carries an encoded return_url and the calling app's id, both used after
        // the next confirmed assignment.
        device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("phxidpush://start?return_url=https%3A%2F%2Fshop.example%2Fback"))
                .putExtra("com.android.browser.application_id", "com.example.shop"));
        // Created after the start link, this assignment is found by home's poll.
        server.createAssignment("{\"user\":\"alice\",\"issuer\":\"Acme\"}");
        assertTrue(shows(AssignmentActivity.class));
        device.tap("Approve");
        assertTrue(device.waitFor(() -> !device.outside.isEmpty(), 20000));
        // The decoded return_url is opened in the calling app.
        assertEquals("https://shop.example/back", device.outside.get(0).getDataString());
        assertEquals("com.example.shop", device.outside.get(0).getStringExtra("com.android.browser.application_id"));
    }

    @Test
    public void cardActionsOpenTheirUrlsWithATokenWhenAsked() {
        // enroll returns the profile id, which server needs in order to attach card actions.
        String pid = enroll("alice", "2468");
        server.setActions(pid, "[{\"type\":\"open\",\"url\":\"https://mail.example/\",\"title\":\"Webmail\",\"authentication\":\"JWT\"},"
                + "{\"type\":\"open\",\"url\":\"https://docs.example/\",\"title\":\"Docs\"}]");
        // Back leaves home, and starting again from the splash screen makes the cards load the new
        // actions.
        device.back();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        assertTrue(device.waitFor(() -> device.find("Webmail") != null, 20000));
        device.tap("Docs");
        // Docs asks for no authentication, so it opens at once without a PIN; removing the intent
        // leaves index 0 for the next one.
        assertEquals("https://docs.example/", device.outside.remove(0).getDataString());
        device.tap("Webmail");
        // Webmail wants a JWT, so its tap first asks for the PIN.
        device.type(1, "2468");
        device.tap("Continue");
        String url = device.outside.get(0).getDataString();
        assertTrue(url, url.startsWith("https://mail.example/?access_token="));
        assertEquals("ok", server.checkJwt(url));

        // Stopping server shows that the actions already loaded survive a restart without it.
        server.stop();
        device.back();
        device.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        assertNotNull(device.find("Webmail"));
    }

    @Test
    public void pushOfAnAssignmentOpensItInTheRunningApp() {
        enroll("alice", null);
        String link = server.createAssignment("{\"user\":\"alice\",\"issuer\":\"Acme\",\"title\":\"Pushed\"}");
        // The push reaches the app while home is running.
        push();
        assertTrue(shows(AssignmentActivity.class));
        assertNotNull(device.find("Pushed"));
        // A pushed assignment records launch_mode link, as an opened link does.
        assertEquals("link", server.assignment(link).get("launch_mode"));
        // Home's poll, started again with the push, does not open it a second time.
        device.tap("Approve");
        assertTrue(shows(HomeActivity.class));
    }
}
