/*
 * Wraps an OCRATokenSpec as an OATH token: the spec supplies the key, the input bytes, the digit
 * count and the HMAC algorithm that generateOCRA passes to the inherited generateOTP. The spec is
 * shared mutable state. createOTP and a matching isValidOTP both advance its counter, so each of
 * those calls changes the next code. copyOf builds a fresh spec with a chosen counter, so callers
 * can test other counters without changing the original token.
 */
package com.fenletix.commons.oath;

import com.fenletix.commons.oath.ocra.OCRASuite;
import com.fenletix.commons.oath.ocra.OCRATokenSpec;

public class OCRAToken extends OATHToken {
    public static final String NAME = "OCRA";

    private OCRATokenSpec spec;

    public static OCRAToken parse(String specText) {
        return new OCRAToken(OCRATokenSpec.parse(specText));
    }

    /**
     * Every spec value except the counter is copied from the source token, and the counter is
     * written as its decimal string; for example, 42 becomes "42".
     */
    public static OCRAToken copyOf(OCRAToken token, Long counter) {
        OCRATokenSpec spec = new OCRATokenSpec(
                token.getSpec().getOCRASuite().toString(),
                token.getSpec().getKey(),
                String.valueOf(counter),
                token.getSpec().getQuestion(),
                token.getSpec().getPassword(),
                token.getSpec().getSessionInformation(),
                token.getSpec().getTimeStamp()
        );

        return new OCRAToken(spec);
    }

    public OCRAToken(OCRATokenSpec spec) {
        this.spec = spec;
    }

    @Override
    public String createOTP() {
        String otp = generateOCRA(spec);

        spec.incrementCounter();

        return otp;
    }

    @Override
    public boolean isValidOTP(String otp) {
        // A mismatch leaves the counter unchanged, so a wrong code can be retried against the same
        // counter, while a match moves on to the next one.
        if (generateOCRA(spec).equals(otp)) {
            spec.incrementCounter();

            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return spec.toString();
    }

    public OCRATokenSpec getSpec() {
        return spec;
    }

    protected String generateOCRA(OCRATokenSpec spec) {
        try {
            OCRASuite ocraSuite = spec.getOCRASuite();

            return generateOTP(
                    spec.getKeyAsBytes(),
                    spec.getBytes(),
                    ocraSuite.getCryptoFunction().getCodeDigits(),
                    DEFAULT_TRUNCATION_OFFSET,
                    ocraSuite.getCryptoFunction().getHashFunction().
                            toHmac()
            );

        }
        catch (Exception e) {
            // Any failure in the spec, the suite lookups or HMAC generation is rethrown as
            // OATHException with the cause's message.
            throw new OATHException("Failed to generate OCRA: %s", e, e.getMessage());
        }
    }

    @Override
    public void setSerial(String serial) {
        super.setSerial(serial);
    }

    @Override
    public void setManufacturer(String manufacturer) {
        super.setManufacturer(manufacturer);
    }

    @Override
    public void setTokenExpireDate(String tokenExpireDate) {
        super.setTokenExpireDate(tokenExpireDate);
    }

    @Override
    public TokenType getTokenType() {
        return TokenType.OCRA;
    }
}
