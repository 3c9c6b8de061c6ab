/*
 * Wraps the system clipboard service for plain text: setText replaces the primary clip with one
 * text item, and getText reads back the first item of whatever clip is present, converted to text.
 */
package com.fenletix.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

    private final Context context;

    public Clipboard(Context context)
    {
        this.context = context;
    }

    public void setText(String text){
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
        }
    }

    public String getText(){
        String returnText = "";
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData primaryClip = cm.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                // Only item 0 is read; coerceToText turns a URI or intent item into text, and
                // appending it to the empty string yields a String.
                returnText += primaryClip.getItemAt(0).coerceToText(context);
            }
        }
        return returnText;
    }
}
