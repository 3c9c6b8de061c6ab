/*
 * Jackson serializer that writes a LaunchMode as its string value, so each constant written out
 * reads back through parse to the same constant.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class LaunchModeSerializer extends JsonSerializer<LaunchMode>
{
    public void serialize(LaunchMode launchMode, JsonGenerator jgen, SerializerProvider provider) throws IOException
    {
        jgen.writeString(launchMode.toString());
    }

}
