/*
 * Writes a LockType into JSON as the string from its toString, which LockType.parse maps back to
 * PIN or PASSWORD.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class LockTypeSerializer extends JsonSerializer<LockType> {

    @Override
    public void serialize(LockType lockType, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeString(lockType.toString());
    }
}
