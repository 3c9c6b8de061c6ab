/*
 * Copies an Android location fix into public fields and turns them into JSON.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

/**
 * Where the device is, as sent in an assignment's location attribute.
 */
public class Location {
    public double latitude;
    public double longitude;
    public float accuracy;
    public long time;

    /**
     * Accuracy is in metres and time in milliseconds since the epoch, as Android reports them.
     */
    Location(android.location.Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
