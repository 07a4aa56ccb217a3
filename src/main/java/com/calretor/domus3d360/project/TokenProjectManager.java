/*
 * Downloads a project identified by a pass string and records it as a token project. download
 * needs writable storage, asks RESTinterrogations for the project, stores the returned record, and
 * only then starts FileDownloaderToFile with the same pass. It returns false when storage is not
 * writable or no project comes back.
 */
package com.calretor.domus3d360.project;

import android.content.Context;
import android.util.Log;

import com.calretor.domus3d360.cloudServices.FileDownloaderToFile;
import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.Queries;

public class TokenProjectManager {

    private Context context;
    private Queries queries;
    private FilesHelper filesHelper;


    public TokenProjectManager(Context context) {
        this.context = context;
        // The new DBHelper is not kept; the static getQueries is read right after it is built.
        new DBHelper(context);
        queries = DBHelper.getQueries();
        filesHelper = new FilesHelper(context);
    }

    protected Queries getQueries() {
        return queries;
    }

    public boolean download(String pass) {
        if (!filesHelper.getManager().isStorageWritable()) {
            Log.e("REMOTE_LIST_MANAGER", "Can't write in storage");
            return false;
        }

        LocalProject localProject = RESTinterrogations.downloadTokenProject(pass);

        if (localProject == null) {
            return false;
        }

        getQueries().putTokenProject(localProject);
        new FileDownloaderToFile(localProject, filesHelper, context).download(pass);

        return true;
    }
}
