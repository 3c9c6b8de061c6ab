/*
 * Reads otpauth links into OtpAuth objects with OtpAuthParser and writes tokens back to links. The
 * tests check that the base32 secret becomes the hex key of the token spec, and that period,
 * digits, counter, algorithm and issuer survive a round trip. They also cover the defaults used
 * when a link leaves fields out, the issuer taken from the label, and the links and manual entries
 * the parser refuses.
 */
package com.fenletix.commons.oath.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenletix.commons.oath.HOTPToken;
import com.fenletix.commons.oath.TOTPToken;

import org.junit.Test;

public class OtpAuthParserTest {
    /**
     * These are the only schemes parse is told to accept, which is why the http link below is
     * refused.
     */
    private static final String[] SCHEMES = {"otpauth"};
    // base32 of the RFC 4226 seed "12345678901234567890"
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * The same seed in hex, the form in which token specs hold keys.
     */
    private static final String SECRET_HEX = "3132333435363738393031323334353637383930";

    @Test
    public void readsAndWritesTotpLink() throws Exception {
        // The secret is lowercase and the @ in the label is percent-encoded; parse must decode the
        // label and still accept the lowercase base32.
        String link = "otpauth://totp/Acme:alice%40example.com?secret=" + SECRET.toLowerCase() + "&period=60&digits=8&issuer=Acme";
        OtpAuth otpAuth = new OtpAuthParser().parse(link, SCHEMES);

        assertEquals("alice@example.com", otpAuth.getAccountName());
        assertEquals("Acme", otpAuth.getIssuer());
        TOTPToken token = (TOTPToken) otpAuth.getOathToken();
        assertEquals("TOTP:1:" + SECRET_HEX + ":0:60:8", token.toString());
        // Writing the link back must reproduce the input character for character, including
        // parameter order and encoding.
        assertEquals(link, new OtpAuthParser().toSpec(otpAuth, "otpauth://"));

        // a token with a 60 s period and SHA-256 reads back with both, through either writer
        TOTPToken sha256 = new TOTPToken("256", SECRET_HEX + SECRET_HEX, 0L, 60, 6);
        String exported = new OtpAuthParser().toSpec(sha256, "alice", "Acme", "otpauth");
        assertEquals(sha256.toString(), new OtpAuthParser().parse(exported, SCHEMES).getOathToken().toString());
        // The second export is written from an OtpAuth read back from the first export, and it
        // must still yield the same token spec.
        exported = new OtpAuthParser().toSpec(new OtpAuthParser().parse(exported, SCHEMES), "otpauth://");
        assertEquals(sha256.toString(), new OtpAuthParser().parse(exported, SCHEMES).getOathToken().toString());
    }

    @Test
    public void readsAndWritesHotpLink() throws Exception {
        // Here the colon in the label is percent-encoded and the secret is uppercase.
        String link = "otpauth://hotp/Acme%3Aalice?secret=" + SECRET + "&counter=5&issuer=Acme";
        OtpAuth otpAuth = new OtpAuthParser().parse(link, SCHEMES);

        assertEquals("alice", otpAuth.getAccountName());
        assertEquals("Acme", otpAuth.getIssuer());
        HOTPToken token = (HOTPToken) otpAuth.getOathToken();
        assertEquals(link, new OtpAuthParser().toSpec(token, "alice", "Acme", "otpauth"));
        // RFC 4226, counter 5
        assertEquals("254676", token.createOTP());
    }

    @Test
    public void defaultsAndTheLabelIssuerApply() throws Exception {
        // An uppercase scheme and type are accepted, and with no issuer parameter the issuer is
        // taken from the label before the colon; the missing counter and digits become 1 and 6 in
        // the spec.
        OtpAuth otpAuth = new OtpAuthParser().parse("OTPAUTH://HOTP/Bank%3Abob?secret=" + SECRET, SCHEMES);
        assertEquals("Bank", otpAuth.getIssuer());
        assertEquals("bob", otpAuth.getAccountName());
        assertEquals("HOTP:" + SECRET_HEX + ":1:6", otpAuth.getOathToken().toString());

        // Four copies of the 32-character base32 secret make 80 bytes of key; algorithm SHA-512
        // maps to mode 512, and the missing period becomes 30.
        TOTPToken sha512 = (TOTPToken) new OtpAuthParser().parse("otpauth://totp/x?algorithm=SHA-512&secret=" + SECRET + SECRET + SECRET + SECRET, SCHEMES).getOathToken();
        assertEquals("512", sha512.getMode());
        assertEquals(Integer.valueOf(30), sha512.getStep());
    }

    @Test
    public void badSecretOrDigitsAreRefused() throws Exception {
        final OtpAuthParser parser = new OtpAuthParser();
        // the manual entry path: a typed key that is not base32, or too short
        assertThrows(OtpAuthParserException.class, () -> parser.toSpec("alice", "GEZDGNB1", "totp", "otpauth"));
        // GEZDGNBV is valid base32 but has only 8 characters, which is 5 bytes, so it is refused
        // as too short.
        assertThrows(OtpAuthParserException.class, () -> parser.toSpec("alice", "GEZDGNBV", "totp", "otpauth"));
        // With the full secret, the manual path builds a totp link whose label is just the account
        // name.
        assertTrue(parser.toSpec("alice", SECRET, "totp", "otpauth").startsWith("otpauth://totp/alice?"));

        // Refused in turn: 7 digits, non-numeric digits, an unknown algorithm, no secret, an
        // unknown type, and a scheme not in SCHEMES.
        String[] invalid = {
                "otpauth://totp/alice?secret=" + SECRET + "&digits=7",
                "otpauth://totp/alice?secret=" + SECRET + "&digits=six",
                "otpauth://totp/alice?secret=" + SECRET + "&algorithm=MD5",
                "otpauth://totp/alice?issuer=Acme",
                "otpauth://motp/alice?secret=" + SECRET,
                "http://totp/alice?secret=" + SECRET};
        for (final String link : invalid) {
            assertThrows(link, OtpAuthParserException.class, () -> parser.parse(link, SCHEMES));
        }
    }
}
