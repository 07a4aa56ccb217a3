package com.calretor.domus3d360.dataPersistence.fileSystem;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A storage root; every name is relative to getFolder.
 */
public interface FilesManager {
    File getFolder();

    boolean isStorageReadable();

    boolean isStorageWritable();

    File openFile(String name);

    FileInputStream openFileInput(String name) throws FileNotFoundException;

    FileOutputStream openFileOutput(String name) throws FileNotFoundException;

    String getAbsoluteFolderPath();

    Bitmap readImage(String path) throws FileNotFoundException;

    void deleteRecursive(String path);
}
