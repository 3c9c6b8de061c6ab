package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * This class is used for the first step of the enrollment process.
 * The activity allows the user to decide if she wants to enroll a new profile by scanning a QR code,
 * or if she wants to enter the profile manually.
 */
public class EnrollmentSelectMethodActivity extends BaseInformationActivity {

    public static void navigateTo(Activity activity) {
        Intent intent = new Intent(activity, EnrollmentSelectMethodActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getString(R.string.scan_qr_text));
    }

    @Override
    protected void continuePressed() {
        // The scan step replaces this one, so pressing back from the scanner does not return here.
        EnrollmentScanQRActivity.navigateTo(this, false);
        finish();
    }

    public static final int ID_MANUAL_ENROLLMENT = 1423;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from a parent activity out of this menu.
        menu.clear();
        // The item is shown with a keyboard icon for manual entry.
        MenuItem item = menu.add(Menu.NONE, ID_MANUAL_ENROLLMENT, 0, getString(R.string.manual_entry));
        item.setIcon(R.drawable.ic_keyboard_white_24dp);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Depending on the id of the menu item we perform the appropriate action.
        switch (item.getItemId()) {
            // Manual entry also finishes this activity, so only one enrollment path stays on the
            // back stack.
            case ID_MANUAL_ENROLLMENT:
                EnrollmentManualActivity.navigateTo(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
