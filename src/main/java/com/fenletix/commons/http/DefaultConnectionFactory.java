/*
 * Sends HTTP requests through HttpURLConnection. Each getConnection call returns a new
 * DefaultConnection. Its get, post, put and delete methods add the Accept or Content-Type value to
 * the caller's header pairs and hand everything to doConnection. doConnection opens the URL and
 * sets the method, caching, redirect and timeout options. It then writes any body and reads the
 * status, the body and the first value of each response header into a ConnectionResult. Any
 * exception along the way becomes a ConnectionException that names the URL.
 */
package com.fenletix.commons.http;

import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.commons.util.Close;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DefaultConnectionFactory implements ConnectionFactory
{
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase may take up
     * to 30 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    public Connection getConnection()
    {
        // DefaultConnection has no fields, so separate connections share no state.
        return new DefaultConnection();
    }

    private class DefaultConnection implements Connection
    {
        public ConnectionResult get( String url, String accept, String[] headers ) throws ConnectionException
        {
            // The Accept pair goes after the caller's pairs. Pairs are applied in order with
            // setRequestProperty, which replaces an earlier value, so this Accept wins over one
            // the caller passed.
            if ( accept != null ) headers = ArrayUtil.concat( headers, new String[]{ "Accept", accept } );
            return doConnection( url, "GET", headers, null );
        }

        public ConnectionResult head( String url, String accept, String[] headers ) throws ConnectionException
        {
            throw new ConnectionException( "HEAD Not implemented yet!!!" );
        }

        public ConnectionResult post( String url, String contentType, String[] headers, byte[] data ) throws ConnectionException
        {
            // Same ordering as in get: this Content-Type is applied last and overrides one in the
            // caller's headers.
            if ( contentType != null ) headers = ArrayUtil.concat( headers, new String[]{ "Content-Type", contentType } );
            return doConnection( url, "POST", headers, data );
        }

        public ConnectionResult put( String url, String contentType, String[] headers, byte[] data  ) throws ConnectionException
        {
            if ( contentType != null ) headers = ArrayUtil.concat( headers, new String[]{ "Content-Type", contentType } );
            return doConnection( url, "PUT", headers, data );
        }

        public ConnectionResult delete( String url, String[] headers ) throws ConnectionException
        {
            // No body is passed, so neither Content-Length nor the output stream is set up.
            return doConnection( url, "DELETE", headers, null );
        }

        /**
         * Settings must all come before writeData and getResponseCode. Either call connects, and
         * HttpURLConnection rejects request properties once connected.
         */
        private ConnectionResult doConnection( String url, String method, String[] headers, byte[] data ) throws ConnectionException
        {
            try
            {
                // The cast holds for http and https URLs; any other scheme gives a
                // ClassCastException, which the catch below wraps.
                HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();

                connection.setRequestMethod( method );
                connection.setUseCaches( false );
                // Redirect responses are returned as they are rather than followed, so callers
                // must inspect the status themselves, for example with StatusCode.isRedirect.
                connection.setInstanceFollowRedirects( false );
                connection.setConnectTimeout( DEFAULT_TIMEOUT );
                connection.setReadTimeout( DEFAULT_TIMEOUT );

                if ( headers != null )
                {
                    // Headers are read in pairs: {"X-A","1","X-B","2"} sets two headers. An odd
                    // length makes headers[i+1] throw ArrayIndexOutOfBoundsException, which ends
                    // up as a ConnectionException.
                    for ( int i=0; i<headers.length; i+=2 ) connection.setRequestProperty( headers[i], headers[i+1] );
                }

                if ( data != null )
                {
                    // The length is the byte count, for example "12" for a 12-byte body. An empty
                    // array still counts as a body and sends length 0.
                    connection.setRequestProperty( Headers.CONTENT_LENGTH, "" + data.length );
                    // Without doOutput, getOutputStream in writeData would throw
                    // ProtocolException.
                    connection.setDoOutput( true );

                    writeData( connection, data );
                }

                ConnectionResult result = new ConnectionResult();

                // This sends the request if it has not gone out yet, so it must come after
                // writeData for the body to be included.
                int statusCode = getResponseCode( connection );

                result.setStatusCode( statusCode );
                result.setData( readData( connection ) );

                copyHeaders( connection, result );

                return result;
            }
            catch ( Exception ex )
            {
                // Malformed URLs, I/O errors, timeouts and bad header arrays all arrive here and
                // are rethrown with the URL in the message and the original as cause.
                throw new ConnectionException( "Unable to connect to " + url, ex );
            }
        }

        // Retries once when the first attempt throws an IOException
        private int getResponseCode( HttpURLConnection connection ) throws Exception
        {
            try
            {
                return connection.getResponseCode();
            }
            catch( IOException ex )
            {
                return connection.getResponseCode();
            }
        }

        /**
         * The stream is closed through Close.close in the finally block whether or not the write
         * succeeded.
         */
        private void writeData( HttpURLConnection connection, byte[] data )
        {
            OutputStream out = null;

            try
            {
                out = connection.getOutputStream();
                out.write( data );
            }
            catch ( Exception ex )
            {
                System.out.println( "Exception " + ex );
            }
            finally
            {
                Close.close( out );
            }
        }

        /**
         * Reads the whole body into memory one byte at a time. HttpURLConnection throws from
         * getInputStream for statuses of 400 and up, so those responses yield an empty array
         * instead of their error body.
         */
        private byte[] readData( HttpURLConnection connection )
        {
            InputStream in = null;
            ByteArrayOutputStream out = null;

            try
            {
                in = connection.getInputStream();
                int b;
                out = new ByteArrayOutputStream();
                while ( ( b = in.read() ) != -1 ) out.write( (byte) b );
                return out.toByteArray();
            }
            catch( Exception ex )
            {
                // no readable response data
                return new byte[0];
            }
            finally
            {
                // Both streams are closed on the success path and the failure path alike.
                Close.close( in );
                Close.close( out );
            }
        }

        /**
         * Only the first value of each header is kept, so a header sent several times keeps a
         * single value.
         */
        private void copyHeaders( HttpURLConnection connection, ConnectionResult result )
        {
            for ( Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet() )
            {
                String key = entry.getKey();
                // getHeaderFields reports the status line under a null key; skipping it keeps only
                // real header names.
                if ( key == null ) continue;

                List<String> values = entry.getValue();
                if ( values.size() > 0 ) result.addHeader( key, values.get( 0 ) );
            }
        }
    }

    private String requestToString( HttpURLConnection connection, byte[] data )
    {
        String res = "";

        res += "----- Request -----\n";
        res += connection.getRequestMethod() + " " + connection.getURL() + "\n";

        Map<String, List<String>> headers = connection.getRequestProperties();
        for ( String key : headers.keySet() ) res += "Header: " + key + "  Value: " + headers.get( key ) + "\n";
        res += "Data: " + dataToString( data ) + "\n";

        return res;
    }

    private String responseToString( HttpURLConnection connection, int responseCode, byte[] data )
    {
        String res = "";

        res += "----- Response -----\n";
        res += "ResponseCode: " + responseCode + "\n";

        for ( Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet() ) res += "Header: " + entry.getKey() + "  Value: " + entry.getValue() + "\n";
        res += "Data:\n" + dataToString( data ) + "\n";

        res += "----- Done -----" + "\n";

        return res;
    }

    private String dataToString( byte[] data )
    {
        if ( data == null ) return "null";
        else return new String( data );
    }
}
