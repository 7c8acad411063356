/*
 * Stand-in for the Fabric SDK entry point, which no package registry here serves.
 * with() starts no kit: crash reporting is a service this project does not rebuild.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
    }
}
