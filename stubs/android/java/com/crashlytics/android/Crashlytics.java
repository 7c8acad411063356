/*
 * Stand-in for the Crashlytics crash-report kit, which no package registry here serves.
 * It reports nothing: the app's calls compile and run, and no data leaves the device.
 */
package com.crashlytics.android;

public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
