/*
 * Lists, looks up and deletes locally stored projects by handing each request to the shared
 * database queries. Deletion also goes to the file manager. getOneById turns any exception from
 * the lookup into null.
 */
package com.calretor.domus3d360.project;

import android.content.Context;

import java.util.List;

public class LocalProjectListManager extends ProjectListManager<LocalProject> {
    public LocalProjectListManager(Context context) {
        super(context);
    }

    @Override
    public List<LocalProject> get() {
        return getQueries().getLocalProjects();
    }

    @Override
    public List<LocalProject> get(String keyword, String order) {
        return getQueries().getLocalProjects(keyword, order);
    }

    @Override
    public LocalProject getOneById(String id) {
        // Any exception thrown by the query yields null, so callers see a failed lookup and an
        // absent project the same way.
        try {
            return getQueries().getOneLocalProjectById(id);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean removeProject(LocalProject p) {
        // The database row is removed before the folder. The method returns true whatever either
        // call does.
        getQueries().deleteLocalProject(p);
        // deleteRecursive takes the path relative to the storage folder
        getFilesManager().deleteRecursive(p.getFolder().getPath());
        return true;
    }

}
