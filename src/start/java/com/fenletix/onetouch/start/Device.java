/*
 * Turns Robolectric into a phone a user can drive. Every intent the app starts is resolved against
 * the app's manifest. It either becomes an ActivityController pushed on the private back stack, or
 * is recorded in outside when it belongs to another app. step idles the main looper, runs started
 * intents, and pops finished activities, restarting the one beneath. settle and waitFor repeat
 * step until the screen is still or a condition holds, and the input methods end with settle.
 * views reads the shown dialog or the top activity's content, and find, fields, drawer and screen
 * are built on it. screen also consumes the toast and the outside intents seen since it last ran.
 */
package com.fenletix.onetouch.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone around the app in Robolectric: it starts the activities the app asks for and
 * keeps their back stack, as Android's activity manager would, and lets a user read the screen and
 * touch it. The camera, fingerprint reader and browser are Robolectric's stand-ins.
 */
public class Device {

    /**
     * How long the screen signature must stay unchanged before settle returns; at one poll every
     * 50 ms that is about twelve polls with no change.
     */
    private static final long QUIET_MS = 600;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom screen at index 0, top screen last; only the app's own activities, and only the last
     * one is resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents the app started for other apps, such as the browser.
     */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The toast text screen() last printed, so one toast is reported once and not on every later
     * look.
     */
    private CharSequence shownToast;

    public Device() {
        // Robolectric starts its clock at a fixed time of its own; the app should see the wall
        // clock from the first moment.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        try {
            // Robolectric keeps the app's static fields from test to test; a new phone shows none of
            // the app's screens.
            Field resumed = com.fenletix.onetouch.BaseActivity.class.getDeclaredField("resumedActivities");
            resumed.setAccessible(true);
            resumed.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // With these granted, the app's permission checks succeed without a permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * A fingerprint reader with one enrolled finger, or none.
     */
    public void fingerprintReader(boolean enrolled) {
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // With false, the reader reports no hardware at all, not only no enrolled finger.
        reader.setIsHardwareDetected(enrolled);
        reader.setDefaultFingerprints(enrolled ? 1 : 0);
    }

    public void finger(boolean matches) {
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        if (matches) {
            // The result goes to the authentication the app started on the reader; settle then
            // lets the screen react to it.
            reader.authenticationSucceeds();
        } else {
            reader.authenticationFails();
        }
        settle();
    }

    /**
     * Starts an intent from outside the app, as the launcher or another app does.
     */
    public void launch(Intent intent) {
        // The flag marks the intent as Android does for a start from outside an activity; dispatch
        // itself never reads flags, but the started activity can see them in getIntent().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dispatch(intent);
        settle();
    }

    /**
     * Opens a link in another app: the manifest's intent filters decide who takes it.
     */
    public void open(String url) {
        // The intent has no component, so resolve() matches it against intent filters: a link the
        // app claims opens in the app, any other ends in outside.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public Activity top() {
        // Null once every screen has finished or before the first launch.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main thread and the activity changes until the screen has been still for a while
     * and no progress screen is shown, or until the timeout.
     */
    public void settle() {
        settle(30000);
    }

    public void settle(long timeoutMs) {
        // Example: a tap changes a text at t = 0; polls at 50, 100 and later ms see the same
        // signature, and the first poll after 600 ms returns, unless a progress screen is still
        // up. At the timeout the loop just ends, with no error to tell the caller.
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        String last = null;
        while (System.currentTimeMillis() < end) {
            step();
            String now = signature();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > QUIET_MS && !busy()) {
                return;
            }
            sleep(50);
        }
    }

    /**
     * Runs the main thread and activity changes until the condition holds.
     */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Unlike settle, this does not wait for a still screen: the condition is checked after
        // each step and ends the wait at once.
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(50);
        }
        return false;
    }

    private boolean busy() {
        Activity top = top();
        // A dialog over a progress screen asks the user something, so the screen counts as waiting
        // for input, not busy.
        return top instanceof com.fenletix.onetouch.BaseProgressActivity && !top.isFinishing() && dialog() == null;
    }

    private void step() {
        // The app's clock is Robolectric's; it is kept at the wall clock's time, so that codes,
        // certificates and timeouts see the real time.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // Runs every task posted to the main thread, which may start activities; each started
        // intent is then dispatched and the looper idled again, because a new screen's setup can
        // post more work or start another screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            dispatch(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks from the top down, so removing index i only shifts entries that were already
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                // Only the top screen is resumed and needs a pause; the ones beneath are already
                // stopped.
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(i);
                // When the top screen finishes, the one beneath shows again through restart and
                // resume, as after back; a finished screen lower in the stack is removed with
                // nothing restarted.
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void dispatch(Intent intent) {
        ActivityInfo info = resolve(intent);
        // Intents for other apps, and those nothing in the app resolves, are recorded for screen()
        // and not run.
        if (info == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A singleTask screen already on the stack is reused: the screens above it are destroyed
        // from the top down and it gets onNewIntent. Example: with [Splash, Home, Scan], starting
        // Home destroys Scan and hands the intent to Home.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type) {
                    ActivityController<? extends Activity> found = stack.get(i);
                    boolean wasTop = i == stack.size() - 1;
                    while (stack.size() > i + 1) {
                        ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                        if (stack.size() == i + 1) {
                            above.pause();
                        }
                        above.stop().destroy();
                    }
                    // A resumed top screen is paused around onNewIntent, as Android does; a
                    // stopped one takes the intent and is then restarted and resumed.
                    if (wasTop) {
                        found.pause();
                        found.newIntent(intent);
                        found.resume();
                    } else {
                        found.newIntent(intent);
                        found.restart().resume();
                    }
                    return;
                }
            }
        }
        // Android's order for a new screen: the covered one is paused, the new one created,
        // started and resumed by setup(), then the covered one stopped.
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) {
            covered.pause();
        }
        // Built with the intent, so the new activity's getIntent() returns it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (covered != null) {
            covered.stop();
        }
    }

    private ActivityInfo resolve(Intent intent) {
        // An explicit intent for another package goes outside; one naming a class of this app that
        // the manifest lacks fails loudly instead of being ignored.
        if (intent.getComponent() != null) {
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return null;
            }
            try {
                return app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (Exception e) {
                throw new IllegalStateException("Not in the manifest: " + intent.getComponent(), e);
            }
        }
        // For implicit intents the package manager picks the match; a match outside this app
        // counts as opened outside.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            return null;
        }
        return resolved.activityInfo;
    }

    private Dialog dialog() {
        // Only the most recent AlertDialog is looked at, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The views of the top screen that are shown, in layout order.
     */
    public List<View> views() {
        List<View> views = new ArrayList<>();
        // A shown dialog is the whole screen; the activity behind it is not listed.
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), views);
        } else if (top() != null) {
            collect(top().findViewById(android.R.id.content), views);
        }
        return views;
    }

    private void collect(View view, List<View> views) {
        // Depth-first in layout order; a hidden or gone view is skipped together with everything
        // inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /**
     * The items of the screen's navigation drawer, which a swipe or the up button opens.
     */
    public List<TextView> drawer() {
        List<TextView> items = new ArrayList<>();
        for (View view : views()) {
            if (view instanceof DrawerLayout) {
                ViewGroup layout = (ViewGroup) view;
                // Child 0 of a DrawerLayout is the main content, which views() already lists; the
                // later children are the drawer panes, and each is taken to be a ViewGroup.
                for (int i = 1; i < layout.getChildCount(); i++) {
                    // A closed drawer pane is hidden; what it holds is listed all the same.
                    ViewGroup pane = (ViewGroup) layout.getChildAt(i);
                    List<View> inside = new ArrayList<>();
                    for (int j = 0; j < pane.getChildCount(); j++) {
                        collect(pane.getChildAt(j), inside);
                    }
                    for (View item : inside) {
                        if (item instanceof TextView) {
                            items.add((TextView) item);
                        }
                    }
                }
            }
        }
        return items;
    }

    public void drawer(String text) {
        for (TextView item : drawer()) {
            // The first item whose trimmed text equals the given text exactly is clicked.
            if (text.equals(item.getText().toString().trim())) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("Not in the drawer: " + text);
    }

    /**
     * Numbered from 1 in this order by type() and by the [n: ...] lines of screen().
     */
    public List<EditText> fields() {
        List<EditText> fields = new ArrayList<>();
        for (View view : views()) {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        }
        return fields;
    }

    /**
     * The shown view whose text is the given one, or null.
     */
    public TextView find(String text) {
        for (View view : views()) {
            // Text typed into a field never counts as a label; the first match in layout order
            // wins.
            if (view instanceof TextView && !(view instanceof EditText)
                    && text.equals(((TextView) view).getText().toString().trim())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /**
     * Touches the text, as a finger on it: the view itself, or the control of its row.
     */
    public void tap(String text) {
        TextView view = find(text);
        if (view == null) {
            throw new IllegalArgumentException("Not on the screen: " + text);
        }
        clickAt(view);
        settle();
    }

    private void clickAt(View view) {
        // Walks from the view up through its parents, clicking the first that is clickable and
        // enabled. Each parent is also searched for a shown clickable switch or check box, or a
        // button without text, the control of that row. Example: a label in a row that is not
        // clickable, next to a Switch, toggles the Switch. With no such control up to the root, it
        // throws.
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable() && at.isEnabled()) {
                at.performClick();
                return;
            }
            if (at != view && at instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) at;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE && child.isClickable()
                            && (child instanceof CompoundButton || (child instanceof Button && ((Button) child).getText().length() == 0))) {
                        child.performClick();
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Nothing to touch at: " + view);
    }

    /**
     * Types into the n-th text field (from 1) of the screen.
     */
    public void type(int field, String text) {
        // A number outside 1..fields().size() throws IndexOutOfBoundsException. setText runs the
        // app's text watchers, though no key events are sent.
        fields().get(field - 1).setText(text);
        settle();
    }

    public void back() {
        // The screen's own back handling decides; if it finishes the activity, the next step pops
        // it.
        top().onBackPressed();
        settle();
    }

    public void up() {
        // android.R.id.home is the id Android gives the action bar's up button.
        top().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
    }

    /**
     * The items of the top screen's action bar menu.
     */
    public List<MenuItem> menu() {
        // Built again on each call from onCreateOptionsMenu and onPrepareOptionsMenu, so it shows
        // the menu for the screen's present state.
        RoboMenu menu = new RoboMenu(top());
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    public void menu(String title) {
        for (MenuItem item : menu()) {
            // Concatenating with an empty string turns a null title into "null" instead of
            // throwing.
            if (title.equals("" + item.getTitle())) {
                top().onOptionsItemSelected(item);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("Not in the menu: " + title);
    }

    /**
     * Holds a QR code with the text in front of the camera of the scanning screen.
     */
    public void scan(String text) throws Exception {
        // The top screen must be a BaseScanQRActivity with its camera open; the camera is read
        // from its private field.
        Field field = com.fenletix.onetouch.BaseScanQRActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(top());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size. The frame uses the YUV 4:2:0 layout: width times
        // height luminance bytes, then half as many again for colour, left at zero. Example:
        // 640x480 gives 307200 + 153600 = 460800 bytes. Dark modules get luminance 0 and light
        // ones 255.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the scanning screen registered, as the camera
        // would.
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    /**
     * Touches the latest notification, which starts its intent.
     */
    public void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (shadowOf(manager).getAllNotifications().isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        // Takes the first notification listed by the manager's shadow. Its saved intent goes
        // through launch(), so a view link is resolved as open() does.
        android.app.Notification notification = shadowOf(manager).getAllNotifications().get(0);
        launch(shadowOf(notification.contentIntent).getSavedIntent());
    }

    private String signature() {
        // Any change of top screen, stack depth, outside intents or shown text resets settle's
        // quiet timer.
        StringBuilder text = new StringBuilder("" + top() + stack.size() + outside.size());
        for (View view : views()) {
            if (view instanceof TextView) {
                text.append('|').append(((TextView) view).getText());
            }
        }
        return text.toString();
    }

    /**
     * What a user sees: the title, the texts and fields, the menu, a dialog or toast, and what was
     * opened outside the app since the last look.
     */
    public String screen() {
        // Example output: "== Title (HomeActivity)", then lines such as "  [1: text (hint)]", "
        // <on>" or "  (OK)". Fields are numbered as type() expects. Drawer and menu lines are left
        // out while a dialog is shown.
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null) {
            return "(the app is closed)\n";
        }
        out.append("== ").append(top.getTitle()).append(" (").append(top.getClass().getSimpleName()).append(")\n");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append('\n');
        }
        int field = 0;
        for (View view : views()) {
            if (view instanceof EditText) {
                EditText edit = (EditText) view;
                out.append("  [").append(++field).append(": ").append(edit.getText())
                        .append(edit.getHint() != null ? " (" + edit.getHint() + ")" : "").append("]\n");
            } else if (view instanceof CompoundButton) {
                out.append("  <").append(((CompoundButton) view).isChecked() ? "on" : "off").append(">\n");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String text = ((TextView) view).getText().toString().trim();
                out.append(view instanceof Button ? "  (" + text + ")\n" : "  " + text.replace("\n", "\n  ") + "\n");
            }
        }
        if (dialog == null) {
            for (TextView item : drawer()) {
                out.append("  drawer: ").append(item.getText().toString().trim()).append('\n');
            }
            for (MenuItem item : menu()) {
                out.append("  menu: ").append(item.getTitle()).append('\n');
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // A toast whose text equals the one printed last time is not printed again.
        if (toast != null && !toast.equals(shownToast)) {
            out.append("  toast: ").append(toast).append('\n');
        }
        shownToast = toast;
        for (Intent intent : outside) {
            out.append("  -> opened outside the app: ").append(intent.getData())
                    .append(intent.getStringExtra("com.android.browser.application_id") != null
                            ? " in " + intent.getStringExtra("com.android.browser.application_id") : "").append('\n');
        }
        // Cleared after printing, so each link opened outside shows up in one screen only.
        outside.clear();
        return out.toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
