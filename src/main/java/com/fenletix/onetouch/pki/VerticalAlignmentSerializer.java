/*
 * Writes a VerticalAlignment into JSON as a plain string taken from its toString, the form that
 * VerticalAlignment.parse reads back.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class VerticalAlignmentSerializer extends JsonSerializer<VerticalAlignment> {

	@Override
	public void serialize(VerticalAlignment verticalAlignment, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeString(verticalAlignment.toString());
	}
}
