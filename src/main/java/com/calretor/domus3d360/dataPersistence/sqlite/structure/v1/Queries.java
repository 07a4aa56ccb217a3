/*
 * Stores and looks up project rows and their attachment rows through the SQLiteOpenHelper given to
 * the constructor. Each project row carries a downloaded flag and a private flag: remote listings
 * read rows not yet downloaded, split into public (private 0) and private (private 1), and local
 * listings read downloaded rows. Rows are matched on keycode, project id and variant id together.
 * Marking a project local sets downloaded to 1 and saves its attachments, while deleting it only
 * resets the flag. A keyword becomes a LIKE filter and a settings order becomes an ORDER BY
 * clause, the same way in both listings.
 */
package com.calretor.domus3d360.dataPersistence.sqlite.structure.v1;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calretor.domus3d360.dataPersistence.SettingsPreferences;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.Project;
import com.calretor.domus3d360.project.ProjectAttachment;
import com.calretor.domus3d360.project.RemoteProject;

import java.util.ArrayList;
import java.util.List;

public class Queries implements com.calretor.domus3d360.dataPersistence.sqlite.structure.Queries {
    private SQLiteOpenHelper database;
    private static final String FALSE="0";
    private static final String TRUE="1";
    /**
     * TOKEN is a third value for the private column; neither remote listing, which filters on
     * private 0 or 1, returns such rows.
     */
    private static final String TOKEN="2";
    private static final String DESC=" DESC ";
    private static final String ASC=" ASC ";
    private static final String AND=" AND ";

    public Queries(SQLiteOpenHelper database){
        this.database=database;
    }

    @Override
    public List<LocalProject> getLocalProjects(String keyword, String order) {
        String[] columns={"*"};
        // Local listings are the rows whose downloaded flag is 1.
        String where=TProject.C_DOWNLOADED+"="+TRUE;
        String[] selectionArgs=null;
        // The keyword is wrapped in % so LIKE matches it anywhere in the text, and it is bound
        // three times, once per placeholder, rather than spliced into the SQL.
        if(keyword!=null && !keyword.isEmpty()){
            where+=AND+"("+
                    TProject.C_DESCRIPTION+" LIKE ? OR "+
                    TProject.C_COMPANY_NAME+" LIKE ? OR "+
                    TProject.C_CUSTOMER_NAME+" LIKE ? )";
            selectionArgs=new String[]{
                    "%"+keyword+"%",
                    "%"+keyword+"%",
                    "%"+keyword+"%"
            };
        }
        if(order!=null && !order.isEmpty()){
            // order must be the name of a SettingsPreferences.Order constant or valueOf throws
            // IllegalArgumentException; for example DATE becomes the project date column followed
            // by DESC.
            SettingsPreferences.Order orderEnum = SettingsPreferences.Order.valueOf(order);

            switch (orderEnum) {
                case DATE:
                    order=TProject.C_PROJECT_DATE+DESC;
                    break;
                case POPULAR:
                    order=TProject.C_N_DOWNLOAD+DESC;
                    break;
                case RECENT:
                    order=TProject.C_MODIFICATION_DATE+DESC;
                    break;
                default:
                    break;
            }
        }
        // getProjects returns null instead of an empty list when nothing matches, and that null is
        // passed on to the caller.
        List<RemoteProject> p = getProjects(columns, where, selectionArgs, order);
        if(p == null) return null;
        List<LocalProject> lp = new ArrayList<>(p.size());
        for (RemoteProject rp : p){
            LocalProject l = new LocalProject(rp);
            // Attachments are loaded with a separate query per project, keyed by that project's
            // keycode, project id and variant id.
            l.addAttachment(getAttachments(l));
            lp.add(l);
        }
        return lp;
    }

    @Override
    public List<LocalProject> getLocalProjects() {
        return getLocalProjects(null, null);
    }

    /**
     * Marks an existing row as downloaded and then saves the attachments. The row must already
     * exist, for instance from putRemoteProject, because update inserts nothing. The method
     * returns 0 whether it succeeds or catches an exception.
     */
    @Override
    public long putLocalProject(LocalProject project) {
        Log.d("yes_download","inserisco il progetto in sql");
        long result = 0;
        String where= TProject.C_KEYCODE+"=? AND "+
                TProject.C_PROJECT_ID+"=? AND "+
                TProject.C_PROJECT_VARIANT_ID+"=?";
        // Bound in the same order as the placeholders above: keycode, project id, variant id.
        String[] whereArgs={
                String.valueOf(project.getKeycode()),
                String.valueOf(project.getProject_id()),
                String.valueOf(project.getProjectVariantId())
        };
        try {

            SQLiteDatabase db=database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TProject.C_DOWNLOADED,TRUE);
            db.update(TProject.TABLE_NAME,values,where,whereArgs);
            Log.d("yes_download",project.toString());
            // Attachments are saved even when the update matched no row.
            putProjectAttachments(project);

        }catch (Exception e)
        {   Log.d("yes_download",e.getMessage());
            return  result;
        }
        return result;

    }

    /**
     * Matches on project id alone, so a row is found whatever its downloaded or private flag,
     * keycode or variant.
     */
    @Override
    public LocalProject getOneLocalProjectById(String id) throws Exception {
        String[] columns={"*"};
        String where=
                TProject.C_PROJECT_ID+" = ?";

        String[] selectionArgs={
                id
        };
        List<RemoteProject> pl = getProjects(columns, where, selectionArgs, TProject.C_PROJECT_ID+" DESC");
        // getProjects returns null when no row matches
        if (pl == null || pl.size() == 0) return null;
        // Several rows sharing the id, for example different variants, are reported as an
        // exception rather than one being picked.
        if(pl.size()!= 1)
            throw new Exception(String.format("db return multiple records for " +
                    "project id: %s", id));
        LocalProject lp = new LocalProject(pl.get(0));
        lp.addAttachment(getAttachments(lp));
        return lp;
    }

    /**
     * Shared by the public and private remote getters. Only rows with downloaded 0 are read, and
     * priv selects private 1 over private 0, so token rows with private 2 never appear. Keyword
     * and order are handled as in getLocalProjects.
     */
    private List<RemoteProject> getRemoteProjects(boolean priv,String keyword, String order) {
        String[] columns={"*"};
        String research= keyword;
        String where=priv? " downloaded IS 0 AND  private IS 1" : " downloaded IS 0 AND  private IS 0";
        String [] selectionArgs=null;
        if(research!=null && !research.isEmpty()){
            where+=" AND ( description LIKE ? OR company_name LIKE ? OR customer_name LIKE ? )";
            selectionArgs=new String[]{
                    "%"+research+"%",
                    "%"+research+"%",
                    "%"+research+"%"
            };
        }
        if(order!=null && !order.isEmpty()){
            SettingsPreferences.Order orderEnum = SettingsPreferences.Order.valueOf(order);

            switch (orderEnum) {
                case DATE:
                    order=TProject.C_PROJECT_DATE+DESC;
                    break;
                case POPULAR:
                    order=TProject.C_N_DOWNLOAD+DESC;
                    break;
                case RECENT:
                    order=TProject.C_MODIFICATION_DATE+DESC;
                    break;
                default:
                    break;
            }
        }
        return getProjects(columns, where, selectionArgs, order);
    }

    @Override
    public List<RemoteProject> getRemotePublicProjects(String keyword, String order) {
        return getRemoteProjects(false, keyword, order);
    }

    @Override
    public List<RemoteProject> getRemotePrivateProjects(String keyword, String order) {
        return getRemoteProjects(true, keyword, order);
    }

    /**
     * Runs one query on the project table and builds a RemoteProject per row; a null or empty
     * cursor is closed and turned into null instead of an empty list.
     */
    private List<RemoteProject> getProjects (String[] columns, String where,String[] selectionArgs, String order){
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor=db.query(TProject.TABLE_NAME,columns,where,selectionArgs,null,null,order);

        if(cursor==null || (!cursor.moveToFirst())){
            if(cursor!=null) cursor.close();
            return null;
        }

        List<RemoteProject> remoteProjectList=new ArrayList<>(cursor.getCount());
        for(int i=0;i<cursor.getCount();i++){
            // Column constants are trimmed before getColumnIndex, since a name declared with a
            // leading space, as the TAttachment constants are, would not match the cursor's column
            // name.
            remoteProjectList.add(
                    new RemoteProject(
                            cursor.getString(cursor.getColumnIndex(TProject.C_PROJECT_ID.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_KEYCODE.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_PROJECT_VARIANT_ID.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_COMPANY_ID.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_COMPANY_NAME.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_COMPANY_LOGO.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_CUSTOMER_NAME.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_DESCRIPTION.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_PROJECT_DATE.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_MODIFICATION_DATE.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_PROJECT_SIZE.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_PROJECT_TYPE.trim())),
                            cursor.getLong(cursor.getColumnIndex(TProject.C_PROJECT_UPDATED.trim())),
                            cursor.getInt(cursor.getColumnIndex(TProject.C_DEFAULT_NAVIGATION_QUALITY.trim())),
                            cursor.getInt(cursor.getColumnIndex(TProject.C_RATINGS.trim())),
                            cursor.getInt(cursor.getColumnIndex(TProject.C_N_DOWNLOAD.trim())),
                            cursor.getString(cursor.getColumnIndex(TProject.C_PREVIEW.trim()))
                    )
            );
            cursor.moveToNext();
        }
        cursor.close();
        return remoteProjectList;
    }

    @Override
    public List<RemoteProject> getRemotePublicProjects() {
        return getRemotePublicProjects(null, null);
    }

    @Override
    public List<RemoteProject> getRemotePrivateProjects() {
        return getRemotePrivateProjects(null, null);
    }



    /**
     * Writes a public remote row with downloaded 0. CONFLICT_REPLACE deletes any row clashing on a
     * key and inserts this one, so saving again a project that was marked downloaded resets it to
     * not downloaded. Returns the new row id, or -1 when the insert fails.
     */
    @Override
    public long putRemoteProject(RemoteProject remoteProject) {
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(TProject.C_PRIVATE,FALSE);
        values.put(TProject.C_PROJECT_ID,remoteProject.getProject_id());
        values.put(TProject.C_KEYCODE,remoteProject.getKeycode());
        values.put(TProject.C_PROJECT_VARIANT_ID,remoteProject.getProjectVariantId());
        values.put(TProject.C_COMPANY_ID,remoteProject.getCompanyId());
        values.put(TProject.C_COMPANY_NAME,remoteProject.getCompanyName());
        values.put(TProject.C_COMPANY_LOGO,remoteProject.getCompanyLogo());
        values.put(TProject.C_CUSTOMER_NAME,remoteProject.getCustomerName());
        values.put(TProject.C_DESCRIPTION,remoteProject.getDescription());
        values.put(TProject.C_PROJECT_DATE,remoteProject.getProjectDate());
        values.put(TProject.C_MODIFICATION_DATE,remoteProject.getModificationDate());
        values.put(TProject.C_PROJECT_SIZE,remoteProject.getProjectSize());
        values.put(TProject.C_PROJECT_TYPE,remoteProject.getProjectType());
        values.put(TProject.C_PROJECT_UPDATED,remoteProject.getProjectUpdated());
        values.put(TProject.C_DEFAULT_NAVIGATION_QUALITY,remoteProject.getDefaultNavigationQuality());
        values.put(TProject.C_RATINGS,remoteProject.getRating());
        values.put(TProject.C_N_DOWNLOAD,remoteProject.getnDownloads());
        values.put(TProject.C_PREVIEW,remoteProject.getPreview());
        values.put(TProject.C_DOWNLOADED,FALSE);
        long result = db.insertWithOnConflict(TProject.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // This closes the helper's shared connection; the next getWritableDatabase or
        // getReadableDatabase call reopens it.
        db.close();
        return result;

    }

    /**
     * Same as putRemoteProject except that private is set to 1, which places the row in the
     * private remote listing.
     */
    @Override
    public long putRemotePrivateProject(RemoteProject remoteProject) {
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(TProject.C_PRIVATE,TRUE);
        values.put(TProject.C_PROJECT_ID,remoteProject.getProject_id());
        values.put(TProject.C_KEYCODE,remoteProject.getKeycode());
        values.put(TProject.C_PROJECT_VARIANT_ID,remoteProject.getProjectVariantId());
        values.put(TProject.C_COMPANY_ID,remoteProject.getCompanyId());
        values.put(TProject.C_COMPANY_NAME,remoteProject.getCompanyName());
        values.put(TProject.C_COMPANY_LOGO,remoteProject.getCompanyLogo());
        values.put(TProject.C_CUSTOMER_NAME,remoteProject.getCustomerName());
        values.put(TProject.C_DESCRIPTION,remoteProject.getDescription());
        values.put(TProject.C_PROJECT_DATE,remoteProject.getProjectDate());
        values.put(TProject.C_MODIFICATION_DATE,remoteProject.getModificationDate());
        values.put(TProject.C_PROJECT_SIZE,remoteProject.getProjectSize());
        values.put(TProject.C_PROJECT_TYPE,remoteProject.getProjectType());
        values.put(TProject.C_PROJECT_UPDATED,remoteProject.getProjectUpdated());
        values.put(TProject.C_DEFAULT_NAVIGATION_QUALITY,remoteProject.getDefaultNavigationQuality());
        values.put(TProject.C_RATINGS,remoteProject.getRating());
        values.put(TProject.C_N_DOWNLOAD,remoteProject.getnDownloads());
        values.put(TProject.C_PREVIEW,remoteProject.getPreview());
        values.put(TProject.C_DOWNLOADED,FALSE);
        long result = db.insertWithOnConflict(TProject.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return result;

    }

    /**
     * Removes a project from the local listing by setting downloaded back to 0. The row, its
     * attachment rows and any files stay, and 0 is returned every time.
     */
    @Override
    public long deleteLocalProject(Project p) {
        String where= TProject.C_KEYCODE+"=? AND "+
                TProject.C_PROJECT_ID+"=? AND "+
                TProject.C_PROJECT_VARIANT_ID+"=?";
        String[] whereArgs={
                String.valueOf(p.getKeycode()),
                String.valueOf(p.getProject_id()),
                String.valueOf(p.getProjectVariantId())
        };
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TProject.C_DOWNLOADED,FALSE);
        db.update(TProject.TABLE_NAME, values, where, whereArgs);
        return 0;
    }

    /**
     * Inserts one attachment row per attachment, copying the owner's project id, keycode and
     * variant id into each. CONFLICT_REPLACE works on the attachment key (project id, keycode,
     * name, variant, type), so an attachment saved again overwrites its old row. Any exception is
     * logged and swallowed, and 0 is returned.
     */
    private long putProjectAttachments(LocalProject project){
        try {


            SQLiteDatabase db = database.getWritableDatabase();
            for (ProjectAttachment pa : project.getAttachments()) {
                ContentValues values = new ContentValues();
                values.put(TAttachment.C_PROJECT_ID, project.getProject_id());
                values.put(TAttachment.C_KEYCODE, project.getKeycode());
                values.put(TAttachment.C_PROJECT_VARIANT_ID, project.getProjectVariantId());
                values.put(TAttachment.C_TYPE, pa.getType());
                values.put(TAttachment.C_N_PROJECT, pa.getProjectNumber());
                values.put(TAttachment.C_NAME, pa.getName());
                values.put(TAttachment.C_VARIANCE, pa.getVariant());
                values.put(TAttachment.C_DESCRIPTION, pa.getDescription());
                values.put(TAttachment.C_EDIT_DATE, pa.getModificationDate());
                values.put(TAttachment.C_FILE_PATH_1, pa.getFilePath1());
                values.put(TAttachment.C_FILE_PATH_2, pa.getFilePath2());
                db.insertWithOnConflict(TAttachment.get().getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.close();
        }catch (Exception e){
            Log.d("yes_download","bug in put projectattachments");
        }

        return 0;
    }

    /**
     * Loads the attachment rows of one project by its three-part key. Returns null when there are
     * none, otherwise the rows in whatever order the query yields, since no ORDER BY is given.
     */
    private List<ProjectAttachment> getAttachments(LocalProject p){
        String[] columns={"*"};
        String where=
                TAttachment.C_KEYCODE+"=? AND "+
                TAttachment.C_PROJECT_ID+"=? AND "+
                TAttachment.C_PROJECT_VARIANT_ID+"=?";
        String[] whereArgs={
                String.valueOf(p.getKeycode()),
                String.valueOf(p.getProject_id()),
                String.valueOf(p.getProjectVariantId())
        };
        SQLiteDatabase db=database.getReadableDatabase();
        Cursor cursor=db.query(TAttachment.get().getName(),columns,where,whereArgs,null,null,null);

        if(cursor==null || (!cursor.moveToFirst())){
            if(cursor!=null) cursor.close();
            return null;
        }

        List<ProjectAttachment> pal=new ArrayList<>(cursor.getCount());
        for(int i=0;i<cursor.getCount();i++){
            pal.add(
                    new ProjectAttachment(
                            cursor.getInt(cursor.getColumnIndex(TAttachment.C_TYPE.trim())),
                            cursor.getInt(cursor.getColumnIndex(TAttachment.C_N_PROJECT.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_NAME.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_VARIANCE.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_DESCRIPTION.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_FILE_PATH_1.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_FILE_PATH_2.trim())),
                            cursor.getString(cursor.getColumnIndex(TAttachment.C_EDIT_DATE.trim()))
                    )
            );
            cursor.moveToNext();
        }
        cursor.close();
        return pal;
    }

    /**
     * Saves a project obtained by token. putRemoteProject first inserts or replaces the row, then
     * the update marks it downloaded with private set to TOKEN, so it shows in local listings and
     * in neither remote one. The insert must come first, since the update alone matches nothing
     * for a new project. Attachments are saved last and 0 is returned.
     */
    @Override
    public long putTokenProject(LocalProject p) {

        putRemoteProject(p);
        String where= TProject.C_KEYCODE+"=? AND "+
                TProject.C_PROJECT_ID+"=? AND "+
                TProject.C_PROJECT_VARIANT_ID+"=?";
        String[] whereArgs={
                String.valueOf(p.getKeycode()),
                String.valueOf(p.getProject_id()),
                String.valueOf(p.getProjectVariantId())
        };
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TProject.C_DOWNLOADED,TRUE);
        values.put(TProject.C_PRIVATE,TOKEN);
        db.update(TProject.TABLE_NAME, values, where, whereArgs);
        putProjectAttachments(p);
        return 0;
    }

    @Override
    public RemoteProject getOneRemoteProjectById(String projectId) {
        return null;
    }
}
