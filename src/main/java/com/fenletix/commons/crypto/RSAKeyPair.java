package com.fenletix.commons.crypto;

/**
 * An RSA key pair as standard base64: PKCS#8 private key and X.509 public key; either may be null.
 */
public class RSAKeyPair
{
    private final String privateKey;
    private final String publicKey;

    /**
     * Values are stored as given, with no decoding or check; a null key stays null.
     */
    public RSAKeyPair(String privateKey, String publicKey)
    {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getPrivateKey()
    {
        return privateKey;
    }

    public String getPublicKey()
    {
        return publicKey;
    }
}
