/*
 * Jackson serializer that writes any OATHToken as one JSON string from its toString. For HOTP that
 * is the same spec form parse accepts.
 */
package com.fenletix.commons.oath;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class OATHTokenSerializer extends JsonSerializer<OATHToken>
{
    @Override
    public void serialize( OATHToken value, JsonGenerator jgen, SerializerProvider provider ) throws IOException
    {
        jgen.writeString( value.toString() );
    }
}
