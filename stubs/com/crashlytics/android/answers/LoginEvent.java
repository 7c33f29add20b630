// Stand-in for Crashlytics Answers' LoginEvent (it needs Fabric's servers): a login event that is never sent.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent() {
    }

    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
