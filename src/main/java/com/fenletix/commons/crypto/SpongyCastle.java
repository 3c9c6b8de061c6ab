/*
 * Registers the SpongyCastle BouncyCastleProvider as the first-priority JCA provider, skipping
 * this when a provider of that name already exists. remove unregisters it by the same name.
 */
package com.fenletix.commons.crypto;

import java.security.Security;

public class SpongyCastle
{
    public static void init()
    {
        if ( ! isInitialized() )
        {
            Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
        }
    }

    public static void remove()
    {
        Security.removeProvider(new org.spongycastle.jce.provider.BouncyCastleProvider().getName());
    }

    public static boolean isInitialized()
    {
        return Security.getProvider(new org.spongycastle.jce.provider.BouncyCastleProvider().getName()) != null;
    }
}
