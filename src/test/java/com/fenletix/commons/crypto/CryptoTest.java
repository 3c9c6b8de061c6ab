/*
 * Tests the crypto helpers: RSA signing, verification and encryption, CSRs, JWTs, certificates,
 * and password-encrypted data. One 2048-bit key pair is shared by the class. A copy holding only
 * its public key shows that verifying and encrypting need only that key, and that signing needs
 * the private one.
 */
package com.fenletix.commons.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CryptoTest {
    private static RSAKeyPair keyPair;
    private static RSAKeyPair publicOnly;

    @BeforeClass
    public static void createKeyPair() throws Exception {
        // Generated once for the class, since 2048-bit key generation is slow.
        keyPair = RSA.generateKeyPair(2048);
        publicOnly = new RSAKeyPair(null, keyPair.getPublicKey());
    }

    @Test
    public void rsaSignsAndVerifies() throws Exception {
        byte[] data = "challenge".getBytes();
        byte[] signature = RSA.sign(RSAAlgorithm.SHA256WithRSA, keyPair, data);

        assertTrue(RSA.verify(RSAAlgorithm.SHA256WithRSA, publicOnly, data, signature));
        assertFalse(RSA.verify(RSAAlgorithm.SHA256WithRSA, publicOnly, "other".getBytes(), signature));
        // A signature made with SHA-256 must not verify when checked as SHA-1.
        assertFalse(RSA.verify(RSAAlgorithm.SHA1WithRSA, publicOnly, data, signature));
        RSAKeyPair otherPair = RSA.generateKeyPair(1024);
        // Any different key will do here, so a smaller one keeps the test quick.
        assertFalse(RSA.verify(RSAAlgorithm.SHA256WithRSA, otherPair, data, signature));
        assertArrayEquals(data, RSA.decrypt(keyPair, RSA.encrypt(publicOnly, data)));
        assertThrows(RSAException.class, () -> RSA.sign(RSAAlgorithm.SHA256WithRSA, publicOnly, data));
    }

    @Test
    public void csrIsMadeForTheKeyPair() throws Exception {
        String csr = CSR.create(keyPair, "device-1", "Security");

        assertTrue(csr.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
        assertTrue(CSR.verify(csr));
        assertEquals(keyPair.getPublicKey(), CSR.getPublicKey(csr));
        // A damaged PEM header makes verify return false rather than throw.
        assertFalse(CSR.verify(csr.replace("-----BEGIN", "x")));
    }

    @Test
    public void jwtSignedWithTheKeyPairVerifies() {
        JWT jwt = new JWT();
        jwt.getHeader().setAlgorithmRS256();
        jwt.getHeader().setType("JWT");
        jwt.getPayload().setIssuer("device-1");
        // An expiry in seconds, only checked for surviving the round trip.
        jwt.getPayload().setExpireTime(1700000180L);
        jwt.sign(keyPair);

        JWT parsed = new JWT(jwt.getEncoded());
        assertTrue(parsed.verify(publicOnly));
        assertEquals("device-1", parsed.getPayload().getIssuer());
        assertEquals(1700000180L, parsed.getPayload().getExpireTime());
        // The encoding must not contain '=' padding.
        assertFalse(parsed.getEncoded().contains("="));

        // another payload under the same signature, an unsigned token, or an unknown algorithm
        String[] parts = jwt.getEncoded().split("\\.");
        JWT other = new JWT();
        other.getPayload().setIssuer("device-2");
        // The original header and signature with another payload must fail, as must an empty
        // signature and a token never signed; HS256 cannot be used to sign, and a token of two
        // parts cannot be parsed.
        assertFalse(new JWT(parts[0] + "." + other.getPayload().getEncoded() + "." + parts[2]).verify(publicOnly));
        assertFalse(new JWT(parts[0] + "." + parts[1] + ".").verify(publicOnly));
        assertFalse(new JWT(other.getEncoded()).verify(publicOnly));
        other.getHeader().setAlgorithm("HS256");
        assertThrows(JWTException.class, () -> other.sign(keyPair));
        assertThrows(JWTException.class, () -> new JWT("a.b"));
    }

    @Test
    public void certificateReadsNamesAndDates() throws Exception {
        // Both times are whole seconds in milliseconds, so they come back unchanged.
        long notBefore = 1700000000000L;
        long notAfter = 1731536000000L;
        String pem = Certificate.generate("Security CA", "device-1", notBefore, notAfter, keyPair);

        // CRLF line endings must parse as well as LF.
        Certificate certificate = new Certificate(pem.replace("\n", "\r\n"));
        assertEquals("Security CA", certificate.getIssuerCN());
        assertEquals("device-1", certificate.getSubjectCN());
        assertEquals(notBefore, certificate.getNotBeforeMillis());
        assertEquals(notAfter, certificate.getNotAfterMillis());
        assertEquals(2048, certificate.getPublicKeyBitSize());

        // A body that does not decode gives an empty name and 0 instead of an exception.
        Certificate broken = new Certificate("-----BEGIN CERTIFICATE-----\n%%%\n-----END CERTIFICATE-----");
        assertEquals("", broken.getSubjectCN());
        assertEquals(0, broken.getNotAfterMillis());
        // The attribute name matches regardless of case, here after a comma and a space.
        assertEquals("Acme", Certificate.parsePrincipal("O=Security, cn=Acme", "CN"));
    }

    @Test
    public void encryptedDataRoundTripsWithItsPasswordOnly() throws Exception {
        byte[] data = "{\"secret\":\"TOTP:1:3132333435363738393031323334353637383930:0:30:6\"}".getBytes();
        byte[] encrypted = EncryptedBinaryData.encrypt(data, "1234".getBytes());

        assertArrayEquals(data, EncryptedBinaryData.decrypt(encrypted, "1234".getBytes()));
        // The same data and password encrypt to different bytes on each call.
        assertFalse(java.util.Arrays.equals(encrypted, EncryptedBinaryData.encrypt(data, "1234".getBytes())));
        // Empty data with an empty password still round-trips.
        assertArrayEquals(new byte[0], EncryptedBinaryData.decrypt(EncryptedBinaryData.encrypt(new byte[0], new byte[0]), new byte[0]));
        assertThrows(EncryptedBinaryDataException.class, () -> EncryptedBinaryData.decrypt(encrypted, "1235".getBytes()));
        // Flips the lowest bit of the last byte; decryption must notice and throw.
        encrypted[encrypted.length - 1] ^= 1;
        assertThrows(EncryptedBinaryDataException.class, () -> EncryptedBinaryData.decrypt(encrypted, "1234".getBytes()));
        // A 24-byte key must be rejected with AESException.
        assertThrows(AESException.class, () -> AES.encrypt(new byte[24], data, new byte[16]));
    }
}
