package com.fenletix.commons.http;

/**
 * Http connection factory
 */

public interface ConnectionFactory
{
    /**
     * Each call may return a new connection object.
     */
    Connection getConnection();
}
