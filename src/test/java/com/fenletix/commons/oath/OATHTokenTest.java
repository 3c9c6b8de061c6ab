/*
 * Checks the HOTP, TOTP and OCRA tokens against fixed expected codes, and checks the synchronizer
 * and the spec parser against fixed inputs. Tokens are built from colon-separated spec strings
 * through OATHToken.parse or OATHTokenParser.parseSpec, and some tests read the spec back to see
 * that a moving counter is kept in it. totpAt replaces a TOTP token's clock, so each code depends
 * only on the seconds passed in and not on the wall clock. Tokens hold state: createOTP and a
 * matching isValidOTP move the counter on, so the order of calls within a test matters.
 */
package com.fenletix.commons.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Published values of RFC 4226 (HOTP), RFC 6238 (TOTP) and RFC 6287 (OCRA), and the rules the
 * tokens and TokenSynchronizer keep.
 */
public class OATHTokenTest {
    // ASCII "1234567890..." seeds of 20, 32 and 64 bytes used by the RFCs
    static final String K20 = "3132333435363738393031323334353637383930";
    /**
     * K20 is 40 hex characters, so appending 24 more gives 64 hex characters, the 32-byte key.
     */
    static final String K32 = K20 + "313233343536373839303132";
    /**
     * Three copies of K20 give 60 bytes, and the last 8 hex characters add 4 more, making the
     * 64-byte key.
     */
    static final String K64 = K20 + K20 + K20 + "31323334";
    /**
     * Used as the PIN field of the OCRA specs whose suite has PSHA1; its 40 hex characters are the
     * 20-byte length of a SHA-1 value.
     */
    static final String PIN_SHA1 = "7110eda4d09e062aa5e4a390b0a572ac0d2c0220";

    /**
     * Parses a TOTP spec and swaps in a CurrentTime that always returns the given seconds, so
     * createOTP and isValidOTP both see one fixed instant; the cast throws ClassCastException if
     * the spec is not TOTP.
     */
    private static TOTPToken totpAt(String spec, final long seconds) {
        TOTPToken token = (TOTPToken) OATHToken.parse(spec);
        token.currentTime = new TOTPToken.CurrentTime() {
            public long currentTimeInSeconds() {
                return seconds;
            }
        };
        return token;
    }

    @Test
    public void hotpGivesRfc4226Values() throws Exception {
        // This spec leaves out the digits field, yet the spec written back after the loop ends in
        // 6, so six digits are filled in.
        OATHToken token = OATHTokenParser.parseSpec("HOTP:" + K20 + ":0");
        String[] expected = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
        // Each createOTP uses the current counter and then adds one, so the ten codes are those of
        // counters 0 to 9 in order.
        for (String otp : expected) assertEquals(otp, token.createOTP());
        // After ten codes, the counter kept in the spec has reached 10.
        assertEquals("HOTP:" + K20 + ":10:6", OATHTokenParser.parseToken(token));
    }

    @Test
    public void totpGivesRfc6238Values() throws Exception {
        // Dividing by the 30-second step in the spec, 59 falls in step 1 and 20000000000 falls in
        // step 666666666.
        long[] times = {59L, 1111111109L, 1234567890L, 20000000000L};
        String[][] expected = {
                {"1", K20, "94287082", "07081804", "89005924", "65353130"},
                {"256", K32, "46119246", "68084774", "91819424", "77737706"},
                {"512", K64, "90693936", "25091201", "93441116", "47863826"}};
        for (String[] mode : expected) {
            // After TOTP come the mode, the hex key, a 0 field, the step in seconds and the
            // digits; toString must give the same string back.
            String spec = "TOTP:" + mode[0] + ":" + mode[1] + ":0:30:8";
            assertEquals(spec, OATHTokenParser.parseSpec(spec).toString());
            for (int i = 0; i < times.length; i++) {
                TOTPToken token = totpAt(spec, times[i]);
                // Columns 2 to 5 of each row pair with times 0 to 3, and the message names the
                // mode and the time, so a failure points to one cell of the table.
                assertEquals(mode[0] + "@" + times[i], mode[i + 2], token.createOTP());
                // A code created at the pinned time must also be accepted at that same time.
                assertTrue(token.isValidOTP(mode[i + 2]));
            }
        }
    }

    @Test
    public void ocraGivesRfc6287Values() {
        // After the bracketed suite come the key, the counter, the question, the PIN hash, a field
        // left empty in every case here, and a hex time; fields the suite does not use are left
        // empty.
        String[][] cases = {
                {"OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + K20 + "::00000000:::", "237653"},
                {"OCRA:[OCRA-1:HOTP-SHA256-8:QN08-PSHA1]:" + K32 + "::11111111:" + PIN_SHA1 + "::", "01501458"},
                {"OCRA:[OCRA-1:HOTP-SHA512-8:C-QN08]:" + K64 + ":1:11111111:::", "63947962"},
                {"OCRA:[OCRA-1:HOTP-SHA512-8:QN08-T1M]:" + K64 + "::00000000:::132d0b6", "95209754"},
                {"OCRA:[OCRA-1:HOTP-SHA256-8:QA08]:" + K32 + "::CLI22220SRV11110:::", "28247970"},
                {"OCRA:[OCRA-1:HOTP-SHA512-8:QA08-PSHA1]:" + K64 + "::SRV11110CLI22220:" + PIN_SHA1 + "::", "18806276"},
                {"OCRA:[OCRA-1:HOTP-SHA512-8:QA10-T1M]:" + K64 + "::SIG1000000:::132d0b6", "77537423"}};
        // The spec is the assertion message, so a failure names the case that broke.
        for (String[] c : cases) assertEquals(c[0], c[1], OATHToken.parse(c[0]).createOTP());

        // the counter moves on after each OTP, and the spec string keeps it
        OATHToken counted = OATHToken.parse("OCRA:[OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1]:" + K32 + ":0:12345678:" + PIN_SHA1 + "::");
        // The first call uses counter 0 and the second uses counter 1, which leaves 2 in the spec.
        assertEquals("65347737", counted.createOTP());
        assertEquals("86775851", counted.createOTP());
        // Only the counter field changes, from 0 to 2; the key, question and PIN come back
        // unchanged.
        assertEquals("OCRA:[OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1]:" + K32 + ":2:12345678:" + PIN_SHA1 + "::", counted.toString());
    }

    @Test
    public void totpSynchronizerSearchesTheWindowAroundTheOffset() throws Exception {
        final long now = 1111111109L;
        String spec = "TOTP:1:" + K20 + ":0:30:6";
        // The override pins the synchronizer's clock to the same instant, in milliseconds, that
        // totpAt gives the token in seconds, so the window is searched around the token's own
        // time.
        TokenSynchronizer synchronizer = new TokenSynchronizer() {
            @Override
            TokenTimeHandler getTokenTimeHandler(Integer timeStep) {
                return new TokenTimeHandler(now * 1000, timeStep);
            }
        };
        TOTPToken token = totpAt(spec, now);

        // {step of the OTP, offset, window}: the offset first, then window steps on either side
        int[][] found = {{0, 0, 2}, {-2, 0, 2}, {2, 0, 2}, {5, 5, 1}, {4, 5, 1}, {6, 5, 1}};
        for (int[] f : found) {
            // The code comes from a second token pinned f[0] steps of 30 seconds away, which is
            // the code the first token would show at that time.
            String otp = totpAt(spec, now + 30L * f[0]).createOTP();
            assertEquals(Integer.valueOf(f[0]), synchronizer.synchronizeToken(token, otp, f[1], f[2]));
        }
        // 90 seconds is three steps, one past the window of 2 around offset 0, so the search must
        // fail; the same holds three steps back.
        final String tooLate = totpAt(spec, now + 90).createOTP();
        assertThrows(SynchronizationFailedException.class, () -> synchronizer.synchronizeToken(token, tooLate, 0, 2));
        final String tooEarly = totpAt(spec, now - 90).createOTP();
        assertThrows(SynchronizationFailedException.class, () -> synchronizer.synchronizeToken(token, tooEarly, 0, 2));
    }

    @Test
    public void counterSynchronizerMovesForwardOnlyAndValidationConsumesOnlyHits() throws Exception {
        TokenSynchronizer synchronizer = new TokenSynchronizer();
        HOTPToken hotp = HOTPToken.parse("HOTP:" + K20 + ":0:6");
        // RFC 4226 counter 3 is "969429": found ahead, the next counter is returned
        assertEquals(Long.valueOf(4), synchronizer.synchronizeToken(hotp, "969429", 5));
        // A look-ahead of 2 from counter 0 does not reach counter 3, so the same code now fails.
        assertThrows(SynchronizationFailedException.class, () -> synchronizer.synchronizeToken(hotp, "969429", 2));
        HOTPToken ahead = HOTPToken.parse("HOTP:" + K20 + ":5:6");
        // This token is already at counter 5, past counter 3, so the code lies behind it; the
        // search does not go backwards and reports the gap of 5 - 3 = 2 steps.
        SynchronizationFailedException lagging = assertThrows(SynchronizationFailedException.class, () -> synchronizer.synchronizeToken(ahead, "969429", 5));
        assertTrue(lagging.getMessage().contains("lagging with 2 steps"));

        OCRAToken ocra = OCRAToken.parse("OCRA:[OCRA-1:HOTP-SHA512-8:C-QN08]:" + K64 + ":0:11111111:::");
        // Counter 1 gives this code, so 2 is returned, while the token's own counter stays at 0,
        // as the next assertion checks.
        assertEquals(Long.valueOf(2), synchronizer.synchronizeToken(ocra, "63947962", 3));
        assertEquals("0", ocra.getSpec().getCounter());

        // synchronizeToken left the counter at 0, and a wrong code leaves it there too; only the
        // code for counter 0 moves it to 1.
        assertFalse(hotp.isValidOTP("000000"));
        assertEquals(Long.valueOf(0), hotp.getCounter());
        assertTrue(hotp.isValidOTP("755224"));
        assertEquals(Long.valueOf(1), hotp.getCounter());
    }

    @Test
    public void invalidSpecsAreRefused() {
        // Each spec is wrong in one field, as its note says; the last one differs from a valid
        // HOTP spec only in its lowercase type.
        String[] invalid = {
                "HOTP:" + K20,                          // too few fields
                "HOTP:" + K20.substring(0, 18) + ":0",  // 72-bit secret
                "TOTP:1:" + K20 + ":0:30",              // too few fields
                "TOTP:384:" + K20 + ":0:30:6",          // unknown mode
                "TOTP:256:" + K20 + ":0:30:6",          // secret shorter than the SHA-256 minimum
                "TOTP:1:" + K20 + "0:0:30:6",           // odd-length hex
                "TOTP:1:" + K20 + ":0:0:6",             // step 0
                "TOTP:1:" + K20 + ":0:30:9",            // more than 8 digits
                "OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + K32 + "::00000000:::",    // key not 20 bytes
                "OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + K20 + "::0000000:::",     // question too short
                "OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + K20 + "::0000000A:::",    // not numeric
                "OCRA:[OCRA-1:HOTP-SHA1-6:C-QN08]:" + K20 + "::00000000:::",  // counter missing
                "hotp:" + K20 + ":0"};
        for (final String spec : invalid) {
            // Parsing and createOTP run in one lambda, so the assertion holds whether a spec is
            // refused while parsing or while computing a code; any RuntimeException subtype
            // counts.
            assertThrows(spec, RuntimeException.class, () -> OATHToken.parse(spec).createOTP());
        }
        // The very spec that OATHToken.parse accepts in the OCRA test is refused by
        // OATHTokenParser.parseSpec with OATHTokenParserException.
        assertThrows(OATHTokenParserException.class, () -> OATHTokenParser.parseSpec("OCRA:[OCRA-1:HOTP-SHA1-6:QN08]:" + K20 + "::00000000:::"));
    }
}
