/*
 * Relays the messaging library's callbacks unchanged: a new device token goes to notifyRegistered
 * and each received message goes to notifyReceivedPush. Nothing further happens unless an observer
 * is registered at that moment.
 */
package br.com.veldatro.universidaderodobens.com.core.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The messaging service the manifest declares: feeds PushNotificationController.
 */
public class PushNotificationService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
        PushNotificationController.notifyRegistered(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        PushNotificationController.notifyReceivedPush(message);
    }
}
