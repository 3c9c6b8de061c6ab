/*
 * Models an action the device is told to perform, read from and written to JSON through
 * JsonParser. An action counts as supported only when its type equals "open" ignoring case. It
 * needs authentication only when the authentication field, trimmed, equals "JWT" ignoring case.
 * These derived checks carry @JsonIgnore, so Jackson does not treat them as JSON properties.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;

/**
 * This class defines the JSON Action format, describing an action the device must perform.
 */
public class Action {
    public static final String TYPE_OPEN = "open";
    private static final String AUTHENTICATION_JWT = "JWT";

    /**
     * Empty-string defaults mean a freshly constructed Action has no null fields.
     */
    public String type = "";
    public String url = "";
    public String android_application_id = "";

    public String title = "";
    public String text = "";
    public String icon = "";
    public String authentication = "";

    public static Action parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, Action.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @JsonIgnore
    public boolean isSupportedAction() {
        return isTypeOpen();
    }

    @JsonIgnore
    public boolean requiresAuthentication() {
        return hasAuthenticationTypeJWT();
    }

    @JsonIgnore
    public boolean hasAuthenticationTypeJWT() {
        // The null check must come first, because trim() on a null field would throw. Surrounding
        // spaces are ignored, so " jwt " counts as JWT.
        return authentication != null && StringUtils.equalsIgnoreCase(AUTHENTICATION_JWT, authentication.trim());
    }

    @JsonIgnore
    public boolean isTypeOpen() {
        return StringUtils.equalsIgnoreCase(TYPE_OPEN, type);
    }

    @Override
    public String toString() {
        return type + "," + title + "," + text + "," + url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof Action))
            return false;

        Action that = (Action) obj;
        // Equality compares type, title, text, icon, url and authentication with
        // StringUtils.equals.
        return StringUtils.equals(this.type, that.type) &&
                StringUtils.equals(this.title, that.title) &&
                StringUtils.equals(this.text, that.text) &&
                StringUtils.equals(this.icon, that.icon) &&
                StringUtils.equals(this.url, that.url) &&
                StringUtils.equals(this.authentication, that.authentication);
    }
}
