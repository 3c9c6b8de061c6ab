/*
 * Wraps another ConnectionFactory so that every connection it hands out sends a fixed set of
 * header strings ahead of each request's own headers. getConnection asks the base factory for a
 * fresh connection and wraps it in the private FixedHeadersConnection. That wrapper forwards each
 * of its five HTTP verbs unchanged except for the header array, which it rebuilds with
 * ArrayUtil.concat. The fixed array is shared by reference between the factory and every wrapper
 * it creates.
 */
package com.fenletix.onetouch.http;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.util.ArrayUtil;

/**
 * This class will create a connection that adds fixed http-headers to every connection.
 */
public class FixedHeadersConnectionFactory implements ConnectionFactory {

    private final ConnectionFactory baseConnectionFactory;
    /**
     * Stored without copying, so any later change the caller makes to this array shows up in every
     * request made afterwards.
     */
    private final String[] fixedHeaders;

    public FixedHeadersConnectionFactory(ConnectionFactory baseConnectionFactory, String[] fixedHeaders) {
        this.baseConnectionFactory = baseConnectionFactory;
        this.fixedHeaders = fixedHeaders;
    }

    public ConnectionFactory getBaseConnectionFactory() {
        return  baseConnectionFactory;
    }

    @Override
    public Connection getConnection() {
        // Each call requests a new base connection; the wrapper itself keeps nothing but the two
        // references.
        return new FixedHeadersConnection(baseConnectionFactory.getConnection(), fixedHeaders);
    }

    private static class FixedHeadersConnection implements Connection {

        private final Connection baseConnection;
        private final String[] fixedHeaders;

        public FixedHeadersConnection(Connection baseConnection, String[] fixedHeaders) {
            this.baseConnection = baseConnection;
            this.fixedHeaders = fixedHeaders;
        }

        @Override
        public ConnectionResult get(String url, String accept, String[] headers) throws ConnectionException {
            // The fixed headers come first in the combined array and the per-request headers
            // follow; the four methods below build the array the same way.
            return baseConnection.get(url, accept, ArrayUtil.concat(fixedHeaders, headers));
        }

        @Override
        public ConnectionResult head(String url, String accept, String[] headers) throws ConnectionException {
            return baseConnection.head(url, accept, ArrayUtil.concat(fixedHeaders, headers));
        }

        @Override
        public ConnectionResult post(String url, String contentType, String[] headers, byte[] data) throws ConnectionException {
            return baseConnection.post(url, contentType, ArrayUtil.concat(fixedHeaders, headers), data);
        }

        @Override
        public ConnectionResult put(String url, String contentType, String[] headers, byte[] data) throws ConnectionException {
            return baseConnection.put(url, contentType, ArrayUtil.concat(fixedHeaders, headers), data);
        }

        @Override
        public ConnectionResult delete(String url, String[] headers) throws ConnectionException {
            return baseConnection.delete(url, ArrayUtil.concat(fixedHeaders, headers));
        }
    }
}
