/*
 * Runs a small state machine that collects a PIN or password for a profile lock passed in the
 * intent. setPinMode picks the mode and first step. submit is reached from the keyboard's Done
 * action or the Continue button. It checks the typed text against the current step and either
 * redraws that step with an error or moves on. Results go to the overridable pinVerify,
 * pinCompleted and pinChanged. The launching intent must carry the lock through addProfileLock,
 * since onCreate reads it from there.
 */
package com.fenletix.onetouch;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.onetouch.profile.ProfileLock;

/**
 * Asks for a PIN or password under the rules of a profile lock: the current one (ENTER), a new
 * one typed twice (NEW), or the current one and then a new one (CHANGE).
 */
public abstract class BasePasswordActivity extends BaseActivity {

    public enum PasswordMode {
        NEW_PASSWORD, ENTER_PASSWORD, CHANGE_PASSWORD
    }

    /**
     * Intent key for the lock's JSON, written by addProfileLock and read by readProfileLock.
     */
    private static final String EXTRA_PROFILE_LOCK = "profile_lock";

    private enum Step {
        CURRENT, NEW, REPEAT
    }

    private ProfileLock lock;
    private PasswordMode mode = PasswordMode.ENTER_PASSWORD;
    /**
     * The prompt being answered; together with mode it decides what submit does next.
     */
    private Step step = Step.CURRENT;
    /**
     * Kept from the CURRENT step so pinChanged can receive it after the REPEAT step.
     */
    private String currentPassword;
    private String newPassword;

    private TextView promptView;
    private TextView errorView;
    private EditText editText;

    static void addProfileLock(Intent intent, ProfileLock lock) throws JsonParserException {
        intent.putExtra(EXTRA_PROFILE_LOCK, lock.toJson());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        lock = readProfileLock();
        setTitle(AppString.password(this, lock));

        promptView = findViewById(R.id.prompt);
        errorView = findViewById(R.id.error);
        editText = findViewById(R.id.edit_text);
        // PASSWORD locks get a hidden text field; any other lock type gets a hidden numeric field.
        if (lock.lock_type == LockType.PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        new BottomBar(this, R.id.bottom_bar).setCenterButtonText(getString(R.string.continue_str))
                .setOnClickListener(new BottomBar.OnClickListener() {
                    @Override
                    public void onCenterButtonClicked(BottomBar bottomBar) {
                        submit();
                    }

                    @Override
                    public void onLeftButtonClicked(BottomBar bottomBar) {
                    }

                    @Override
                    public void onRightButtonClicked(BottomBar bottomBar) {
                    }
                });
        // Runs last because showStep writes to the views found above; a subclass may call
        // setPinMode again to switch modes.
        setPinMode(PasswordMode.ENTER_PASSWORD);
    }

    private ProfileLock readProfileLock() {
        try {
            // If the extra is missing, getStringExtra gives null and getBytes throws; that and any
            // parse failure fall back to a default ProfileLock.
            return ProfileLock.parseJson(getIntent().getStringExtra(EXTRA_PROFILE_LOCK).getBytes());
        } catch (Exception e) {
            return new ProfileLock();
        }
    }

    protected void setPinMode(PasswordMode mode) {
        this.mode = mode;
        // NEW starts at the new-password prompt; ENTER and CHANGE start by asking for the current
        // one.
        showStep(mode == PasswordMode.NEW_PASSWORD ? Step.NEW : Step.CURRENT, null);
    }

    /**
     * Each step change clears the field and replaces the error line; a null error empties it.
     */
    private void showStep(Step step, String error) {
        this.step = step;
        if (step == Step.NEW) {
            promptView.setText(AppString.getEnterNewPasswordText(this, lock));
        } else if (step == Step.REPEAT) {
            promptView.setText(AppString.getRepeatNewPasswordText(this, lock));
        } else if (mode == PasswordMode.CHANGE_PASSWORD) {
            promptView.setText(AppString.getEnterCurrentPasswordText(this, lock));
        } else {
            promptView.setText(AppString.getEnterPasswordText(this, lock));
        }
        errorView.setText(error);
        editText.setText("");
    }

    private void submit() {
        String password = editText.getText().toString();
        // In ENTER mode a verified password ends the flow; in CHANGE mode it is kept and the
        // new-password step follows.
        if (step == Step.CURRENT) {
            if (!pinVerify(password)) {
                showStep(Step.CURRENT, AppString.getIncorrectPasswordText(this, lock));
            } else if (mode == PasswordMode.CHANGE_PASSWORD) {
                currentPassword = password;
                showStep(Step.NEW, null);
            } else {
                pinCompleted(password);
            }
        } else if (step == Step.NEW) {
            // String.matches needs the whole input to match, so an expression for exactly four
            // digits rejects 12345; an empty or null expression accepts anything.
            if (!StringUtils.isEmptyOrNull(lock.lock_expression) && !password.matches(lock.lock_expression)) {
                showStep(Step.NEW, AppString.passwordDontMeetRequirements(this, lock));
            } else {
                newPassword = password;
                showStep(Step.REPEAT, null);
            }
        } else if (!password.equals(newPassword)) {
            // A repeat that differs from the stored new password goes back to NEW rather than
            // REPEAT, so both entries must be typed again.
            showStep(Step.NEW, AppString.getPasswordsDontMatchText(this, lock));
        } else if (mode == PasswordMode.CHANGE_PASSWORD) {
            pinChanged(currentPassword, password);
        } else {
            pinCompleted(password);
        }
    }

    /**
     * Checks the current password; true lets the screen go on.
     */
    public boolean pinVerify(String pin) {
        // Accepts any input unless overridden.
        return true;
    }

    /**
     * The verified password (ENTER) or the new password (NEW).
     */
    public void pinCompleted(String pin) {
    }

    /**
     * The verified current password and the new password (CHANGE).
     */
    public void pinChanged(String currentPin, String newPin) {
    }
}
