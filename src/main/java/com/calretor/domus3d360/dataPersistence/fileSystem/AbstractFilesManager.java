/*
 * Resolves relative names against the folder a subclass returns from getFolder() and creates
 * parent directories along the way. It opens input or output streams there, decodes images, or
 * deletes whole trees. The stream openers first ask the subclass's isStorageReadable or
 * isStorageWritable and throw FileNotFoundException when the answer is false.
 */
package com.calretor.domus3d360.dataPersistence.fileSystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public abstract class AbstractFilesManager implements FilesManager {


    @Override
    public File openFile(String name) {
        // A null or empty name gives null rather than resolving to the folder itself.
        if(name==null || name.isEmpty()){
            return null;
        }
        return openAbsFile(new File(getAbsoluteFolderPath(),name));
    }

    private File openAbsFile(File f){
        // Creates any missing parent directories so that an output stream on a nested name such as
        // a/b.jpg can create its file; the result of mkdirs is ignored.
        f.getParentFile().mkdirs();
        return f;
    }

    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        if(!isStorageReadable()){
            throw new FileNotFoundException("External folder is not readable");
        }
        try {
            return new FileInputStream(openFile(name));
        } catch (FileNotFoundException e) {
            // A missing file is only printed here, so the caller gets null back instead of the
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    public FileOutputStream openFileOutput(String name) throws FileNotFoundException {
        if(!isStorageWritable()){
            throw new FileNotFoundException("External folder is not writeable");
        }
        try {
            File f = openFile(name);
            return new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown after printing, so unlike openFileInput a failed open reaches the caller.
            throw e;
        }
    }

    public String getAbsoluteFolderPath(){
        return getFolder().getAbsolutePath();
    }

    public Bitmap readImage(String panoramaPath) throws FileNotFoundException {
        return BitmapFactory.decodeStream(openFileInput(panoramaPath));
    }

    public void deleteRecursive(String path){
        deleteRecursiveAbs(new File(getAbsoluteFolderPath(), path));
    }
    private void deleteRecursiveAbs(File fileOrDirectory) {
        // Children are removed first because File.delete fails on a directory that still has
        // entries.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursiveAbs(child);

        fileOrDirectory.delete();
    }
}
