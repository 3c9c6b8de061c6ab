/*
 * Jackson serializer named in TrueFalseOptional's annotation. It writes the value's toString text,
 * "true", "false" or "optional", as a JSON string.
 */
package com.fenletix.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class TrueFalseOptionalSerializer extends JsonSerializer<TrueFalseOptional> {
    @Override
    public void serialize(TrueFalseOptional value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        jgen.writeString(value.toString());
    }
}
