/*
 * Performs one PKI enrollment described by a PKIEnrollMessage. It generates an RSA key pair, signs
 * a challenge with it, and builds a certificate signing request for the profile's username and
 * issuer. It then registers all of this at the callback URL and turns the server's certificate
 * into an EnrollmentPKIResult. start must run the steps in that order, because each step reads
 * fields the one before set: first the key pair, then the signature and CSR, then the parsed
 * server reply. Failures are raised as the unchecked EnrollmentPKIException.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.crypto.CSR;
import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.Base64;
import com.fenletix.onetouch.enrollment.messages.PKIEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.PKIResultMessage;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

public class EnrollmentPKI {

    private final ConnectionFactory connectionFactory;

    private final PKIEnrollMessage pkiEnroll;

    private final String challenge;

    private String signature = "";

    private RSAKeyPair rsaKeyPair;

    private String csr;

    private PKIResultMessage pkiResult;

    public EnrollmentPKI(ConnectionFactory connectionFactory, PKIEnrollMessage pkiEnroll) {
        this.connectionFactory = connectionFactory;
        this.pkiEnroll = pkiEnroll;
        this.challenge = "12345678";
    }

    public EnrollmentPKIResult start() {

        generateKeys();
        signChallenge();
        createCSR();
        register();

        return createResult();
    }

    private void generateKeys() {

        // Only the exact, case-sensitive string "RSA" is accepted. Any other value, including
        // null, fails before a key is generated.
        String key_algorithm = pkiEnroll.data.profile.pki.key_algorithm;
        if(!"RSA".equals(key_algorithm)) {
            throw new EnrollmentPKIException("Unknown algorithm " + key_algorithm + ", expected RSA");
        }

        try {
            // The key size arrives as text, so "2048" becomes 2048. A non-numeric value raises
            // NumberFormatException, which is wrapped with its message.
            this.rsaKeyPair = RSA.generateKeyPair(Integer.parseInt(pkiEnroll.data.profile.pki.key_size));
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    private void signChallenge() {

        try {
            // Signs the challenge bytes, taken in the platform default charset, with SHA1withRSA,
            // then Base64-encodes the signature so it fits in the JSON message.
            byte[] signatureBytes = RSA.sign(RSAAlgorithm.SHA1WithRSA, rsaKeyPair, challenge.getBytes());
            this.signature = Base64.encode(signatureBytes);
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    private void createCSR() {

        try {
            this.csr = CSR.create(rsaKeyPair, pkiEnroll.data.profile.username, pkiEnroll.data.profile.issuer);
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    private void register() {

        try {
            // The register message carries the public key, the challenge, its signature and the
            // CSR, so all earlier steps must have run.
            PKIRegisterMessage pkiRegisterMessage = new PKIRegisterMessage();
            pkiRegisterMessage.type = "pki-register";
            pkiRegisterMessage.public_key = this.rsaKeyPair.getPublicKey();
            pkiRegisterMessage.challenge = this.challenge;
            pkiRegisterMessage.signature = this.signature;
            pkiRegisterMessage.csr = this.csr;

            ConnectionResult result = this.connectionFactory.getConnection().put(
                    this.pkiEnroll.data.callback_url,
                    "application/json",
                    null,
                    pkiRegisterMessage.toJson().getBytes());
            // Only OK is accepted, and the reply body is parsed as a PKIResultMessage that holds
            // the certificate.
            if (result.getStatusCode() != StatusCode.OK) {
                throw new EnrollmentPKIException("Status code was " + result.getStatusCode() + ", expected 200");
            }
            this.pkiResult = PKIResultMessage.parseJson(result.getData());
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * The profile fields are copied from the enrollment message, not from the server reply; only
     * the certificate comes from the server.
     */
    private EnrollmentPKIResult createResult() {

        ProfilePKI profile = new ProfilePKI();
        profile.id = pkiEnroll.data.profile.id;
        profile.url = pkiEnroll.data.profile.url;
        profile.issuer = pkiEnroll.data.profile.issuer;
        profile.username = pkiEnroll.data.profile.username;
        profile.lock = pkiEnroll.data.profile.lock;
        profile.actions_url = pkiEnroll.data.profile.actions_url;

        PKIData data = new PKIData();
        data.private_key  = rsaKeyPair.getPrivateKey();
        data.public_key   = rsaKeyPair.getPublicKey();
        data.certificate = pkiResult.data.certificate;

        EnrollmentPKIResult result = new EnrollmentPKIResult();
        result.profile = profile;
        result.pkiDataForSigning = data;
        // Signing and authentication share one PKIData object, so a single key pair and
        // certificate serve both.
        result.pkiDataForAuthentication = data;

        return result;
    }
}
