/*
 * Writes an AllowFingerprintScanner into JSON as the string from its toString, which
 * AllowFingerprintScanner.parse maps back to the same instance.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class AllowFingerprintScannerSerializer extends JsonSerializer<AllowFingerprintScanner> {

	@Override
	public void serialize(AllowFingerprintScanner allowFingerprintScanner, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeString(allowFingerprintScanner.toString());
	}
}
