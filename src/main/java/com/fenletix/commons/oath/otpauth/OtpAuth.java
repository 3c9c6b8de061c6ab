/*
 * Mutable holder for an account name, an issuer and an OATHToken. All three start null and are
 * filled only through the setters, which accept any value without checks.
 */
package com.fenletix.commons.oath.otpauth;

import com.fenletix.commons.oath.OATHToken;

/**
 * The account, issuer and token read from an otpauth link.
 */
public class OtpAuth {
    private String accountName;
    private String issuer;
    private OATHToken oathToken;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public OATHToken getOathToken() {
        return oathToken;
    }

    public void setOathToken(OATHToken oathToken) {
        this.oathToken = oathToken;
    }
}
