// Stand-in for Firebase's FirebaseInstanceId. The push token is made on the device and kept in
// the app's preferences until deleteInstanceId drops it, so the next token differs.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "firebase_instance_id";
    private static final String TOKEN = "token";
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES, 0);
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(EXECUTOR, new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() {
                synchronized (FirebaseInstanceId.this) {
                    String token = preferences().getString(TOKEN, null);
                    if (token == null) {
                        // The token is a random UUID made here without any network call, unlike
                        // Firebase, which obtains it from its servers.
                        token = UUID.randomUUID().toString().replace("-", "");
                        preferences().edit().putString(TOKEN, token).commit();
                    }
                    final String result = token;
                    return new InstanceIdResult() {
                        @Override
                        public String getToken() {
                            return result;
                        }
                    };
                }
            }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        preferences().edit().remove(TOKEN).commit();
    }
}
