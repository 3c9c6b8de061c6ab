/*
 * Names the RSA signature algorithms that the RSA helper passes to Signature.getInstance. toString
 * gives the exact names, and parseString maps a name back ignoring case; null or unrecognised text
 * throws RuntimeException.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.StringUtils;

public enum RSAAlgorithm
{
    NONEWithRSA,
    SHA1WithRSA,
    SHA256WithRSA,
    SHA512WithRSA;

    @Override
    public String toString()
    {
        // Each returned name equals its constant's name, and the final else covers SHA512WithRSA
        // as the last constant.
        if (this == NONEWithRSA)
        {
            return "NONEWithRSA";
        }
        else if (this == SHA1WithRSA)
        {
            return "SHA1WithRSA";
        }
        else if (this == SHA256WithRSA)
        {
            return "SHA256WithRSA";
        }
        else
        {
            return "SHA512WithRSA";
        }
    }

    /**
     * Compares against toString so names round-trip; for example "sha256withrsa" returns
     * SHA256WithRSA.
     */
    public static RSAAlgorithm parseString(String algorithm)
    {
        if (algorithm != null)
        {
            if (StringUtils.equalsIgnoreCase(NONEWithRSA.toString(), algorithm))
            {
                return NONEWithRSA;
            }
            else if (StringUtils.equalsIgnoreCase(SHA1WithRSA.toString(), algorithm))
            {
                return SHA1WithRSA;
            }
            else if (StringUtils.equalsIgnoreCase(SHA256WithRSA.toString(), algorithm))
            {
                return SHA256WithRSA;
            }
            else if (StringUtils.equalsIgnoreCase(SHA512WithRSA.toString(), algorithm))
            {
                return SHA512WithRSA;
            }
        }

        throw new RuntimeException("Unsupported RSAAlgorithm " + algorithm);
    }
}
