/*
 * Checks whether the app holds coarse or fine location; either alone is enough, as the tests show
 * by granting only coarse or only fine.
 */
package com.zalbevia.picoio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {

    /**
     * LE scans report results only to an app that holds a location permission, coarse or fine.
     */
    public static boolean hasLocationPermission(final Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
