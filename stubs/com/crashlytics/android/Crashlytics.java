// Stand-in for Crashlytics (it needs Fabric's servers): reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
