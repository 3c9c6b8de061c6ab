/*
 * Stand-in for the server the Security app talks to, for development and tests only: its stand-in CA
 * (issues X.509 certificates for the app's CSRs), signature checks, the relying-party JWT check and
 * small encodings.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;

import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

final class Crypto {
    /** Used as an object, never registered, so the app's own add and remove of the provider do not touch it. */
    private static final Provider SPONGY = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X500Name CA_NAME = new X500Name("O=Stand-in server, CN=Stand-in CA");
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final List<String> ALGORITHMS = Arrays.asList("NONEWithRSA", "SHA1WithRSA", "SHA256WithRSA", "SHA512WithRSA");
    private static KeyPair ca;

    private Crypto() {
    }

    /**
     * Checks the PEM CSR (its signature, its key equal to key, subject CN=user, O=issuer) and returns a
     * PEM certificate for it, signed by the stand-in CA and valid from a day ago until validSeconds from now.
     */
    static String certify(String pem, PublicKey key, String user, String issuer, long validSeconds) {
        try {
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(decode(pem.replaceAll("-----[A-Z ]+-----", "")));
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(SPONGY).build(csr.getSubjectPublicKeyInfo()))) {
                throw new Server.Refused(400, "the CSR signature does not verify");
            }
            RSAPublicKey csrKey = (RSAPublicKey) publicKey(base64(csr.getSubjectPublicKeyInfo().getEncoded()));
            RSAPublicKey sent = (RSAPublicKey) key;
            if (!csrKey.getModulus().equals(sent.getModulus()) || !csrKey.getPublicExponent().equals(sent.getPublicExponent())) {
                throw new Server.Refused(400, "the CSR key is not public_key");
            }
            if (!user.equals(value(csr.getSubject(), BCStyle.CN)) || !issuer.equals(value(csr.getSubject(), BCStyle.O))) {
                throw new Server.Refused(400, "the CSR subject " + csr.getSubject() + " is not CN=" + user + ", O=" + issuer);
            }
            long now = System.currentTimeMillis();
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(CA_NAME, new BigInteger(64, RANDOM),
                new Date(now - DAY), new Date(now + validSeconds * 1000), csr.getSubject(), csr.getSubjectPublicKeyInfo());
            byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(SPONGY).build(ca().getPrivate())).getEncoded();
            return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END CERTIFICATE-----\n";
        } catch (Server.Refused e) {
            throw e;
        } catch (Exception e) {
            throw new Server.Refused(400, "unreadable CSR: " + e);
        }
    }

    /**
     * "ok" when the RS256 JWT (or the access_token of a URL) is signed by the sign key of a profile whose
     * issuer and user are its iss and sub, and exp has not passed; otherwise why not.
     */
    static String checkJwt(String tokenOrUrl, Collection<Profile> profiles) {
        String token = tokenOrUrl;
        int at = token.indexOf("access_token=");
        if (at >= 0) {
            token = token.substring(at + "access_token=".length()).split("&")[0];
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return "not a JWT: " + parts.length + " parts";
        }
        JsonNode header;
        JsonNode payload;
        String signature;
        try {
            header = Server.JSON.readTree(decodeUrl(parts[0]));
            payload = Server.JSON.readTree(decodeUrl(parts[1]));
            signature = base64(decodeUrl(parts[2]));
        } catch (Exception e) {
            return "a part is not Base64url (JSON)";
        }
        if (!"RS256".equalsIgnoreCase(header.path("alg").asText())) {
            return "alg is " + header.path("alg").asText() + ", expected RS256";
        }
        String iss = payload.path("iss").asText();
        String sub = payload.path("sub").asText();
        byte[] signed = (parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII);
        boolean known = false;
        boolean verified = false;
        for (Profile p : profiles) {
            if (p.isPki() && p.issuer.equals(iss) && p.user.equals(sub)) {
                known = true;
                verified |= verify("SHA256withRSA", p.signKey, signed, signature);
            }
        }
        if (!known) {
            return "no profile with issuer " + iss + " and user " + sub;
        }
        if (!verified) {
            return "the signature does not verify with the sign key";
        }
        long now = System.currentTimeMillis() / 1000;
        long exp = payload.path("exp").asLong();
        if (exp <= now) {
            return "expired: exp " + exp + " is not after " + now;
        }
        return "ok";
    }

    /** algorithm is one the app names (NONEWithRSA, SHA1WithRSA, SHA256WithRSA, SHA512WithRSA), any case. */
    static boolean verify(String algorithm, PublicKey key, byte[] data, String signatureBase64) {
        if (ALGORITHMS.stream().noneMatch(algorithm::equalsIgnoreCase)) {
            return false;
        }
        try {
            Signature s;
            try {
                s = Signature.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                s = Signature.getInstance(algorithm, SPONGY);
            }
            s.initVerify(key);
            s.update(data);
            return s.verify(decode(signatureBase64));
        } catch (Exception e) {
            return false;
        }
    }

    /** Standard Base64 of an X.509 SubjectPublicKeyInfo. */
    static PublicKey publicKey(String base64) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(base64)));
        } catch (Exception e) {
            throw new Server.Refused(400, "public_key is not a Base64 RSA key");
        }
    }

    static String sha256Base64(byte[] data) {
        try {
            return base64(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomId() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(12));
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Standard Base64, with or without line breaks. */
    static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
    }

    /** Base64url, padded or not. */
    static byte[] decodeUrl(String base64) {
        return Base64.getUrlDecoder().decode(base64.replace("=", ""));
    }

    static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    /** RFC 4648 Base32 without padding. */
    static String base32(byte[] data) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder s = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                s.append(alphabet.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            s.append(alphabet.charAt((buffer << (5 - bits)) & 31));
        }
        return s.toString();
    }

    private static String value(X500Name name, org.spongycastle.asn1.ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 1 ? ((ASN1String) rdns[0].getFirst().getValue()).getString() : null;
    }

    private static synchronized KeyPair ca() throws NoSuchAlgorithmException {
        if (ca == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            ca = generator.generateKeyPair();
        }
        return ca;
    }
}
