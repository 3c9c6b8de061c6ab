/*
 * Checked exception thrown when OATHTokenParser cannot parse a spec.
 */
package com.fenletix.commons.oath;

public class OATHTokenParserException extends Exception
{
    public OATHTokenParserException( String msg )
    {
        super( msg );
    }
}
