package com.ellavio.nemt_care.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives dispatch's push messages and leaves each text in the session store under "gcmmsg",
 * '^' between messages, where the home page's poll picks them up as admin messages.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        // Data messages without a "message" entry are ignored.
        if (message == null) {
            return;
        }
        UserSessionManager sessionManager = new UserSessionManager();
        String waiting = sessionManager.getmsg(this, "gcmmsg");
        // The first waiting message is stored alone, and later ones are joined with '^'. With "A"
        // waiting and "B" arriving, the store holds "A^B".
        sessionManager.setmsg(this, "gcmmsg", waiting.isEmpty() ? message : waiting + "^" + message);
    }
}
