/*
 * Fans out token and push events from the messaging service to listeners: screens register a
 * PushNotificationCallback, and PushNotificationService calls the package-only notify methods.
 * Those methods call each registered observer in registration order, on the caller's thread. The
 * observer list is static, so a registration lasts until it is unregistered, whatever happens to
 * the object that made it.
 */
package br.com.veldatro.universidaderodobens.com.core.pushnotification;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messaging service's new tokens and received pushes to every registered observer.
 */
public class PushNotificationController
{
    public interface PushNotificationCallback
    {
        void onRegistered(String regId);
        void onReceivedPush(RemoteMessage message);
    }

    /**
     * A copy-on-write list lets an observer unregister itself inside a callback, because the loop
     * keeps iterating the snapshot taken when it began.
     */
    private static List<PushNotificationCallback> observers = new CopyOnWriteArrayList<PushNotificationCallback>();

    public static void registerPushObserver(PushNotificationCallback observer)
    {
        // The contains check keeps an observer from being registered twice, so each event reaches
        // it once.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public static void unregisterPushObserver(PushNotificationCallback observer)
    {
        observers.remove(observer);
    }

    static void notifyRegistered(String regId)
    {
        for (PushNotificationCallback observer : observers) observer.onRegistered(regId);
    }

    static void notifyReceivedPush(RemoteMessage message)
    {
        for (PushNotificationCallback observer : observers) observer.onReceivedPush(message);
    }
}
