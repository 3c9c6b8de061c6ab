package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data Input (component "D" in OCRA).
 */
public class DataInput {

    // Internal parameters to parse data input from a String

    private static final int GROUP_COUNTER = 1;
    private static final int GROUP_QUESTION = 2;
    private static final int GROUP_QUESTION_TYPE = 3;
    private static final int GROUP_QUESTION_LEN = 4;
    private static final int GROUP_PASSWORD = 5;
    private static final int GROUP_PASSWORD_HASH_FUNCTION = 6;
    private static final int GROUP_SESSION = 7;
    private static final int GROUP_SESSION_LEN = 8;
    private static final int GROUP_TIMESTAMP = 9;
    private static final int GROUP_TIMESTEP = 10;

    /**
     * matches() needs the whole string to fit, and the optional parts must come in the order C, Q,
     * P, S, T; "QN08-C" fails. The challenge part is the only required one.
     */
    private static final Pattern PATTERN = Pattern.compile("(?:(C)-)?(Q([ANH])(\\d{2}))(?:-(P(SHA(?:1|256|512))))?(?:-(S(\\d{3})))?(?:-(T(\\d{1,2}(?:S|M|H))))?");

    public enum ChallengeQuestionFormat {
        A, N, H
    }

    // Fields

    /**
     * Describes whether counter data is included (C)?
     */
    private Boolean counter;

    /**
     * Challenge question part as written in the suite, for example QN08
     */
    private String challengeQuestion;
    /**
     * Challenge question format: 'A' (alphanumerical), 'N' (numeric) or 'H' (hexadecimal)
     */
    private ChallengeQuestionFormat challengeQuestionFormat;
    /**
     * Challenge question length. It must lie between 4 and 64
     */
    private int challengeQuestionLength;

    /**
     * Determines whether a password should be used (P).
     */
    private Boolean password;
    private HashFunction passwordHashFunction;

    /**
     * Determines whether a session info should be included (S)
     */
    private Boolean session;
    private int sessionLength;

    /**
     * Determines whether a timestamp should be used (T).
     */
    private Boolean timestamp;
    private TimeStep timeStep;

    /**
     * Parses a data input encoded in String format into the object <b>DataInput</b>
     *
     * @param oathDataInputInOCRAFormat data input in OCRA format. For example: C-QN08-PSHA1
     * @return New Instantiated object
     */
    public static DataInput parse(String oathDataInputInOCRAFormat) {

        if (oathDataInputInOCRAFormat == null || oathDataInputInOCRAFormat.equals("")) {
            throw new OATHException("DataInput must not be empty or null");
        }

        Matcher m = PATTERN.matcher(oathDataInputInOCRAFormat);

        if (m.matches()) {
            DataInput ret = new DataInput();

            // Counter, password, session and timestamp are boxed Booleans set on every parse path;
            // the use* getters unbox them, so an unparsed instance would throw
            // NullPointerException.
            if (m.group(GROUP_COUNTER) != null) {
                ret.counter = true;
            } else {
                ret.counter = false;
            }

            ret.challengeQuestion = m.group(GROUP_QUESTION);
            ret.challengeQuestionFormat = ChallengeQuestionFormat.valueOf(m.group(GROUP_QUESTION_TYPE));
            // The regex allows any two digits, so 00 to 03 and 65 to 99 get through to this range
            // check and throw.
            ret.setChallengeQuestionLength(Integer.parseInt(m.group(GROUP_QUESTION_LEN)));

            if (m.group(GROUP_PASSWORD) != null) {
                ret.password = true;
                ret.passwordHashFunction = HashFunction.valueOf(m.group(GROUP_PASSWORD_HASH_FUNCTION));
            } else {
                ret.password = false;
                // don't put DEFAULT_HASH_FUNCTION here because if no password is used then the hash
                // function should be ignored.
                ret.passwordHashFunction = null;
            }

            if (m.group(GROUP_SESSION) != null) {
                ret.session = true;
                // The session length is always three digits, e.g. "S064" gives 64; no range is
                // checked.
                ret.sessionLength = Integer.parseInt(m.group(GROUP_SESSION_LEN));
            } else {
                ret.session = false;
            }

            if (m.group(GROUP_TIMESTAMP) != null) {
                ret.timestamp = true;
                // The captured text still carries its unit, e.g. "30S" from "T30S", and TimeStep
                // gets it as it stands.
                ret.timeStep = new TimeStep(m.group(GROUP_TIMESTEP));
            } else {
                ret.timestamp = false;
            }

            return ret;

        } else {
            throw new OATHException("Invalid DataInput: %s", oathDataInputInOCRAFormat);
        }
    }

    private DataInput() {
    }

    @Override
    public String toString() {
        // The counter part has its own trailing dash and the later parts their leading dash, so
        // the pieces join without separators, e.g. "C-QN08-PSHA1".
        return String.format("%s%s%s%s%s",
                toStringCounterPart(),
                toStringChallengeQuestionPart(),
                toStringPasswordPart(),
                toStringSessionPart(),
                toStringTimestampPart());
    }

    private String toStringTimestampPart() {
        if (this.timestamp) {
            // This depends on TimeStep.toString() returning the unit text the parser accepts.
            return String.format("-T%s", this.timeStep);
        }
        return "";
    }

    private String toStringSessionPart() {
        if (this.session) {
            // %03d pads back to the three digits the regex needs, so 64 gives "-S064".
            return String.format("-S%03d", this.sessionLength);
        }
        return "";
    }

    private String toStringPasswordPart() {
        if (this.password) {
            return String.format("-P%s", this.passwordHashFunction);
        }
        return "";
    }

    private String toStringChallengeQuestionPart() {
        // %02d gives two digits, so a length of 8 prints as "QN08".
        return String.format("Q%s%02d", this.challengeQuestionFormat, this.challengeQuestionLength);
    }

    private String toStringCounterPart() {
        if (this.counter) {
            return "C-";
        }

        return "";
    }

    /**
     * Returns true if counter data should be used
     */
    public boolean useCounter() {
        return counter;
    }

    /**
     * Return the challenge question format: 'A' (alphanumerical), 'N' (numeric) or 'H' (hexadecimal)
     */
    public ChallengeQuestionFormat getChallengeQuestionFormat() {
        return challengeQuestionFormat;
    }

    /**
     * Sets the challenge question length. It must lie between 4 and 64.
     */
    public void setChallengeQuestionLength(int challengeQuestionLength) {
        // Both ends are inclusive: 4 and 64 are accepted.
        if (challengeQuestionLength < 4 || challengeQuestionLength > 64) {
            throw new OATHException("Invalid Challenge Question (Q) length: %d", challengeQuestionLength);
        }
        this.challengeQuestionLength = challengeQuestionLength;
    }

    /**
     * Return the challenge question length. It must lie between 4 and 64
     */
    public int getChallengeQuestionLength() {
        return challengeQuestionLength;
    }

    /**
     * Returns true if a password should be used
     */
    public boolean usePassword() {
        return password;
    }

    /**
     * Return the hash function to be used for the password.
     */
    public HashFunction getPasswordHashFunction() {
        // This is null when no password is used.
        return passwordHashFunction;
    }

    /**
     * Returns true if a session info should be included
     */
    public boolean useSessionInformation() {
        return session;
    }

    /**
     * Return the session length.
     */
    public int getSessionLength() {
        // This is 0 when no session part was parsed.
        return sessionLength;
    }

    /**
     * Returns true if a timestamp should be used
     */
    public boolean useTimestamp() {
        return timestamp;
    }

    /**
     * Return the time step.
     */
    public TimeStep getTimeStep() {
        // This is null when no timestamp part was parsed.
        return timeStep;
    }
}
