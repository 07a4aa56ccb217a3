/*
 * Keeps the stored list of public projects in step with the server and downloads single public
 * projects for local use. update and downloadProject both need writable storage and return null or
 * false without it. update calls RESTinterrogations.downloadPublicProjectList before reading
 * getResponseList, stores each remote project that has no matching local project, and returns the
 * list read back through get(). downloadProject fetches one project's record, saves it as a local
 * project, then hands it to FileDownloaderToFile for its files.
 */
package com.calretor.domus3d360.project;

import android.content.Context;
import android.util.Log;

import com.calretor.domus3d360.cloudServices.FileDownloaderToFile;
import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.FilesHelper;

import java.util.List;

/**
 * Gestione della lista di progetti pubblici ricevuti dalla piattaforma DOMUS3D360
 */
public class RemotePublicProjectListManager extends ProjectListManager<RemoteProject> {

    private FilesHelper filesHelper;
    private Context context;

    public RemotePublicProjectListManager(Context context) {
        super(context);
        this.context = context;
        filesHelper = new FilesHelper(context);
    }

    @Override
    public List<RemoteProject> get() {
        return getQueries().getRemotePublicProjects();
    }

    @Override
    public RemoteProject getOneById(String id) {
        return null;
    }

    @Override
    public List<RemoteProject> get(String keyword, String order) {
        return getQueries().getRemotePublicProjects(keyword, order);
    }

    public List<RemoteProject> update() {
        if (!filesHelper.getManager().isStorageWritable()) {
            Log.e("REMOTE_LIST_MANAGER", "Can't write in storage");
            return null;
        }

        List<LocalProject> locals = getQueries().getLocalProjects();
        // Stays null when the list download reports failure, so the method returns null without
        // touching the database.
        List<RemoteProject> sp = null;

        if (RESTinterrogations.downloadPublicProjectList()) {
            sp = RESTinterrogations.getResponseList();
        }

        if (sp == null) {
            return null;
        }

        for (RemoteProject tmp : sp) {
            // A remote project is skipped when an equal LocalProject built from it is already
            // stored; a null local list lets every project through.
            if (locals == null || !locals.contains(new LocalProject(tmp))) {
                getQueries().putRemoteProject(tmp);
            }
        }

        return get();
    }

    public boolean downloadProject(Project project) {
        if (!filesHelper.getManager().isStorageWritable()) {
            Log.e("REMOTE_LIST_MANAGER", "Can't write in storage");
            return false;
        }

        LocalProject localProject = RESTinterrogations.downloadPublicProject(project);

        if (localProject == null) {
            return false;
        }

        getQueries().putLocalProject(localProject);

        new FileDownloaderToFile(localProject, filesHelper, context).download();

        return true;
    }
}
