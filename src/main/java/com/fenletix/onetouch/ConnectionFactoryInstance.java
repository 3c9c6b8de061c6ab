/*
 * Process-wide holder for the connection factory and fixed header list used for server calls. get
 * wraps the current values in a new FixedHeadersConnectionFactory on each call, so set and
 * setFixedHeaders affect only factories obtained afterwards. reset restores the default factory
 * but leaves the fixed headers unchanged.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.DefaultConnectionFactory;
import com.fenletix.onetouch.http.FixedHeadersConnectionFactory;

public class ConnectionFactoryInstance {
    private static ConnectionFactory connectionFactory = new DefaultConnectionFactory();
    private static String[] fixedHeaders = new String[]{};

    public static FixedHeadersConnectionFactory get() {
        return new FixedHeadersConnectionFactory(connectionFactory, fixedHeaders);
    }

    public static void setFixedHeaders(String[] fixedHeaders) {
        ConnectionFactoryInstance.fixedHeaders = fixedHeaders;
    }

    public static void set(ConnectionFactory connectionFactory) {
        ConnectionFactoryInstance.connectionFactory = connectionFactory;
    }

    public static void reset() {
        connectionFactory = new DefaultConnectionFactory();
    }
};
