// Stand-in for Play services' SettingsClient (Play services are not available here): the app only obtains one and calls
// nothing on it.
package com.google.android.gms.location;

public class SettingsClient {

    SettingsClient() {
    }
}
