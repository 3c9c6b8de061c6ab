/*
 * Display style for form controls, found by id through AssignmentForm.getStyle and read from or
 * written to JSON. Both alignments default to CENTER, bold and italic default to FALSE, and size
 * defaults to MEDIUM. The colours and the id start as null.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.util.TrueFalse;

public class AssignmentFormStyle {
    public String id;
    public HorizontalAlignment text_alignment = HorizontalAlignment.CENTER;
    public TrueFalse text_bold = TrueFalse.FALSE;
    public TrueFalse text_italic = TrueFalse.FALSE;
    public FontSize text_size = FontSize.MEDIUM;
    public String text_color;
    public String background_color;
    public VerticalAlignment vertical_alignment = VerticalAlignment.CENTER;

    public static AssignmentFormStyle parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, AssignmentFormStyle.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }
}
