/*
 * Builds a client key by joining a fixed prefix, the version code, the current Unix seconds and
 * the device model with underscores.
 */
package com.calretor.domus3d360.cloudServices;

import android.os.Build;

public class ConnectionKey {
    int versionCode = 18;

    public String getEncryptKey() {
        return String.format("%s_%s_%s_%s", "DOMUS3D360", versionCode, Long.toString(System.currentTimeMillis() / 1000), Build.MODEL);

    }
}
