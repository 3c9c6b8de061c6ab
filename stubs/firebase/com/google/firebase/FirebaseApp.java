// Stand-in for Firebase's FirebaseApp (Google's push service client is not served here).
// It keeps the application context and the options read from the app's resources.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            int id = app.getResources().getIdentifier("gcm_defaultSenderId", "string", app.getPackageName());
            // Reads only the sender id, unlike Firebase, which reads its other options too.
            instance = new FirebaseApp(app, new FirebaseOptions(id == 0 ? null : app.getString(id)));
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
