/*
 * Enrolls two RSA key pairs, one for authentication and one for signing, against the server
 * described by a PKI multi-enroll message. start runs fixed steps on shared fields: it generates
 * both key pairs, signs the profile URL as a challenge with each key, builds a CSR for each key,
 * PUTs all of this as JSON to the callback URL, and then optionally fetches a theme. Each step
 * reads fields set by the steps before it, so the order in start must be kept. Failures in the
 * key, signing, CSR and register steps surface as EnrollmentPKIException, while a theme failure
 * only becomes a warning on the result.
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
import com.fenletix.commons.util.StringUtils;
import com.fenletix.log.Logger;
import com.fenletix.onetouch.enrollment.messages.PKIMultiEnrollMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiRegisterMessage;
import com.fenletix.onetouch.enrollment.messages.PKIMultiResultMessage;
import com.fenletix.onetouch.oath.EnrollmentTheme;
import com.fenletix.onetouch.oath.EnrollmentThemeException;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.oath.VerifyImage;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

public class EnrollmentPKIMulti {
    private final ConnectionFactory connectionFactory;
    private final VerifyImage verifyImage;
    private final PKIMultiEnrollMessage pkiEnroll;
    /**
     * The challenge is the profile's url value. Both keys sign it, and it is sent back unchanged
     * in both register payloads.
     */
    private final String challenge;
    private final Logger logger;

    private RSAKeyPair keyPairAuth;
    private RSAKeyPair keyPairSign;
    /**
     * These start as empty strings and are overwritten by signChallenges before register reads
     * them.
     */
    private String signatureAuth = "";
    private String signatureSign = "";
    private String csrAuth;
    private String csrSign;
    private Theme theme;
    /**
     * Set only when theme enrollment throws EnrollmentThemeException; otherwise it stays null on
     * the result.
     */
    private String warning;
    /**
     * Server response holding the issued certificates. createResult reads it, so register must
     * have succeeded before createResult runs.
     */
    private PKIMultiResultMessage pkiResult;

    public EnrollmentPKIMulti(ConnectionFactory connectionFactory, VerifyImage verifyImage, PKIMultiEnrollMessage pkiEnroll, Logger logger) {
        this.connectionFactory = connectionFactory;
        this.verifyImage = verifyImage;
        this.pkiEnroll = pkiEnroll;
        this.challenge = pkiEnroll.data.profile.url;
        this.logger = logger;
    }

    /**
     * Each step depends on fields filled by the previous one. Any exception aborts the remaining
     * steps, except in enrollTheme, which catches its own theme exception. The returned result
     * holds, for each role, the private key, the public key and the certificate the server issued.
     */
    public EnrollmentPKIResult start() {
        logger.info("Enrolling pki");

        generateKeyPairs();
        signChallenges();
        createCSR();
        register();
        enrollTheme();

        return createResult();
    }

    private void generateKeyPairs() {
        keyPairAuth = generateKeypair(pkiEnroll.data.profile.pki_auth);
        keyPairSign = generateKeypair(pkiEnroll.data.profile.pki_sign);
    }

    /**
     * Only the exact string "RSA" is accepted, and that check throws outside the try. key_size is
     * parsed as a decimal integer, so a null or non-numeric size, or a size RSA.generateKeyPair
     * rejects, is rethrown as EnrollmentPKIException with the cause kept.
     */
    private RSAKeyPair generateKeypair(PKIMultiEnrollMessage.Data.Profile.PKI pki) {
        String key_algorithm = pki.key_algorithm;
        if (!"RSA".equals(key_algorithm))
            throw new EnrollmentPKIException("Unknown algorithm " + key_algorithm + ", expected RSA");

        try {
            return RSA.generateKeyPair(Integer.parseInt(pki.key_size));
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    private void signChallenges() throws EnrollmentPKIException {
        signatureAuth = signChallenge(keyPairAuth, challenge);
        signatureSign = signChallenge(keyPairSign, challenge);
    }

    /**
     * The challenge string is turned into bytes with the platform default charset. Those bytes are
     * signed with SHA-256 with RSA, and the raw signature is Base64-encoded for the JSON payload.
     */
    private String signChallenge(RSAKeyPair keyPair, String challenge) {
        try {
            return Base64.encode(RSA.sign(RSAAlgorithm.SHA256WithRSA, keyPair, challenge.getBytes()));
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * Both CSRs are built from the same username and issuer; only the key pair differs between
     * them.
     */
    private void createCSR() {
        try {
            csrAuth = CSR.create(keyPairAuth, pkiEnroll.data.profile.username, pkiEnroll.data.profile.issuer);
            csrSign = CSR.create(keyPairSign, pkiEnroll.data.profile.username, pkiEnroll.data.profile.issuer);
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * Builds two parallel blocks, auth and sign, each holding the challenge, public key, signature
     * and CSR, and PUTs them with a JSON content type. A non-OK status, a failed connection or an
     * unparsable response all end up as EnrollmentPKIException carrying the original message.
     */
    private void register() {
        try {
            logger.info("Pki Register: " + pkiEnroll.data.callback_url);
            PKIMultiRegisterMessage registerMsg = new PKIMultiRegisterMessage();
            registerMsg.type = "pki-multi-register";
            registerMsg.data_auth.challenge = challenge;
            registerMsg.data_auth.public_key = keyPairAuth.getPublicKey();
            registerMsg.data_auth.signature = signatureAuth;
            registerMsg.data_auth.csr = csrAuth;
            registerMsg.data_sign.challenge = challenge;
            registerMsg.data_sign.public_key = keyPairSign.getPublicKey();
            registerMsg.data_sign.signature = signatureSign;
            registerMsg.data_sign.csr = csrSign;

            ConnectionResult connectionResult = connectionFactory
                .getConnection()
                .put(pkiEnroll.data.callback_url, "application/json", null, registerMsg.toJson().getBytes());

            if (connectionResult.getStatusCode() != StatusCode.OK)
                throw new EnrollmentPKIException("Status code was " + connectionResult.getStatusCode() + ", expected 200");

            pkiResult = PKIMultiResultMessage.parseJson(connectionResult.getData());
            logger.info("Pki Register OK");
        } catch (Exception e) {
            throw new EnrollmentPKIException(e.getMessage(), e);
        }
    }

    /**
     * Copies the enrollment profile fields into a new ProfilePKI. It then pairs each role's local
     * key pair with the certificate the server returned for that same role. theme and warning may
     * both be null here.
     */
    private EnrollmentPKIResult createResult() {
        ProfilePKI profilePKI = new ProfilePKI();
        profilePKI.id = pkiEnroll.data.profile.id;
        profilePKI.url = pkiEnroll.data.profile.url;
        profilePKI.issuer = pkiEnroll.data.profile.issuer;
        profilePKI.issuer_exclusive = pkiEnroll.data.profile.issuer_exclusive;
        profilePKI.username = pkiEnroll.data.profile.username;
        profilePKI.lock = pkiEnroll.data.profile.lock;
        profilePKI.actions_url = pkiEnroll.data.profile.actions_url;

        PKIData dataAuth = new PKIData();
        dataAuth.private_key = keyPairAuth.getPrivateKey();
        dataAuth.public_key = keyPairAuth.getPublicKey();
        dataAuth.certificate = pkiResult.data_auth.certificate;

        PKIData dataSign = new PKIData();
        dataSign.private_key = keyPairSign.getPrivateKey();
        dataSign.public_key = keyPairSign.getPublicKey();
        dataSign.certificate = pkiResult.data_sign.certificate;

        EnrollmentPKIResult enrollmentPKIResult = new EnrollmentPKIResult();
        enrollmentPKIResult.profile = profilePKI;
        enrollmentPKIResult.pkiDataForAuthentication = dataAuth;
        enrollmentPKIResult.pkiDataForSigning = dataSign;
        enrollmentPKIResult.theme = theme;
        enrollmentPKIResult.warning = warning;

        return enrollmentPKIResult;
    }

    /**
     * Skipped when settings_url is null or empty, which leaves theme and warning null. Only
     * EnrollmentThemeException is caught: its message becomes the warning, theme stays null, and
     * the enrollment still returns a result.
     */
    private void enrollTheme() {
        if (StringUtils.isEmptyOrNull(pkiEnroll.data.profile.settings_url))
            return;

        try {
            theme = new EnrollmentTheme(connectionFactory, pkiEnroll.data.profile.settings_url, verifyImage).start();
        } catch (EnrollmentThemeException e) {
            this.warning = e.getMessage();
        }
    }
}
