/*
 * Registers the device with Firebase for push messages and removes that registration. register
 * blocks the calling thread. GetTokenFromFirebase asks Firebase Instance ID for its result, the
 * completion listener stores the token and the GCM sender id and then sets a flag, and
 * waitForToken checks that flag every 250 ms for up to 20 s. If the call fails or no answer comes
 * in time, the returned PushNotificationData holds empty strings. deregister deletes the instance
 * id and wraps any failure in a RuntimeException.
 */
package com.fenletix.pushnotification;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pushnotification.PushNotificationData;
import com.fenletix.onetouch.pushnotification.PushNotificationHandler;

public class FirebasePushNotificationHandler implements PushNotificationHandler {

    @Override
    public PushNotificationData register() {
        return new GetTokenFromFirebase().start();
    }

    @Override
    public void deregister() {
        try{
            FirebaseInstanceId.getInstance().deleteInstanceId();
        }catch(Exception e){
            throw new RuntimeException("Unable to deregister firebase token", e);
        }
    }

    private static class GetTokenFromFirebase {
        /**
         * 20000 ms, i.e. 20 s, checked in 250 ms steps, so at most about 80 polls.
         */
        private static final long TIMEOUT = 20000l;
        /**
         * Written on the listener thread and read by the polling thread, so volatile.
         */
        private volatile boolean receivedResponse = false;
        /**
         * Empty defaults are what start returns when the task fails, gives a null result, or does
         * not finish before the timeout.
         */
        private volatile String id = "";
        private volatile String token = "";

        public PushNotificationData start() {
            try {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                   @Override
                   public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            token = StringUtils.preventNull(task.getResult().getToken());
                            id = StringUtils.preventNull(FirebaseApp.getInstance().getOptions().getGcmSenderId());
                        }
                      }else{
                            System.out.println("getInstanceId failed");
                      }
                      // Set on failure too, so a failed task ends the wait at once rather than
                      // after the full timeout.
                      receivedResponse = true;
                   }
                });

                waitForToken();
            } catch (Exception e) {
                throw new RuntimeException("Unable to register firebase token", e);
            }

            System.out.println("PUSH DATA - id:" + id);

            return new PushNotificationData(id, token);
        }

        // Polls until the completion listener has answered or the timeout has passed.
        private void waitForToken() {
            long start = System.currentTimeMillis();
            long end = start + TIMEOUT;

            // When the deadline passes the method returns normally, so start goes on with whatever
            // values the fields hold.
            while (System.currentTimeMillis() < end) {
                if (receivedResponse)
                    return;

                Time.sleep(250l);
            }
        }
    }
}
