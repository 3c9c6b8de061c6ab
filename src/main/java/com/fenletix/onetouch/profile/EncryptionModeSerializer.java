/*
 * Writes an EncryptionMode into JSON as the string from its toString, the form that
 * EncryptionMode.parse reads back.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class EncryptionModeSerializer extends JsonSerializer<EncryptionMode> {

	@Override
    public void serialize(EncryptionMode encryptionMode, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeString(encryptionMode.toString());
    }
}
