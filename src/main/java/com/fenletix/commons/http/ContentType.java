/*
 * Constants for the Content-Type header name and the JSON media type.
 */
package com.fenletix.commons.http;

public class ContentType
{
    public final static String CONTENT_TYPE = "Content-Type";

    public static final String APPLICATION_JSON = "application/json";
}
