package com.fenletix.commons.crypto;

import com.fenletix.commons.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers that work on keys held as standard base64 strings: X.509 for public keys and PKCS#8
 * for private keys.
 */
public class RSA
{
    /**
     * PKCS#1 v1.5 padding limits plaintext to the key size in bytes minus 11, for example 245
     * bytes with a 2048-bit key.
     */
    public static final String ENCRYPTION_ALGORITHM = "RSA/ECB/PKCS1Padding";
    public static final String KEYPAIR_ALGORITHM = "RSA";

    /**
     * Generate a key pair.
     *
     * @param keyLength
     *            the key length.
     * @return the key pair.
     */
    public static RSAKeyPair generateKeyPair(int keyLength) throws RSAException
    {
        return generateKeyPair(keyLength, KEYPAIR_ALGORITHM);
    }

    /**
     * Generate a key pair.
     *
     * @param keyLength
     *            the key length.
     * @param keyAlgorithm
     *            the key algorithm.
     * @return the key pair.
     */
    public static RSAKeyPair generateKeyPair(int keyLength,
            String keyAlgorithm) throws RSAException
    {
        try
        {
            // Any key algorithm name is passed through, but the returned pair is only usable by
            // the methods here if it is RSA, since they rebuild keys with an RSA KeyFactory.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
            SecureRandom secureRandom = new SecureRandom();
            // An invalid key length throws InvalidParameterException, an unchecked exception,
            // which is not wrapped.
            keyGen.initialize(keyLength, secureRandom);

            KeyPair keyPair = keyGen.generateKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            String privateKeyBase64 = privateKeyToBase64(privateKey);
            String publicKeyBase64 = publicKeyToBase64(publicKey);

            return new RSAKeyPair(privateKeyBase64, publicKeyBase64);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RSAException("NoSuchAlgorithmException " + e, e);
        }
    }

    /**
     * Sign
     *
     * @param algorithm
     *            the signature algorithm.
     * @param keyPair
     *            the key pair.
     * @param data
     *            the data to sign.
     * @return the signature.
     */
    public static byte[] sign(RSAAlgorithm algorithm,
            RSAKeyPair keyPair, byte[] data) throws RSAException
    {
        try
        {
            PrivateKey privateKey = RSA.createPrivateKeyFromBase64(keyPair.getPrivateKey());
            // The enum's string form is used as the JCA signature name.
            Signature sig = Signature.getInstance(algorithm.toString());

            // Only the private half of the pair is decoded, so the public key may be absent.
            sig.initSign(privateKey);
            sig.update(data);

            return sig.sign();
        }
        catch (Exception e)
        {
            throw new RSAException(e.getMessage(), e);
        }
    }

    /**
     * Verify a signature.
     *
     * @param algorithm
     *            the signature algorithm.
     * @param keyPair
     *            the key pair.
     * @param data
     *            the data that was signed.
     * @param signature
     *            the signature.
     * @return true if the signature is valid.
     */
    public static boolean verify(RSAAlgorithm algorithm, RSAKeyPair keyPair,
            byte[] data, byte[] signature)
    {
        try
        {
            // Only the public half is needed, so a pair holding just a public key is enough for
            // verifying.
            PublicKey pubKey = RSA.createPublicKeyFromBase64(keyPair.getPublicKey());
            Signature s = Signature.getInstance(algorithm.toString());

            s.initVerify(pubKey);
            s.update(data);

            return s.verify(signature);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Encrypt
     *
     * @param keyPair
     *            the key pair.
     * @param data
     *            the data to encrypt.
     * @return the encrypted bytes.
     */
    public static byte[] encrypt(RSAKeyPair keyPair, byte[] data)
            throws RSAException
    {
        try
        {
            PublicKey pubKey = RSA.createPublicKeyFromBase64(keyPair.getPublicKey());

            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // Data longer than the padding allows fails here and is rethrown as RSAException.
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            throw new RSAException(e.getMessage(), e);
        }
    }

    /**
     * Decrypt
     *
     * @param keyPair
     *            the key pair.
     * @param data
     *            the data to decrypt.
     * @return the decrypted bytes.
     */
    public static byte[] decrypt(RSAKeyPair keyPair, byte[] data)
            throws RSAException
    {
        try
        {
            PrivateKey key = RSA.createPrivateKeyFromBase64(keyPair.getPrivateKey());

            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            throw new RSAException(e.getMessage(), e);
        }
    }

    /**
     * Generates a PublicKey from base 64 encoded X509EncodedKeySpec
     *
     * @param base64PublicKey
     *            the encoded public key.
     * @return the public key.
     */
    public static PublicKey createPublicKeyFromBase64(String base64PublicKey)
            throws RSAException
    {
        try
        {
            // Uses standard base64, not the url-safe alphabet used for JWT parts.
            byte[] buffer = Base64.decode(base64PublicKey);
            KeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        }
        catch (Exception e)
        {
            throw new RSAException(e.getMessage(), e);
        }
    }

    /**
     * Generates a PrivateKey from base 64 encoded PKCS8EncodedKeySpec
     *
     * @param base64PrivateKey
     *            the encoded private key.
     * @return the private key.
     */
    public static PrivateKey createPrivateKeyFromBase64(String base64PrivateKey)
            throws RSAException
    {
        try
        {
            byte[] buffer = Base64.decode(base64PrivateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec ks = new PKCS8EncodedKeySpec(buffer);
            return keyFactory.generatePrivate(ks);
        }
        catch (Exception e)
        {
            throw new RSAException(e.getMessage(), e);
        }
    }

    /**
     * Convert the public key to base 64.
     *
     * @param publicKey
     *            the public key.
     * @return the base 64 encoded public key.
     */
    public static String publicKeyToBase64(PublicKey publicKey)
    {
        return Base64.encode(publicKey.getEncoded());
    }

    /**
     * Convert the private key to base 64.
     *
     * @param privateKey
     *            the private key.
     * @return the base 64 encoded private key.
     */
    public static String privateKeyToBase64(PrivateKey privateKey)
    {
        return Base64.encode(privateKey.getEncoded());
    }
}
