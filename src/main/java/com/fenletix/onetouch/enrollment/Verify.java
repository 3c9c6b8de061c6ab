/*
 * Sends a GET to one URL and succeeds only when the status is OK; the response body is never read.
 */
package com.fenletix.onetouch.enrollment;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;

public class Verify {
    private ConnectionFactory connectionFactory;
    private String url;

    public Verify(ConnectionFactory connectionFactory, String url) {
        this.connectionFactory = connectionFactory;
        this.url = url;
    }

    /**
     * The status check throws VerifyException directly, so it passes through the catch. Only
     * ConnectionException is converted; other runtime exceptions propagate unchanged.
     */
    public void start() throws VerifyException {
        try {
            ConnectionResult connectionResult = connectionFactory
                .getConnection()
                .get(url, "application/json", new String[] {"Content-Type", "application/json"});

            if (connectionResult.getStatusCode() != StatusCode.OK)
                throw new VerifyException("Status code was " + connectionResult.getStatusCode() + ", expected 200");
        } catch (ConnectionException e) {
            throw new VerifyException(e.getMessage(), e);
        }
    }
}
