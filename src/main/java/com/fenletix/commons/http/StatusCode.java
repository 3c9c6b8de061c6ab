/*
 * Status code constants and a check for the redirect statuses that DefaultConnection does not
 * follow.
 */
package com.fenletix.commons.http;

import java.net.HttpURLConnection;

public class StatusCode
{
    public static int OK = 200;
    public static int NOT_FOUND = 404;
    public static int UNAUTHORIZED = 401;
    public static int GONE = 410;

    public static boolean isRedirect( int code )
    {
        // Matches 301, 302, 303, 307 and 308; 300 and 304 are not treated as redirects.
        return code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307
                || code == 308;
    }
}
