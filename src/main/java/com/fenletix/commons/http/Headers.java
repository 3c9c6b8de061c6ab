package com.fenletix.commons.http;

/**
 * HTTP header name constants; CONTENT_LENGHT is the Content-Length header.
 */
public class Headers
{
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String CONTENT_LENGHT = "Content-Length";

    public final static String ACCEPT = "Accept";
    public final static String ACCEPT_LANGUAGE = "Accept-Language";
}
