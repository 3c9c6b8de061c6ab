/*
 * Builds user-facing strings from Android resources. Some methods fill the "%1" placeholder with
 * the app name, an issuer or an attempt count. Most pick between a password variant and a PIN
 * variant of the same message based on the lock's type, treating every type other than PASSWORD as
 * PIN. Screens call these methods so that their wording follows the profile's lock.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.android.util.VersionNumber;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileLock;

public class AppString {

	public static String profileExists(Context context, Profile profile){
		// String.replace throws on a null replacement, so a profile without an issuer goes through
		// preventNull first.
		return context.getString(R.string.profile_same_issuer_exists_overwrite).replace("%1", StringUtils.preventNull(profile.issuer));
	}

	/**
	 * String.replace substitutes every "%1" occurrence with the app name, not just the first one.
	 */
	static String welcomeMessageTitle(Context context) {
		return context.getString(R.string.welcome_title).replace("%1", context.getString(R.string.app_name));
	}

	public static String welcomeMessageText(Context context) {
		return context.getString(R.string.welcome_text).replace("%1", context.getString(R.string.app_name));
	}

	public static String about(Context context) {
		return context.getString(R.string.about).replace("%1", context.getString(R.string.app_name));
	}

	static String getAboutText(Context context) {
		return context.getString(R.string.about_text).replace("%1", context.getString(R.string.app_name));
	}

	static String getWebPage(Context context) {
		// Returns the raw resource with no placeholder substitution. The about screen uses it both
		// as the link text and as the page to open.
		return context.getString(R.string.company_website);
	}

	static String getVersionNumber(Context context) {
		// Prefixes the version with "v", so a version of 1.2 is shown as v1.2.
		return "v" + VersionNumber.get(context);
	}

	/**
	 * Zero attempts left, like two or more, uses the plural attempts_left string; only exactly one
	 * uses the singular string.
	 */
	static String getAttemptsLeftString(Context context, Profile profile) {
		if (profile.attemptsLeft() == 1) {
			// One attempt left fills "%1" in attempt_left with "1".
			return context.getString(R.string.attempt_left).replace("%1", "" + profile.attemptsLeft());
		} else {
			return context.getString(R.string.attempts_left).replace("%1", "" + profile.attemptsLeft());
		}
	}

	static String password(Context context, ProfileLock lock) {
		// Any lock type that is not PASSWORD falls to the PIN wording, and the same rule holds for
		// every lock-based method below.
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password);
		} else {
			return context.getString(R.string.pin);
		}
	}

	static String passwordIsEnabled(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_is_enabled);
		} else {
			return context.getString(R.string.pin_is_enabled);
		}
	}

	static String passwordIsDisabled(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_is_disabled);
		} else {
			return context.getString(R.string.pin_is_disabled);
		}
	}

	static String getEnterPasswordText(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.enter_password);
		} else {
			return context.getString(R.string.enter_pin);
		}
	}

	static String getEnterCurrentPasswordText(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.enter_current_password);
		} else {
			return context.getString(R.string.enter_current_pin);
		}
	}

	/**
	 * With a lock description of "6 digits", the result is the enter_new_pin text, then a newline,
	 * then "(6 digits)". With a null or empty description, only the base text remains.
	 */
	static String getEnterNewPasswordText(Context context, ProfileLock lock) {
		String message = "";
		if (lock.lock_type == LockType.PASSWORD) {
			message = context.getString(R.string.enter_new_password);
		} else {
			message = context.getString(R.string.enter_new_pin);
		}
		// The description is appended only when it has text, so no empty parentheses appear.
		if (!StringUtils.isEmptyOrNull(lock.lock_expression_description)) {
			message += "\n(" + lock.lock_expression_description + ")";
		}
		return message;
	}

	static String getRepeatNewPasswordText(Context context, ProfileLock lock) {
		// Built the same way as the new-password text, so both prompts show the same requirement
		// hint.
		String message = "";
		if (lock.lock_type == LockType.PASSWORD) {
			message = context.getString(R.string.repeat_new_password);
		} else {
			message = context.getString(R.string.repeat_new_pin);
		}
		if (!StringUtils.isEmptyOrNull(lock.lock_expression_description)) {
			message += "\n(" + lock.lock_expression_description + ")";
		}
		return message;
	}

	static String getIncorrectPasswordText(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.incorrect_password);
		} else {
			return context.getString(R.string.incorrect_pin);
		}
	}

	/**
	 * The wording depends on the lock type alone; the caller decides when the two entries differ.
	 */
	static String getPasswordsDontMatchText(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.passwords_dont_match);
		} else {
			return context.getString(R.string.pins_dont_match);
		}
	}

	/**
	 * Public, unlike most methods here, so it can be reached from outside this package.
	 */
	public static String usePasswordText(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.add_password_message);
		} else {
			return context.getString(R.string.add_pin_message);
		}
	}

	/**
	 * The enable, change and disable labels below, and their confirmation messages, come in
	 * matching password and PIN pairs.
	 */
	static String addPassword(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.enable_password);
		} else {
			return context.getString(R.string.enable_pin);
		}
	}

	static String changePassword(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.change_password);
		} else {
			return context.getString(R.string.change_pin);
		}
	}

	static String changePasswordDescription(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.change_password_descritpion);
		} else {
			return context.getString(R.string.change_pin_description);
		}
	}

	static String removePassword(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.disable_password);
		} else {
			return context.getString(R.string.disable_pin);
		}
	}

	static String passwordAdded(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_enabled);
		} else {
			return context.getString(R.string.pin_enabled);
		}
	}

	static String passwordChanged(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_changed);
		} else {
			return context.getString(R.string.pin_changed);
		}
	}

	static String passwordRemoved(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_disabled);
		} else {
			return context.getString(R.string.pin_disabled);
		}
	}

	static String usePassword(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.use_password);
		} else {
			return context.getString(R.string.use_pin);
		}
	}

	static String passwordDontMeetRequirements(Context context, ProfileLock lock) {
		if (lock.lock_type == LockType.PASSWORD) {
			return context.getString(R.string.password_dont_meet_requirements);
		} else {
			return context.getString(R.string.pin_dont_meet_requirements);
		}
	}

	/**
	 * Takes no lock, so the message is the same whichever lock type the profile had.
	 */
	static String profileDeletedIncorrectAttempts(Context context) {
		return context.getString(R.string.profile_deleted_incorrect_attempts);
	}

}
