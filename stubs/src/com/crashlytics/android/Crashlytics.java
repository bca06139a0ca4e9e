package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics: the crash-report kit that the app hands to Fabric. It reports
 * nothing.
 */
public class Crashlytics extends Kit<Void> {

    public Crashlytics() {
    }
}
