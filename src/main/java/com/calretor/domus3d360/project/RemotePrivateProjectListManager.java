/*
 * Keeps the list of a session's private remote projects in the local database and downloads
 * projects on request. update fetches the list through the REST layer, stores each project not
 * already held locally, fetches that project's preview if its file is absent, and then returns the
 * stored list. downloadProject fetches one project's full description, stores it as a local
 * project and hands it to a file downloader. Both need writable storage, and both pass the session
 * id and hash to every remote call.
 */
package com.calretor.domus3d360.project;

import android.content.Context;
import android.util.Log;

import com.calretor.domus3d360.cloudServices.FileDownloaderToFile;
import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.FilesHelper;

import java.io.File;
import java.util.List;

public class RemotePrivateProjectListManager extends ProjectListManager<RemoteProject> {

    /**
     * A second FilesHelper built from the same context, separate from the one the base class
     * holds.
     */
    private FilesHelper filesHelper;
    private Context context;

    public RemotePrivateProjectListManager(Context c) {
        super(c);
        this.context = c;
        filesHelper = new FilesHelper(c);
    }

    @Override
    public List<RemoteProject> get() {
        return getQueries().getRemotePrivateProjects();
    }

    @Override
    public List<RemoteProject> get(String keyword, String order) {
        return getQueries().getRemotePrivateProjects(keyword, order);
    }

    public List<RemoteProject> update(String sessionId, String sessionHash){
        // Returns null before any network or database work when the storage can't be written.
        if(!filesHelper.getManager().isStorageWritable()) {
            Log.e("REMOTE_LIST_MANAGER", "Can't write in storage");
            return null;
        }
        List<LocalProject> localProjects = getQueries().getLocalProjects();
        List<RemoteProject> remoteProjects = RESTinterrogations.downloadPrivateProjectList(sessionId, sessionHash);
        // A null list from the service returns null before anything is stored, so callers can tell
        // a failed fetch from an empty one.
        if(remoteProjects == null) return null;
        for(RemoteProject rp : remoteProjects) {
            // Projects already stored locally are skipped entirely, preview included. They are
            // matched on id, keycode and variant id through equals, and the class check in equals
            // passes because both sides are LocalProject.
            if(localProjects!= null && localProjects.contains(new LocalProject(rp))) continue;
            getQueries().putRemotePrivateProject(rp);

            // download preview
            File previewFile = filesHelper.getManager().openFile(rp.getLocalPreview());
            // The preview is fetched only when its local file is absent. A LocalProject built from
            // rp is used because the downloader takes one.
            if(!previewFile.exists()){
                LocalProject projectLike = new LocalProject(rp);
                FileDownloaderToFile previewDownloader = new FileDownloaderToFile(projectLike, filesHelper, context);
                previewDownloader.downloadPrivatePreview(sessionId, sessionHash);
            }
        }
        // Returns the remote list read back from the database, not the list just downloaded.
        return get();
    }

    public boolean downloadProject(String sessionId, String sessionHash, Project project){
        if(!filesHelper.getManager().isStorageWritable()) {
            Log.e("REMOTE_LIST_MANAGER", "Can't write in storage");
            return false;
        }
        LocalProject p = RESTinterrogations.downloadPrivateProject(sessionId, sessionHash, project);
        if(p == null) return false;
        // The project is stored before its files are fetched. true is returned once the download
        // call returns without throwing.
        getQueries().putLocalProject(p);

        // actually download files
        FileDownloaderToFile fd = new FileDownloaderToFile(p, filesHelper, context);
        fd.download(sessionId, sessionHash);
        return true;
    }

    @Override
    public RemoteProject getOneById(String id) {
        return null;
    }
}
