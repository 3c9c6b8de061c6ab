/*
 * Wraps one shared Jackson ObjectMapper. parse turns JSON bytes into an instance of the given
 * class, and toJson writes any object as a string. Both rethrow every failure as
 * JsonParserException, keeping the cause and its message.
 */
package com.fenletix.commons.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads and writes JSON with Jackson; unknown properties are skipped, errors become
 * JsonParserException.
 */
public class JsonParser
{
    /**
     * Built once and shared by every instance; with FAIL_ON_UNKNOWN_PROPERTIES off, JSON with
     * extra fields still parses.
     */
    private static final ObjectMapper mapper = new ObjectMapper().configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );

    public <T> T parse( byte[] json, Class<T> type ) throws JsonParserException
    {
        try
        {
            return mapper.readValue( json, type );
        }
        catch ( Exception ex )
        {
            throw new JsonParserException( "Unable to parse " + type.getSimpleName() + ": " + ex.getMessage(), ex );
        }
    }

    public String toJson( Object o ) throws JsonParserException
    {
        try
        {
            return mapper.writeValueAsString( o );
        }
        catch ( Exception ex )
        {
            throw new JsonParserException( "Unable to write JSON: " + ex.getMessage(), ex );
        }
    }
}
