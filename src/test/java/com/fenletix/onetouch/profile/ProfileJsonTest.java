/*
 * Checks that profiles and their locks survive a round trip through toJson and parseJson, and
 * which defaults and errors parsing gives.
 */
package com.fenletix.onetouch.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalse;
import com.fenletix.util.TrueFalseOptional;

import org.junit.Test;

public class ProfileJsonTest {

    @Test
    public void profileRoundTripsWithItsLock() throws Exception {
        ProfilePKI profile = new ProfilePKI();
        profile.id = "p-1";
        profile.username = "alice";
        profile.issuer = "Acme";
        profile.url = "http://127.0.0.1:8080/pki";
        profile.actions_url = "http://127.0.0.1:8080/actions";
        profile.issuer_exclusive = TrueFalse.TRUE;
        profile.lock.lock_type = LockType.PASSWORD;
        profile.lock.lock_required = TrueFalseOptional.TRUE;
        profile.lock.lock_expression = "^.{6,}$";
        profile.lock.incorrect_attempts = "3";
        profile.lock.allow_fingerprint_scanner = AllowFingerprintScanner.TRUE_PROMPT;
        profile.lock.encryption_mode = EncryptionMode.EXTENDED;
        // With incorrect_attempts "3", one wrong attempt leaves 2, and that count must survive the
        // round trip.
        profile.registerIncorrectAttempt();

        String json = profile.toJson();
        ProfilePKI read = (ProfilePKI) Profile.parseJson(json.getBytes());

        // Comparing the whole JSON catches any field that is written but not read back.
        assertEquals(json, read.toJson());
        assertEquals(profile.getFileNameHash(), read.getFileNameHash());
        assertEquals("http://127.0.0.1:8080/actions", read.actions_url);
        assertSame(TrueFalse.TRUE, read.issuer_exclusive);
        assertSame(LockType.PASSWORD, read.lock.lock_type);
        assertSame(TrueFalseOptional.TRUE, read.lock.lock_required);
        assertSame(AllowFingerprintScanner.TRUE_PROMPT, read.lock.allow_fingerprint_scanner);
        assertSame(EncryptionMode.EXTENDED, read.lock.encryption_mode);
        assertEquals(2, read.attemptsLeft());
        assertEquals(read.lock.toJson(), ProfileLock.parseJson(read.lock.toJson().getBytes()).toJson());

        ProfileOATH oath = new ProfileOATH();
        oath.username = "bob";
        // parseJson picks the subclass from the type in the JSON, here ProfileOATH.
        assertTrue(Profile.parseJson(oath.toJson().getBytes()) instanceof ProfileOATH);
    }

    @Test
    public void missingKeysKeepDefaultsAndBadJsonIsRefused() throws Exception {
        // Unknown keys such as "extra" are ignored, an unknown lock_type falls back to PIN, and
        // lock fields that are missing keep their defaults.
        ProfileLock lock = ProfilePKI.parseJson("{\"type\":\"pki\",\"id\":\"p\",\"lock\":{\"lock_type\":\"other\"},\"extra\":1}".getBytes()).lock;
        assertSame(LockType.PIN, lock.lock_type);
        assertEquals("^[0-9]{4,}$", lock.lock_expression);
        // The default expression needs at least four digits: "1234" matches, "123" does not.
        assertTrue("1234".matches(lock.lock_expression) && !"123".matches(lock.lock_expression));
        assertEquals("5", lock.incorrect_attempts);
        assertSame(EncryptionMode.PLAIN, lock.encryption_mode);

        // Truncated JSON fails with JsonParserException.
        assertThrows(JsonParserException.class, () -> Profile.parseJson("{\"type\":".getBytes()));
        // The type "push" is refused by parseJson with some RuntimeException.
        assertThrows(RuntimeException.class, () -> Profile.parseJson("{\"type\":\"push\"}".getBytes()));
    }
}
