/*
 * Parses a PEM X.509 certificate into a few read-only values, and generates new certificates with
 * SpongyCastle. The constructor strips the PEM markers and line breaks, Base64-decodes the rest
 * and parses it with the JCA CertificateFactory. It then reads each value in its own try block, so
 * a value that cannot be read keeps its default of "" or 0 while the others are still filled. If
 * decoding or parsing fails, every value keeps its default and the exception is swallowed.
 * generate builds a certificate from issuer and subject common names, validity times and one
 * RSAKeyPair, signs it with SHA256withRSA and returns it as PEM text.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.Close;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class Certificate {
    private final static String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    private final static String END_CERTIFICATE = "-----END CERTIFICATE-----";

    private final static String COMMON_NAME = "CN";

    /**
     * These empty and zero defaults are what the getters return for any value the constructor
     * could not read.
     */
    private String subjectCN = "";
    private String issuerCN = "";
    private long notBeforeMillis = 0;
    private long notAfterMillis = 0;
    private int publicKeyBitLength = 0;

    public Certificate(String pem) {
        try {
            byte[] certificateBytes = getCertificateBytes(pem);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificateBytes));

            try {
                notBeforeMillis = x509Certificate.getNotBefore().getTime();
            } catch (Exception ignored) {
            }
            try {
                notAfterMillis = x509Certificate.getNotAfter().getTime();
            } catch (Exception ignored) {
            }
            try {
                // Only RSA keys record a bit length, so any other key type leaves the value at 0.
                // For a 2048-bit RSA key the modulus bitLength is 2048.
                if (x509Certificate.getPublicKey() instanceof RSAPublicKey) {
                    RSAPublicKey rsaPublicKey = (RSAPublicKey) x509Certificate.getPublicKey();
                    publicKeyBitLength = rsaPublicKey.getModulus().bitLength();
                }
            } catch (Exception ignored) {
            }
            try {
                subjectCN = parsePrincipal(x509Certificate.getSubjectDN().toString(), COMMON_NAME);
            } catch (Exception ignored) {
            }
            // This step has no try block of its own. Because it runs last, a failure here only
            // leaves issuerCN empty, since the other values are already set.
            issuerCN = parsePrincipal(x509Certificate.getIssuerDN().toString(), COMMON_NAME);

        } catch (Exception ignored) {
        }
    }

    private byte[] getCertificateBytes(String pem) {
        pem = pem.replace(BEGIN_CERTIFICATE, "");
        pem = pem.replace(END_CERTIFICATE, "");
        // Only the two marker lines, \n and \r are removed. Any other text, such as spaces, goes
        // on to Base64.decode.
        pem = pem.replace("\n", "");
        pem = pem.replace("\r", "");

        return Base64.decode(pem);
    }


    public int getPublicKeyBitSize() {
        return publicKeyBitLength;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public String getIssuerCN() {
        return issuerCN;
    }

    /**
     * Splits the DN on commas, splits each part on "=" and compares the key without regard to
     * case. For example, "CN=host, O=Org" with key "cn" gives "host". A part whose value itself
     * contains "=" splits into more than two pieces and is skipped, and a comma inside a value
     * splits that value apart. Returns "" when no part matches.
     */
    public static String parsePrincipal(String dn, String key) {
        String[] parts = splitPrincipalParts(dn);

        for (String part : parts) {
            String[] keyValue = part.split("=");
            if ((keyValue.length == 2) && (key.toLowerCase().equals(keyValue[0].toLowerCase()))) {
                return keyValue[1];
            }
        }

        return "";
    }

    private static String[] splitPrincipalParts(String dn) {
        // Trimming removes the spaces around each comma, so the second part of "CN=host, O=Org"
        // starts with "O" and can match.
        String[] parts = dn.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public long getNotBeforeMillis() {
        return notBeforeMillis;
    }

    public long getNotAfterMillis() {
        return notAfterMillis;
    }

    /**
     * Throws RSAException when building, signing or PEM writing fails.
     */
    public static String generate(String issuerCN, String subjectCN, long notBeforeMillis, long notAfterMillis, RSAKeyPair rsaKeyPair) throws RSAException {
        X509Certificate certificate = createCertificate(issuerCN, subjectCN, notBeforeMillis, notAfterMillis, rsaKeyPair);
        return certificateToPEM(certificate);
    }

    private static X509Certificate createCertificate(String issuerCN, String subjectCN, long notBeforeMillis, long notAfterMillis, RSAKeyPair rsaKeyPair) throws RSAException {
        try {
            X500Name issuer = new X500Name("CN=" + issuerCN);
            X500Name subject = new X500Name("CN=" + subjectCN);
            // The start time doubles as the serial number
            BigInteger serial = new BigInteger(Long.toString(notBeforeMillis));
            Date start = new Date(notBeforeMillis);
            Date end = new Date(notAfterMillis);

            // The subject public key here and the signing private key below come from the same
            // pair, so the certificate verifies with its own public key even when issuerCN differs
            // from subjectCN.
            JcaX509v3CertificateBuilder jcaX509v3CertificateBuilder = new JcaX509v3CertificateBuilder(issuer, serial, start, end, subject, RSA.createPublicKeyFromBase64(rsaKeyPair.getPublicKey()));

            JcaContentSignerBuilder jcaContentSignerBuilder = new JcaContentSignerBuilder(RSAAlgorithm.SHA256WithRSA.toString());
            ContentSigner contentSigner = jcaContentSignerBuilder.build(RSA.createPrivateKeyFromBase64(rsaKeyPair.getPrivateKey()));

            // Going through the BouncyCastle provider turns the builder's certificate holder into
            // a java.security.cert.X509Certificate.
            return new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider()).getCertificate(jcaX509v3CertificateBuilder.build(contentSigner));

        } catch (Exception e) {
            throw new RSAException("Unable to create certificate", e);
        }
    }

    private static String certificateToPEM(X509Certificate certificate) throws RSAException {
        StringWriter stringWriter = null;
        JcaPEMWriter jcaPEMWriter = null;
        try {
            stringWriter = new StringWriter();
            jcaPEMWriter = new JcaPEMWriter(stringWriter);
            jcaPEMWriter.writeObject(certificate);
            // flush pushes the buffered PEM text into the StringWriter before it is read. Without
            // it the returned string could be empty or cut short.
            jcaPEMWriter.flush();
            return stringWriter.toString();

        } catch (Exception e) {
            throw new RSAException("Unable to create PEM", e);

        } finally {
            // Both writers are closed after the string is taken, including when writing fails.
            Close.close(jcaPEMWriter);
            Close.close(stringWriter);
        }
    }
}
