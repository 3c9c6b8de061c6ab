/*
 * Jackson serializer that writes a FontSize as a plain JSON string, using its toString, rather
 * than as a JSON object.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class FontSizeSerializer extends JsonSerializer<FontSize>
{
    public void serialize(FontSize fontSize, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        jgen.writeString(fontSize.toString());
    }

}
