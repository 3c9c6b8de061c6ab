/*
 * One form control with its id, type, style, value and action, plus a checked flag held in a
 * private field with nojson_-prefixed accessors. The flag decides whether a button, radio or check
 * control joins the form string. toKeyValue turns the control into the pair added there.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.KeyValue;

public class AssignmentFormControl {
    public static final String TYPE_LABEL = "label";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_CHECK = "check";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PASSWORD = "password";
    public static final String TYPE_HTML = "html";

    public static final String ACTION_CONFIRM = "CONFIRM";
    public static final String ACTION_REJECT = "REJECT";

    public String id;
    public String type;
    public String style;
    public String value;
    public String action;

    private boolean checked = false;

    public boolean nojson_isChecked() {
        return checked;
    }

    public void nojson_setChecked(boolean checked) {
        this.checked = checked;
    }

    @JsonIgnore
    public boolean shouldBeIncludedInFormString() {
        // Buttons, radios and checks are included only when checked; every other type, including a
        // null type, is always included.
        if (TYPE_BUTTON.equals(this.type) || TYPE_RADIO.equals(this.type) || TYPE_CHECK.equals(this.type))
            return nojson_isChecked();
        else
            return true;
    }

    @JsonIgnore
    public KeyValue toKeyValue() {
        // Images are base64-decoded and html is taken as default-charset bytes, and both go
        // through KeyValue.createSha256Base64. Every other type uses its value as is.
        if (TYPE_IMAGE.equals(this.type))
            return KeyValue.createSha256Base64(id, Base64.decode(StringUtils.preventNull(value)));
        else if (TYPE_HTML.equals(this.type))
            return KeyValue.createSha256Base64(id, StringUtils.preventNull(value).getBytes());
        else
            return KeyValue.create(id, StringUtils.preventNull(value));
    }
}
