package com.fenletix.commons.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * Status code, body and headers of a response; header names are matched ignoring case.
 */
public class ConnectionResult
{
    private int statusCode = 0;
    /**
     * Empty rather than null, so callers can read the body length without a check.
     */
    private byte[] data = new byte[0];
    /**
     * With case-insensitive ordering, "content-type" finds "Content-Type". A repeated header name
     * keeps only the last value added.
     */
    private final Map<String, String> headers = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode( int statusCode )
    {
        this.statusCode = statusCode;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData( byte[] data )
    {
        this.data = data;
    }

    public void addHeader( String name, String value )
    {
        headers.put( name, value );
    }

    /**
     * Returns null when the header is absent.
     */
    public String getHeader( String name )
    {
        return headers.get( name );
    }
}
