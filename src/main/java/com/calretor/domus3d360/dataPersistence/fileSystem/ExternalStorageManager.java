/*
 * Answers the storage checks for app-specific external storage by reading the platform's external
 * storage state. A read-only mount counts as readable but not writable. The base folder is that
 * storage's files directory.
 */
package com.calretor.domus3d360.dataPersistence.fileSystem;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageManager extends AbstractFilesManager implements FilesManager {


    public enum StorageState{
        NOT_AVAILABLE,
        WRITEABLE,
        READ_ONLY;

    }

    private final Context context;

    public ExternalStorageManager(Context context){
        this.context=context;
    }

    public StorageState getExternalStorageState(){
        // Any state other than the two mounted ones, such as removed or unmounted, ends here as
        // NOT_AVAILABLE.
        StorageState state=StorageState.NOT_AVAILABLE;
        String extStorageState=Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)){
            return StorageState.WRITEABLE;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)){
            return StorageState.READ_ONLY;
        }
        return state;
    }

    @Override
    public boolean isStorageWritable() {
        return getExternalStorageState()==StorageState.WRITEABLE;
    }

    @Override
    public boolean isStorageReadable() {
        return getExternalStorageState()!=StorageState.NOT_AVAILABLE;
    }

    public File getFolder(){
        // A null type asks for the root of the app's external files directory rather than a typed
        // subfolder.
        return context.getExternalFilesDir(null);
    }



}
