/*
 * Jackson serializer that writes a HorizontalAlignment as its lowercase string. LEFT becomes
 * "left", which parse reads back to LEFT.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class HorizontalAlignmentSerializer extends JsonSerializer<HorizontalAlignment>
{
    public void serialize(HorizontalAlignment horizontalAlignment, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        jgen.writeString(horizontalAlignment.toString());
    }

}
