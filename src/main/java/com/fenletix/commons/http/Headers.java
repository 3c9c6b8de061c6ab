/*
 * Header name constants; CONTENT_LENGTH is what DefaultConnection sets from the request body's
 * byte count.
 */
package com.fenletix.commons.http;

/**
 * HTTP header name constants.
 */
public class Headers
{
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String CONTENT_LENGTH = "Content-Length";

    public final static String ACCEPT = "Accept";
    public final static String ACCEPT_LANGUAGE = "Accept-Language";
}
