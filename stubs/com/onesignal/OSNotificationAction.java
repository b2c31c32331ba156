/* Stand-in for the OneSignal 3.x push SDK, whose aar needs Firebase and Play services that no registry here serves: see README. */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;
}
