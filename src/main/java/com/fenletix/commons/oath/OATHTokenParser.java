/*
 * Converts between tokens and spec strings, trying token parsers in turn rather than dispatching
 * on the prefix as OATHToken.parse does.
 */
package com.fenletix.commons.oath;

public abstract class OATHTokenParser
{
    public static String parseToken( OATHToken token )
    {
        return token.toString();
    }

    public static OATHToken parseSpec( String spec )  throws OATHTokenParserException
    {
        try
        {
            // HOTP is tried first, then TOTP. OCRA specs are not attempted, and neither original
            // exception is kept as the cause.
            return HOTPToken.parse( spec );
        }
        catch( Exception hotpex )
        {
            try
            {
                return TOTPToken.parse( spec );
            }
            catch( Exception totpex )
            {
                throw new OATHTokenParserException( "Invalid token spec" );
            }
        }
    }
}
