/*
 * Jackson deserializer that rebuilds an OATHToken from a JSON string holding its spec, the inverse
 * of OATHTokenSerializer.
 */
package com.fenletix.commons.oath;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

class OATHTokenDeserializer extends JsonDeserializer<OATHToken>
{
    @Override
    public OATHToken deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException, JsonProcessingException
    {
        // A JSON null gives null here, which OATHToken.parse rejects with IllegalArgumentException
        // rather than a Jackson exception.
        String s = jp.getValueAsString();
        return OATHToken.parse( s );
    }
}
