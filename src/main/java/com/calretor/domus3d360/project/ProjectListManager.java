/*
 * Base class for the project list managers. The constructor creates a DBHelper and then reads the
 * shared Queries object from DBHelper's static accessor, and it also builds a FilesHelper for file
 * access. Subclasses supply listing, keyword search with ordering, and lookup of a single project
 * by id.
 */
package com.calretor.domus3d360.project;

import android.content.Context;

import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.dataPersistence.fileSystem.FilesManager;
import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.Queries;

import java.util.List;

public abstract class ProjectListManager<P extends Project> {
    private FilesHelper filesHelper;
    private Queries queries;

    public ProjectListManager(Context c) {
        // Constructed before the static getQueries call and not kept afterwards.
        new DBHelper(c);
        queries = DBHelper.getQueries();
        filesHelper = new FilesHelper(c);
    }

    protected Queries getQueries(){
        return queries;
    }

    protected FilesManager getFilesManager(){
        // Asks the helper for its manager on each call instead of storing it.
        return filesHelper.getManager();
    }

    public abstract List<P> get();

    public abstract List<P> get(String keyword, String order);

    public abstract P getOneById(String id);
}
