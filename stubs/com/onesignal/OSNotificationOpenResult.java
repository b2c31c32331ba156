/* Stand-in for the OneSignal 3.x push SDK, whose aar needs Firebase and Play services that no registry here serves: see README. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
