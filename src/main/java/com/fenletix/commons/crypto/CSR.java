/*
 * Creates, verifies and reads PKCS#10 certificate signing requests in PEM form with the
 * SpongyCastle library. Each public method holds one shared lock while it calls
 * SpongyCastle.init() and, in a finally block, SpongyCastle.remove(), so the setup and teardown of
 * concurrent calls in this class never interleave. Keys arrive as Base64 strings in an RSAKeyPair
 * and are turned into JCA keys by RSA. Reading goes from PEM text to PemObject to
 * PKCS10CertificationRequest, and writing goes back through PemWriter.
 */
package com.fenletix.commons.crypto;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.jce.PKCS10CertificationRequest;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;
import org.spongycastle.util.io.pem.PemWriter;

public class CSR {
    private static final String PEM_NAME = "CERTIFICATE REQUEST";

    /**
     * The lock is private, so it serialises only the calls made through this class's three public
     * methods.
     */
    private static final Object spongyCastleSync = new Object();

    public static String create(RSAKeyPair rsaKeyPair, String commonName, String organization) throws CSRException {
        synchronized (spongyCastleSync) {
            try {
                SpongyCastle.init();

                // Values are inserted without escaping. For example, commonName "device-1" and
                // organization "Example Org" give "CN=device-1, O=Example Org", and a name that
                // X500Principal cannot parse ends up as CSRException.
                String dn = "CN=" + commonName + ", O=" + organization;

                PKCS10CertificationRequest certificationRequest = createCertificationRequest(rsaKeyPair, dn);
                return certificationRequestToPEM(certificationRequest);
 
            } catch (Exception e) {
                // Any failure, including a malformed Base64 key, is rethrown with the cause's
                // message, which may be null.
                throw new CSRException(e.getMessage(), e);

            } finally {
                SpongyCastle.remove();
            }
        }
    }

    /**
     * Returns false instead of throwing for any failure, so the caller sees unparsable PEM and a
     * bad signature in the same way.
     */
    public static boolean verify(String certificatePem) {
        synchronized (spongyCastleSync) {
            try {
                SpongyCastle.init();

                PKCS10CertificationRequest pkcs10CertificationRequest = createCertificationRequest(certificatePem);
                // Checks the request's signature against the public key embedded in the request
                // itself.
                return pkcs10CertificationRequest.verify();

            } catch (Exception e) {
                return false;

            } finally {
                SpongyCastle.remove();
            }
        }
    }

    public static String getPublicKey(String certificatePem) throws CSRException {
        synchronized (spongyCastleSync) {
            try {
                SpongyCastle.init();

                PKCS10CertificationRequest pkcs10CertificationRequest = createCertificationRequest(certificatePem);
                // Returns the request's embedded public key, re-encoded as a Base64 string by RSA.
                return RSA.publicKeyToBase64(pkcs10CertificationRequest.getPublicKey());

            } catch (Exception e) {
                throw new CSRException(e.getMessage(), e);

            } finally {
                SpongyCastle.remove();
            }
        }
    }

    private static PKCS10CertificationRequest createCertificationRequest(RSAKeyPair rsaKeyPair, String subjectDN) throws Exception {
        PublicKey publicKey = RSA.createPublicKeyFromBase64(rsaKeyPair.getPublicKey());
        PrivateKey privateKey = RSA.createPrivateKeyFromBase64(rsaKeyPair.getPrivateKey());

        // The null argument means the request carries no attributes. The private key signs the
        // request with SHA256withRSA.
        return new PKCS10CertificationRequest("SHA256withRSA", new X500Principal(subjectDN), publicKey, null, privateKey);
    }

    private static String certificationRequestToPEM(PKCS10CertificationRequest certificationRequest) throws Exception {
        PemObject pem = new PemObject(PEM_NAME, certificationRequest.getEncoded());

        StringWriter stringWriter = new StringWriter();
        PemWriter pemWriter = new PemWriter(stringWriter);
        pemWriter.writeObject(pem);
        // Closing the PemWriter flushes its buffered output into the StringWriter, so the string
        // must not be read before this point.
        pemWriter.close();
        stringWriter.close();

        return "" + stringWriter;
    }

    private static PemObject pemToPemObject(String certificatePem) throws Exception {
        PemReader pemReader = new PemReader(new StringReader(certificatePem));
        // readPemObject returns null when no PEM block is found. getContent then throws a
        // NullPointerException, which each public caller catches.
        return pemReader.readPemObject();
    }

    private static PKCS10CertificationRequest createCertificationRequest(String certificatePem) throws Exception {
        PemObject pemObject = pemToPemObject(certificatePem);
        return new PKCS10CertificationRequest(pemObject.getContent());
    }
}
