/*
 * Holds the inputs of one OCRA calculation and turns them into the byte string used for HMAC
 * calculation. The inputs are a parsed suite plus a hex key, a decimal counter, a challenge
 * question, a hex password, hex session information and a hex timestamp. Values come in through
 * parse, which splits a colon-separated text form, or through the constructors and setters. Each
 * setter checks its value against the suite before storing it, so the suite must be set first.
 * getBytes runs every check again, writes the fields in a fixed order and compares the result with
 * calcBinaryLength.
 */
package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;
import com.fenletix.commons.util.HEX;
import com.fenletix.commons.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCRATokenSpec {
	/**
	 * Capture group numbers for the pattern compiled in parse; group 1 is the suite text inside
	 * the brackets, and the other six are the colon-separated fields after it.
	 */
	private static final int PATTERN_IX_SUITE = 1;
	private static final int PATTERN_IX_KEY = 2; 
	private static final int PATTERN_IX_COUNTER = 3;
	private static final int PATTERN_IX_QUESTION = 4;
	private static final int PATTERN_IX_PASSWORD = 5;
	private static final int PATTERN_IX_SESSION = 6;
	private static final int PATTERN_IX_TIMESTAMP = 7;

	/**
	 * Inclusive range for the counter, which must fit in COUNTER_LENGTH (8) unsigned bytes.
	 */
	private static BigInteger COUNTER_MIN_VALUE = new BigInteger("00", 16);
	private static BigInteger COUNTER_MAX_VALUE = new BigInteger("FFFFFFFFFFFFFFFF", 16);
	
	public static final int COUNTER_LENGTH = 8;
	/**
	 * Fixed byte widths of the encoded fields; the question is always padded to 128 bytes, and the
	 * password width follows the suite's password hash function.
	 */
	public static final int QUESTION_LENGTH = 128;
	public static final int PASSWORD_LENGTH_SHA1 = 20;
	public static final int PASSWORD_LENGTH_SHA256 = 32;
	public static final int PASSWORD_LENGTH_SHA512 = 64;
	public static final int TIMESTAMP_LENGTH = 8;
	
	public static OCRATokenSpec parse(String ocraTokenSpec) {
		// The (.*) groups allow empty fields, and empty fields are skipped below rather than
		// passed to the setters. A field the suite needs but that is left empty is therefore only
		// rejected later, when getBytes calls validate.
		Pattern p = Pattern.compile("OCRA:\\[(OCRA-1:(?:.+):(?:.+))\\]:(.*):(.*):(.*):(.*):(.*):(.*)");
		Matcher m = p.matcher(ocraTokenSpec);
		
		if (!m.matches()) throw new OATHException("Invalid OCRA Token Specification: %s", ocraTokenSpec);
		
		// The suite is parsed first because every setter below validates against it.
		OCRATokenSpec obj = new OCRATokenSpec(m.group(PATTERN_IX_SUITE));
		
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_KEY))) {
			obj.setKey(m.group(PATTERN_IX_KEY));
		}
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_COUNTER))) {
			obj.setCounter(m.group(PATTERN_IX_COUNTER));
		}
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_QUESTION))) {
			obj.setQuestion(m.group(PATTERN_IX_QUESTION));
		}
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_PASSWORD))) {
			obj.setPassword(m.group(PATTERN_IX_PASSWORD));
		}
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_SESSION))) {
			obj.setSessionInformation(m.group(PATTERN_IX_SESSION));
		}
		if (!StringUtils.isEmptyOrNull(m.group(PATTERN_IX_TIMESTAMP))) {
			obj.setTimeStamp(m.group(PATTERN_IX_TIMESTAMP));
		}
		
		return obj;
	}
	
	private OCRASuite ocraSuite;
	private String key;
	private String counter;
	private String question;
	private String password;
	private String sessionInformation;
	private String timeStamp;

	private OCRATokenSpec() {
		// NOP
	}
		
	/**
	 * Constructs OCRATokenSpec
	 * @param ocraSuite Suite specification
	 */
	public OCRATokenSpec(String ocraSuite) {
		// Setters and validators all read ocraSuite, so the eight-argument constructor calls this
		// one before setting anything else.
		this.ocraSuite = OCRASuite.parse(ocraSuite);
	}
	
	/**
	 * Constructs fully initialized object.
	 * @param ocraSuite
	 * @param key
	 * @param counter
	 * @param question
	 * @param password
	 * @param sessionInformation
	 * @param timeStamp
	 * @see OCRATokenSpec#OCRATokenSpec(String, String, String, String, String, String, String, boolean)
	 */
	public OCRATokenSpec(String ocraSuite, String key, String counter, String question, String password, String sessionInformation, String timeStamp) {
		this(ocraSuite, key, counter, question, password, sessionInformation, timeStamp, true);
	}
	
	/**
	 * Constructs fully initialized object.
	 * @param ocraSuite OCRASuite
	 * @param key Key
	 * @param counter Counter
	 * @param question Challenge Question
	 * @param password Password
	 * @param sessionInformation Session Information
	 * @param timeStamp Timestamp
	 * @param validateChallengeQuestion set true to validate the Challenge Question, false to skip
	 */
	public OCRATokenSpec(String ocraSuite, String key, String counter, String question, String password, String sessionInformation, String timeStamp, boolean validateChallengeQuestion) {
		this(ocraSuite);
		setKey(key);
		setCounter(counter);
		// With the flag false, the question is stored unchecked; getBytes still runs
		// validateQuestion through validate, so the check is only postponed, not dropped.
		if (validateChallengeQuestion) setQuestion(question); else this.question = question;
		setPassword(password);
		setSessionInformation(sessionInformation);
		setTimeStamp(timeStamp);
	}
	
	/**
	 * Returns binary representation of this OCRA Token Specification
	 * @return Binary representation of this OCRA Token Specification
	 */
	public byte[] getBytes() {
		// Re-checks every field, because parse skips empty fields and the eight-argument
		// constructor can bypass the question check.
		validate();
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Layout: suite bytes, a zero byte, then counter, question, password, session
			// information and timestamp. Each optional part is written only when the suite's data
			// input asks for it; the question is always written.
			baos.write(ocraSuite.getBytes());
			baos.write((byte)0); // suite separator is a 0 byte
	
			//
			// Counter
			//
			if (ocraSuite.getDataInput().useCounter()) baos.write(getCounterAsBytes());
			
			//
			// Challenge/Question
			baos.write(getQuestionAsBytes());
	
			//
			// Password
			//
			if (ocraSuite.getDataInput().usePassword()) baos.write(getPasswordAsBytes());
	
			//
			// Session information
			//
			if (ocraSuite.getDataInput().useSessionInformation()) baos.write(getSessionInformationAsBytes());
	
			//
			// Timestamp
			//
			if (ocraSuite.getDataInput().useTimestamp()) baos.write(getTimeStampAsBytes());
	
			byte[] spec = baos.toByteArray();
			
			// The written bytes must match calcBinaryLength, so both methods must list the same
			// parts with the same widths; a change to one needs the same change to the other.
			if (spec.length != calcBinaryLength()) throw new OATHException("Internal error: incorrect length of binary token spec");
			
			return spec;
		}
		catch (Exception e) { 
			// Any failure, including the validation and length errors thrown above, is rethrown as
			// an OATHException carrying the cause's message.
			throw new OATHException("Failed to get token spec bytes: %s", e, e.getMessage());
		}
	}
	
	/**
	 * Validates this object
	 */
	private void validate() {
		try {
			if (ocraSuite == null) throw new OATHException("OCRA Suite must not be null");
			
			validateKey(key);
			validateCounter(counter);
			validateQuestion(question);
			validatePassword(password);
			validateSessionInformation(sessionInformation);
			validateTimestamp(timeStamp);
		}
		catch (Exception e) { throw new OATHException("Invalid OCRA Token Specification: %s", e, e.getMessage()); }
	}
	
	/**
	 * Calculates and returns the length of this Token Specification suitable for HMAC calculation
	 * @return Length of the Token Specification
	 */
	private int calcBinaryLength() {
		// Example: a suite whose text is 20 bytes long, using a counter and a SHA1 password and no
		// session or timestamp, gives 20 + 8 + 128 + 20 + 1 = 177 bytes.
		int length = 0;
		
		length += ocraSuite.toString().getBytes().length;
		
		if (ocraSuite.getDataInput().useCounter()) length += COUNTER_LENGTH;
	
		length += QUESTION_LENGTH;
		
		if (ocraSuite.getDataInput().usePassword()) {
			// A password hash function other than the three listed adds nothing here, while
			// getPasswordAsBytes would throw through getPasswordLength.
			if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA1) length += PASSWORD_LENGTH_SHA1;
			else if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA256) length += PASSWORD_LENGTH_SHA256;
			else if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA512) length += PASSWORD_LENGTH_SHA512;
		}
		
		if (ocraSuite.getDataInput().useSessionInformation()) length += ocraSuite.getDataInput().getSessionLength();
		
		if (ocraSuite.getDataInput().useTimestamp()) length += TIMESTAMP_LENGTH;  
		
		length += 1; // suite separator
			
		return length;
	}
	
	public OCRASuite getOCRASuite() {
		return ocraSuite;
	}
	
	/**
	 * Returns the pre-shared secret key (K)
	 * @return The pre-shared secret key in HEX
	 */
	public String getKey() { return key; }
	
	/**
	 * Returns the pre-shared secret key (K) as byte-array
	 * @return The pre-shared secret key as byte-array
	 */
	public byte[] getKeyAsBytes() { return HEX.toBytes(key); }
	
	/**
	 * Sets the pre-shared secret key (K)
	 * @param key The pre-shared secret key in HEX
	 */
	public void setKey(String key) { try { validateKey(key); this.key = key; } catch (Exception e) { throw new OATHException("Invalid key: %s", e, e.getMessage()); } }
	private void validateKey(String key) {
		if (StringUtils.isEmptyOrNull(key)) throw new OATHException("Key must not be empty or null");
		HEX.validateHex(key);
		// The hex key must hold exactly the number of bytes the suite's crypto hash function asks
		// for; for example, a 40-character key counts as 20 bytes.
		if (ocraSuite.getCryptoFunction().getHashFunction().keyLengthInBytes() != key.length() / 2) throw new OATHException("Invalid key length: %d (should be %d bytes)", key.length() / 2, ocraSuite.getCryptoFunction().getHashFunction().keyLengthInBytes());
	}
	
	/**
	 * Returns the counter (C)
	 * @return Counter as a decimal string
	 */
	public String getCounter() {return counter;}
	
	/**
	 * Returns the counter (C) as byte-string
	 * @return Counter as byte-string
	 */
	public byte[] getCounterAsBytes() {
		// The decimal text becomes upper-case hex and is then padded to 8 bytes; for example,
		// "255" becomes "FF", one byte widened to eight. Returns null when no counter is stored.
		if (counter != null) return HEX.toBytesWithPadding(new BigInteger(counter, 10).toString(16).toUpperCase(), COUNTER_LENGTH);
		return null;
	}
	
	/**
	 * Sets the counter (C)
	 * @param counter Counter as a decimal string
	 */
	public void setCounter(String counter) {
		validateCounter(counter);
		this.counter = counter;
	}
	private void validateCounter(String counter) {
		// The counter is only checked when the suite uses one; otherwise any value, including
		// null, is accepted, and getBytes does not write it.
		if (ocraSuite.getDataInput().useCounter()) {
			if (StringUtils.isEmptyOrNull(counter)) throw new OATHException("Invalid counter (C): must not be empty or null");
			if (!counter.matches("[0-9]+")) throw new OATHException("Invalid counter (C): %s (must an unsigned positive, decimal string matching /[0-9]+/)", counter);
			
			BigInteger bigCounter = null;
			
			// The digits-only regex above leaves only the range to check: a value above 2^64-1,
			// such as 18446744073709551616, is rejected below.
			try { bigCounter = new BigInteger(counter, 10); }
			catch (Exception e) { throw new OATHException("Invalid counter (C): %s: %s", e, counter, e.getMessage()); }
			
			if (bigCounter.compareTo(COUNTER_MIN_VALUE) < 0) throw new OATHException("Invalid counter (C): %s (cannot be less than %d)", counter, COUNTER_MIN_VALUE);
			if (bigCounter.compareTo(COUNTER_MAX_VALUE) > 0) throw new OATHException("Invalid counter (C): %s (cannot be greater than %d)", counter, COUNTER_MAX_VALUE);
		}
	}
	
	/**
	 * Returns the Challenge Question (Q)
	 * @return Challenge Question encoded according to the OCRA Suite
	 */
	public String getQuestion() {return question;}
	
	/**
	 * Returns the Challenge Question (Q) as byte-string
	 * @return Challenge Question as byte-string
	 */
	public byte[] getQuestionAsBytes() {
		if (question != null) {
			// Each format becomes hex text before padding to 128 bytes: A uses the raw character
			// bytes, N the number's hex value (for example, "12345" becomes "3039"), and H the
			// text itself. Returns null when no question is stored.
			if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.A) return HEX.toBytesWithPaddingToTheRight(HEX.toHex(question.getBytes()), QUESTION_LENGTH);
			else if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.N) return HEX.toBytesWithPaddingToTheRight((new BigInteger(question, 10)).toString(16).toUpperCase(), QUESTION_LENGTH);
			else if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.H) return HEX.toBytesWithPaddingToTheRight(question, QUESTION_LENGTH);
			else throw new OATHException("Invalid challenge question (Q) format: %s", ocraSuite.getDataInput().getChallengeQuestionFormat());
		}
		return null;
	}
	
	/**
	 * Sets the Challenge Question (Q)
	 * @param question Challenge Question
	 * @throws OATHException if the Challenge Question is invalid
	 */
	public void setQuestion(String question) {
		validateQuestion(question);
		this.question = question;
	}
	private void validateQuestion(String question) {
		// Unlike the other fields, the question is required whatever the suite says, matching
		// getBytes, which always writes it.
		if (StringUtils.isEmptyOrNull(question)) throw new OATHException("Invalid challenge question (Q): must not be empty or null");
		
		if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.A) {
			if (!question.matches("[a-zA-Z0-9]+")) throw new OATHException("Invalid challenge question (Q): %s (must be alphanumeric)", question);
		}
		else if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.N) {
			if (!question.matches("[0-9]+")) throw new OATHException("Invalid challenge question (Q): %s (must be numeric)", question);
		}
		else if (ocraSuite.getDataInput().getChallengeQuestionFormat() == DataInput.ChallengeQuestionFormat.H) {
			if (!question.matches("[a-fA-F0-9]+")) throw new OATHException("Invalid challenge question (Q): %s (must be in hex)", question);
			HEX.validateHex(question);
		}
		
		// Length rule: with a configured length of 8, values of 8 or 16 characters pass, while 7,
		// 9 to 15, and 17 or more are rejected.
		if (question.length() < ocraSuite.getDataInput().getChallengeQuestionLength()) throw new OATHException("Invalid challenge question (Q): %s (the value is too short: %d, should be %d chars long)", question, question.length(), ocraSuite.getDataInput().getChallengeQuestionLength());
		if (question.length() > ocraSuite.getDataInput().getChallengeQuestionLength() && question.length() != ocraSuite.getDataInput().getChallengeQuestionLength() * 2) throw new OATHException("Invalid challenge question (Q): %s (the value is too long: %d, should be %d chars long)", question, question.length(), ocraSuite.getDataInput().getChallengeQuestionLength());		
	}
	
	public String getPassword() { return password; }
	/**
	 * Pads the hex password to the fixed width for the suite's password hash function;
	 * validatePassword has already tied its length to that function's keyLengthInBytes.
	 */
	public byte[] getPasswordAsBytes() { return password != null ? HEX.toBytesWithPadding(password, getPasswordLength()) : null; }
	
	public void setPassword(String password) {
		validatePassword(password);
		this.password = password;
	}
	private void validatePassword(String password) {
		if (ocraSuite.getDataInput().usePassword()) {
			if (StringUtils.isEmptyOrNull(password)) throw new OATHException("Invalid password (P): must not be empty or null");
			try { HEX.validateHex(password); } catch (Exception e) { throw new OATHException("Invalid password (P): %s", e, e.getMessage()); }
			// Example: a 40-character hex password counts as 20 bytes and passes only if the
			// password hash function's keyLengthInBytes is 20.
			if (password.length() / 2 != ocraSuite.getDataInput().getPasswordHashFunction().keyLengthInBytes()) throw new OATHException("Invalid password (P): %s (the encoded value must be %d bytes long when using %s)", password, ocraSuite.getDataInput().getPasswordHashFunction().keyLengthInBytes(), ocraSuite.getDataInput().getPasswordHashFunction());
		}
	}

	public String getSessionInformation() {return sessionInformation;}
	/**
	 * Pads to the suite's session length, which validateSessionInformation requires the hex value
	 * to match exactly.
	 */
	public byte[] getSessionInformationAsBytes() {return sessionInformation != null ? HEX.toBytesWithPadding(sessionInformation, ocraSuite.getDataInput().getSessionLength()) : null;}
	
	public void setSessionInformation(String sessionInformation) {
		validateSessionInformation(sessionInformation);
		this.sessionInformation = sessionInformation;
	}
	private void validateSessionInformation(String sessionInformation) {
		if (ocraSuite.getDataInput().useSessionInformation()) {
			if (StringUtils.isEmptyOrNull(sessionInformation)) throw new OATHException("Invalid sessionInformation (S): must not be empty or null");
			try { HEX.validateHex(sessionInformation); } catch (Exception e) { throw new OATHException("Invalid sessionInformation (S): %s", e, e.getMessage()); }
			if (sessionInformation.length() / 2 != ocraSuite.getDataInput().getSessionLength()) throw new OATHException("Invalid sessionInformation (S): %s (the encoded value has an invalid length: %d bytes, should be: %d bytes)", sessionInformation, sessionInformation.length() / 2, ocraSuite.getDataInput().getSessionLength());
		}
	}
	
	public String getTimeStamp() { return timeStamp; }
	public byte[] getTimeStampAsBytes() { return timeStamp != null ? HEX.toBytesWithPadding(timeStamp, TIMESTAMP_LENGTH) : null; }

	public void setTimeStamp(String timeStamp) {
		validateTimestamp(timeStamp);
		this.timeStamp = timeStamp;
	}
	private void validateTimestamp(String timeStamp) {
		if (ocraSuite.getDataInput().useTimestamp()) {
			if (StringUtils.isEmptyOrNull(timeStamp)) throw new OATHException("Invalid timeStamp (T): must not be empty or null");
			try { HEX.validateHex(timeStamp); } catch (Exception e) { throw new OATHException("Invalid timeStamp (T): %s", e, e.getMessage()); }
			// Shorter timestamps are allowed, up to 8 bytes; getTimeStampAsBytes pads them to 8
			// bytes.
			if (timeStamp.length() / 2 > TIMESTAMP_LENGTH) throw new OATHException("Invalid timeStamp (T): %s (the encoded value is too long: %d bytes, should be: %d bytes", timeStamp, timeStamp.length() / 2, TIMESTAMP_LENGTH);
		}
	}

	/**
	 * Maps the password hash function to its padded width and throws for any other function.
	 */
	private int getPasswordLength() {
		if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA1) return PASSWORD_LENGTH_SHA1;
		else if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA256) return PASSWORD_LENGTH_SHA256;
		else if (ocraSuite.getDataInput().getPasswordHashFunction() == HashFunction.SHA512) return PASSWORD_LENGTH_SHA512;
		else throw new OATHException("Invalid hash function: %s", ocraSuite.getDataInput().getPasswordHashFunction());
	}
	
	/**
	 * Mirrors the text form that parse reads, writing empty text for null fields so the colon
	 * positions stay fixed.
	 */
	public String toString() { return String.format("OCRA:[%s]:%s:%s:%s:%s:%s:%s", (ocraSuite == null ? "" : ocraSuite), (key == null ? "" : key), (counter == null ? "" : counter), (question == null ? "" : question), (password == null ? "" : password), (sessionInformation == null ? "" : sessionInformation), (timeStamp == null ? "" : timeStamp)); }
	
	/**
	 * Does nothing when the suite uses no counter. Otherwise adds one, so "41" becomes "42", and
	 * wraps to 0 at the maximum 2^64-1. The new value is stored directly, bypassing setCounter.
	 */
	public void incrementCounter() {
		if (ocraSuite.getDataInput().useCounter()) {
			BigInteger cn = new BigInteger(counter);
			if (cn.compareTo(COUNTER_MAX_VALUE) < 0) cn = cn.add(new BigInteger("1")); else cn = new BigInteger("0");
			counter = cn.toString(10).toUpperCase();
		}
	}
	
}
