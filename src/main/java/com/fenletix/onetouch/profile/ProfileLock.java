/*
 * Unlock policy for a profile, serialized as its own JSON object. Each field starts at the
 * matching DEFAULT_ constant, so a new ProfileLock gives an optional PIN lock described as "4 or
 * more digits". It also allows five wrong attempts, allows the fingerprint scanner and uses plain
 * encryption.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Regexes;
import com.fenletix.util.TrueFalseOptional;

public class ProfileLock {
	
    public static final LockType DEFAULT_LOCK_TYPE = LockType.PIN;
    public static final TrueFalseOptional DEFAULT_LOCK_REQUIRED = TrueFalseOptional.OPTIONAL;
    public static final String DEFAULT_LOCK_EXPRESSION = Regexes.atLeastXDigits(4);
    public static final String DEFAULT_LOCK_EXPRESSION_DESCRIPTION = "4 or more digits";
    public static final String DEFAULT_INCORRECT_ATTEMPTS = "5";
    public static final AllowFingerprintScanner DEFAULT_ALLOW_FINGERPRINT_SCANNER = AllowFingerprintScanner.TRUE;
    public static final EncryptionMode DEFAULT_ENCRYPTION_MODE = EncryptionMode.PLAIN;
    
    public LockType lock_type = DEFAULT_LOCK_TYPE;
    public TrueFalseOptional lock_required = DEFAULT_LOCK_REQUIRED;
    public String lock_expression = DEFAULT_LOCK_EXPRESSION;
    public String lock_expression_description = DEFAULT_LOCK_EXPRESSION_DESCRIPTION;
    /**
     * Held as text and read by Profile.attemptsLeft, which uses 5 when the text is not a number,
     * matching this default.
     */
    public String incorrect_attempts = DEFAULT_INCORRECT_ATTEMPTS;
    public AllowFingerprintScanner allow_fingerprint_scanner = DEFAULT_ALLOW_FINGERPRINT_SCANNER;
    public EncryptionMode encryption_mode = DEFAULT_ENCRYPTION_MODE;

    public static ProfileLock parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ProfileLock.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
