package com.calretor.domus3d360.dataPersistence;

import android.content.Context;

import com.calretor.domus3d360.dataPersistence.fileSystem.ExternalStorageManager;
import com.calretor.domus3d360.dataPersistence.fileSystem.FilesManager;
import com.calretor.domus3d360.dataPersistence.fileSystem.InternalStorageManager;

/**
 * Chooses where the projects are stored: external storage while it is writable, else the app's
 * internal files folder.
 */
public class FilesHelper {
    private final Context context;

    public FilesHelper(Context context) {
        this.context = context;
    }

    public FilesManager getManager() {
        ExternalStorageManager external = new ExternalStorageManager(context);
        if (external.isStorageWritable()) {
            return external;
        }
        return new InternalStorageManager(context);
    }
}
