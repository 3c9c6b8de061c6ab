/*
 * Request interface with one method per HTTP verb, each returning a ConnectionResult or throwing
 * the checked ConnectionException. DefaultConnection reads headers as a flat array of alternating
 * name and value strings.
 */
package com.fenletix.commons.http;

public interface Connection
{
    public ConnectionResult get( String url, String accept, String[] headers ) throws ConnectionException;

    public ConnectionResult head( String url, String accept, String[] headers ) throws ConnectionException;

    public ConnectionResult post( String url, String contentType, String[] headers, byte[] data ) throws ConnectionException;

    public ConnectionResult put( String url, String contentType, String[] headers, byte[] data  ) throws ConnectionException;

    public ConnectionResult delete( String url, String[] headers ) throws ConnectionException;
}
