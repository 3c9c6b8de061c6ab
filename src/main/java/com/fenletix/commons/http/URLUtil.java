/*
 * String helpers for URLs. They resolve relative links, extract the scheme, host, query or one
 * query parameter, and append a parameter. Failures come back as "" from getAbsolutePath and null
 * from the extractors rather than as exceptions.
 */
package com.fenletix.commons.http;

import java.net.URL;

public class URLUtil
{
    public static String getAbsolutePath( String href, String url )
    {
        try
        {
            URL base = new URL( url );
            URL absolute = new URL( base, href );
            return absolute.toString();
        }
        catch( Exception ex )
        {
            return "";
        }
    }

    public static String getScheme( String url )
    {
        int index = url.indexOf( "://" );
        if ( index > -1 ) return url.substring( 0, index );
        else return null;
    }

    // java.net.URL only accepts known schemes, so the scheme is replaced by http before parsing
    public static String getHost( String url )
    {
        try
        {
            String scheme = getScheme( url );
            if ( scheme == null ) return null;
            url = "http://" + url.substring( scheme.length() + 3 );
            return new URL( url ).getHost();
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    public static String getQuery( String url )
    {
        try
        {
            String scheme = getScheme( url );
            if ( scheme == null ) return null;
            url = "http://" + url.substring( scheme.length() + 3 );
            return new URL( url ).getQuery();
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    public static String getParameter( String url, String param )
    {
        String query = getQuery( url );
        if ( query == null ) return null;

        String[] tokens = query.split( "&" );

        for ( String token : tokens )
        {
            int index = token.indexOf( '=' );
            if ( index > -1 )
            {
                String name = token.substring( 0, index );
                String value = token.substring( index+1 );

                // Names are lowercased but param is not, so only a lowercase param can match:
                // "?Id=7" matches "id" but not "Id". Values come back undecoded, tokens without
                // "=" are skipped, and the first match wins.
                if ( name.toLowerCase().equals( param ) ) return value;
            }
        }

        return null;
    }

    public static String addParameter( String url, String name, String value )
    {
        url += url.contains( "?" ) ? "&" : "?";
        return url + name + "=" + value;
    }
}
