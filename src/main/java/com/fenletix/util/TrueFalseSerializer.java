/*
 * Jackson serializer named in TrueFalse's annotation. It writes "true" or "false" as a JSON
 * string, not as a JSON boolean.
 */
package com.fenletix.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class TrueFalseSerializer extends JsonSerializer<TrueFalse> {

    @Override
    public void serialize(TrueFalse value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {

        jgen.writeString(value.toString());
    }
}
