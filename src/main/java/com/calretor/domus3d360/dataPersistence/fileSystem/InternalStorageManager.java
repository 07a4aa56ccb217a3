/*
 * Points the shared file operations at the app's private internal files directory and reports it
 * as always readable and writable, so the storage checks in AbstractFilesManager never throw here.
 */
package com.calretor.domus3d360.dataPersistence.fileSystem;

import android.content.Context;

import java.io.File;

public class InternalStorageManager extends AbstractFilesManager implements FilesManager{


    private final Context context;

    public InternalStorageManager(Context context){
        this.context=context;
    }

    @Override
    public File getFolder() {
        return context.getFilesDir();
    }

    @Override
    public boolean isStorageReadable() {
        return true;
    }

    @Override
    public boolean isStorageWritable() {
        return true;
    }
}
