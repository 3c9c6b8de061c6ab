/*
 * Resolves an enrollment link given as an http or https address into the final non-network link.
 * Each hop fetches the current URL. An OK response's trimmed body becomes the next URL, and so
 * does a redirect status with a Location header; any other result throws EnrollmentException. The
 * loop stops as soon as the URL is not http or https, or is null, and the url field is updated in
 * place, so a second start call begins from the resolved value.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.enrollment.EnrollmentException;

public class RedirectHandler
{
    private static final int MAX_NR_OF_REDIRECTS = 4;

    public static final String LOCATION = "Location";

    private final ConnectionFactory connectionFactory;
    private String url;

    public RedirectHandler(ConnectionFactory connectionFactory, String url)
    {
        this.connectionFactory = connectionFactory;
        this.url = url;
    }

    public String start() throws EnrollmentException
    {
        handleRedirects();
        return url;
    }

    private void handleRedirects() throws EnrollmentException
    {
        int nrOfRedirects = 0;
        while(isNetworkUrl(url))
        {
            url = getUrlFromNetwork(url);
            nrOfRedirects++;
            // The count is checked after each fetch, so up to four fetches can return further
            // network URLs; a fifth fetch always throws, even if it produced a final link.
            if (nrOfRedirects > MAX_NR_OF_REDIRECTS)
            {
                throw new EnrollmentException("Max number of redirects " + MAX_NR_OF_REDIRECTS + " reached");
            }
        }
    }

    private boolean isNetworkUrl(String url)
    {
        // The scheme is compared case-insensitively; a null URL ends the loop and start returns
        // null.
        return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    private String getUrlFromNetwork(String url) throws EnrollmentException
    {
        try
        {
            Connection connection = connectionFactory.getConnection();
            ConnectionResult connectionResult = connection.get(url, null, null);
            if(connectionResult.getStatusCode() == StatusCode.OK)
            {
                // The body is decoded with the platform default charset and taken as the next
                // link.
                return new String(connectionResult.getData()).trim();
            }
            if(StatusCode.isRedirect(connectionResult.getStatusCode()))
            {
                // A Location value that is not http or https ends the loop and is returned as the
                // result.
                String location = connectionResult.getHeader(LOCATION);
                if(location != null)
                {
                    return location;
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, connection errors included, is reported as an incorrect url with the
            // cause attached.
            throw new EnrollmentException("Incorrect url", e);
        }
        // Reached for any other status, or for a redirect without a Location header.
        throw new EnrollmentException("Incorrect url");
    }
}
