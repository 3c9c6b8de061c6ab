/*
 * Stand-in for the server the Security app talks to, for development and tests only: the options of
 * one enrollment session. Over HTTP the same fields are given in snake_case.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnrollOptions {
    /**
     * The chain, in order: device, pki (one key), pki-multi (two keys), oath (linked to the PKI profile
     * by parent_id), push, busy, continue, next, error. A done message follows the last step.
     */
    public List<String> steps = new ArrayList<>(Arrays.asList("device", "pki-multi", "oath", "push"));
    /** "true" or "false" in pki-multi-enroll and oath-enroll; null leaves it out. */
    public String issuerExclusive;
    /** The lock sent with each profile; a null field is left out, so the app takes its default. */
    public String lockRequired;
    public String lockType;
    public String allowFingerprintScanner;
    public String incorrectAttempts;
    /** Sends settings_url pointing at this server's theme. */
    public boolean theme;
    public String keySize = "2048";
    /** How long the issued certificates stay valid, in seconds from now. */
    public long validSeconds = 365 * 24 * 3600L;
    /** wait_ms of the busy step. */
    public String waitMs = "1000";
    /** message of the error step. */
    public String errorMessage = "Enrollment refused by the server";
}
