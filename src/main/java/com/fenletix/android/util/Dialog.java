/*
 * Builds and shows modal alert dialogs that back presses and outside touches cannot dismiss, so
 * the user must press a button. The two shorter show overloads pass null listeners and no second
 * button to the full one. showError and showErrorAndFinish share a private builder with a fixed
 * "Error" title and an "Ok" button that can also finish the activity.
 */
package com.fenletix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class Dialog {

    /**
     * Callback run when its button is pressed; the dialog dismisses itself either way, so a null
     * listener just closes it.
     */
    public interface Listener {
        void buttonPressed();
    }

    public static void show(Context context, int style, String title, String message, String buttonText){
        show(context, style, title, message, buttonText, null);
    }

    public static void show(final Context context, final int style, final String title, final String message, final String buttonText, final Listener listener){
        show(context, style, title, message, buttonText, listener, null, null);
    }

    public static void show(final Context context, final int style, final String title, final String text,
                            final String buttonText, final Listener listener, final String rightButtonText, final Listener rightListener){

        AlertDialog.Builder builder;
        // The theme resource in style is applied only on Lollipop and later; older devices get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, style);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(title);
        // Not cancellable, so the dialog closes only through one of its buttons and their
        // callbacks always get the chance to run.
        builder.setCancelable(false);
        builder.setMessage(text);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null){
                    listener.buttonPressed();
                }
            }
        });

        // The second button is added only when its text is given, as a negative button; with a
        // null rightListener it still shows and simply closes the dialog.
        if (rightButtonText != null) {
            builder.setNegativeButton(rightButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (rightListener != null) {
                        rightListener.buttonPressed();
                    }
                }
            });
        }

        builder.show();
    }

    public static void showError(final Activity activity, final int style, final String errorMessage){
        showError(activity, style, errorMessage, false);
    }

    public static void showErrorAndFinish(final Activity activity, final int style, final String errorMessage){
        showError(activity, style, errorMessage, true);
    }

    private static void showError(final Activity activity, final int style, final String errorMessage, final boolean finish){

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, style);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle("Error");
        builder.setCancelable(false);

        builder.setMessage(errorMessage);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishing only after Ok lets the user read the message before the activity
                // closes.
                if (finish) {
                    activity.finish();
                }
            }
        });

        builder.show();
    }
}
