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

/**
 * Project rows live in "webproject". The downloaded flag is 1 for local projects and 0 for remote
 * ones. The private column is 0 for public, 1 for private and 2 for token projects.
 */
public class Queries implements com.calretor.domus3d360.dataPersistence.sqlite.structure.Queries {
    private SQLiteOpenHelper database;
    private static final String FALSE="0";
    private static final String TRUE="1";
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
        String where=" downloaded"+"="+TRUE;
        String[] selectionArgs=null;
        // The keyword is bound through selection args, so quotes cannot break the SQL, but % and _
        // in it still act as LIKE wildcards. The same value fills all three placeholders.
        if(keyword!=null && !keyword.isEmpty()){
            where+=AND+"("+
                    " description"+" LIKE ? OR "+
                    " company_name"+" LIKE ? OR "+
                    " customer_name"+" LIKE ? )";
            selectionArgs=new String[]{
                    "%"+keyword+"%",
                    "%"+keyword+"%",
                    "%"+keyword+"%"
            };
        }
        // The order text must be the name of a SettingsPreferences.Order constant, otherwise
        // valueOf throws IllegalArgumentException. Each listed case sorts newest or most
        // downloaded first.
        if(order!=null && !order.isEmpty()){
            SettingsPreferences.Order orderEnum = SettingsPreferences.Order.valueOf(order);

            switch (orderEnum) {
                case DATE:
                    order=" project_date"+DESC;
                    break;
                case POPULAR:
                    order=" n_download"+DESC;
                    break;
                case RECENT:
                    order=" modification_date"+DESC;
                    break;
                default:
                    break;
            }
        }
        // getProjects returns null, not an empty list, when nothing matches, and that null goes to
        // the caller.
        List<RemoteProject> p = getProjects(columns, where, selectionArgs, order);
        if(p == null) return null;
        List<LocalProject> lp = new ArrayList<>(p.size());
        for (RemoteProject rp : p){
            LocalProject l = new LocalProject(rp);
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
     * Does not insert anything. It only sets downloaded on an existing row with the same keycode,
     * project_id and variant, so if no row matches, nothing changes. Exceptions are logged and
     * swallowed, and the result is always 0.
     */
    @Override
    public long putLocalProject(LocalProject project) {
        Log.d("yes_download","inserisco il progetto in sql");
        long result = 0;
        String where= " keycode"+"=? AND "+
                " project_id"+"=? AND "+
                " project_variant_id"+"=?";
        // String.valueOf turns a null field into the text "null", which is then matched literally.
        String[] whereArgs={
                String.valueOf(project.getKeycode()),
                String.valueOf(project.getProject_id()),
                String.valueOf(project.getProjectVariantId())
        };
        try {

            SQLiteDatabase db=database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(" downloaded",TRUE);
            db.update("webproject",values,where,whereArgs);
            Log.d("yes_download",project.toString());
            putProjectAttachments(project);

        }catch (Exception e)
        {   Log.d("yes_download",e.getMessage());
            return  result;
        }
        return result;

    }

    @Override
    public LocalProject getOneLocalProjectById(String id) throws Exception {
        String[] columns={"*"};
        String where=
                " project_id"+" = ?";

        String[] selectionArgs={
                id
        };
        List<RemoteProject> pl = getProjects(columns, where, selectionArgs, " project_id"+" DESC");
        // getProjects returns null when no row matches
        if (pl == null || pl.size() == 0) return null;
        if(pl.size()!= 1)
            throw new Exception(String.format("db return multiple records for " +
                    "project id: %s", id));
        LocalProject lp = new LocalProject(pl.get(0));
        lp.addAttachment(getAttachments(lp));
        return lp;
    }

    private List<RemoteProject> getRemoteProjects(boolean priv,String keyword, String order) {
        String[] columns={"*"};
        String research= keyword;
        // Token rows (private 2) have downloaded 1, so they never appear in either remote list.
        // NULL flags match neither branch.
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
                    order=" project_date"+DESC;
                    break;
                case POPULAR:
                    order=" n_download"+DESC;
                    break;
                case RECENT:
                    order=" modification_date"+DESC;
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
     * Returns null when there are no rows. Column names are trimmed because the cursor reports
     * them without the leading space. Every listed column must exist, since an index of -1 makes
     * the getter fail.
     */
    private List<RemoteProject> getProjects (String[] columns, String where,String[] selectionArgs, String order){
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor=db.query("webproject",columns,where,selectionArgs,null,null,order);

        // moveToFirst already places the cursor on row 0, so the loop reads first and then
        // advances, getCount times in total.
        if(cursor==null || (!cursor.moveToFirst())){
            if(cursor!=null) cursor.close();
            return null;
        }

        List<RemoteProject> remoteProjectList=new ArrayList<>(cursor.getCount());
        for(int i=0;i<cursor.getCount();i++){
            remoteProjectList.add(
                    new RemoteProject(
                            cursor.getString(cursor.getColumnIndex(" project_id".trim())),
                            cursor.getString(cursor.getColumnIndex(" keycode".trim())),
                            cursor.getString(cursor.getColumnIndex(" project_variant_id".trim())),
                            cursor.getString(cursor.getColumnIndex(" company_id".trim())),
                            cursor.getString(cursor.getColumnIndex(" company_name".trim())),
                            cursor.getString(cursor.getColumnIndex(" company_logo".trim())),
                            cursor.getString(cursor.getColumnIndex(" customer_name".trim())),
                            cursor.getString(cursor.getColumnIndex(" description".trim())),
                            cursor.getString(cursor.getColumnIndex(" project_date".trim())),
                            cursor.getString(cursor.getColumnIndex(" modification_date".trim())),
                            cursor.getString(cursor.getColumnIndex(" project_size".trim())),
                            cursor.getString(cursor.getColumnIndex(" project_type".trim())),
                            cursor.getLong(cursor.getColumnIndex(" project_updated".trim())),
                            cursor.getInt(cursor.getColumnIndex(" default_navigation_quality".trim())),
                            cursor.getInt(cursor.getColumnIndex(" ratings".trim())),
                            cursor.getInt(cursor.getColumnIndex(" n_download".trim())),
                            cursor.getString(cursor.getColumnIndex(" preview".trim()))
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
     * Stored as a public, not-downloaded row. On a key conflict the whole row is replaced, so
     * downloaded and private reset to 0. Returns the row id, or -1 on failure.
     */
    @Override
    public long putRemoteProject(RemoteProject remoteProject) {
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(" private",FALSE);
        values.put(" project_id",remoteProject.getProject_id());
        values.put(" keycode",remoteProject.getKeycode());
        values.put(" project_variant_id",remoteProject.getProjectVariantId());
        values.put(" company_id",remoteProject.getCompanyId());
        values.put(" company_name",remoteProject.getCompanyName());
        values.put(" company_logo",remoteProject.getCompanyLogo());
        values.put(" customer_name",remoteProject.getCustomerName());
        values.put(" description",remoteProject.getDescription());
        values.put(" project_date",remoteProject.getProjectDate());
        values.put(" modification_date",remoteProject.getModificationDate());
        values.put(" project_size",remoteProject.getProjectSize());
        values.put(" project_type",remoteProject.getProjectType());
        values.put(" project_updated",remoteProject.getProjectUpdated());
        values.put(" default_navigation_quality",remoteProject.getDefaultNavigationQuality());
        values.put(" ratings",remoteProject.getRating());
        values.put(" n_download",remoteProject.getnDownloads());
        values.put(" preview",remoteProject.getPreview());
        values.put(" downloaded",FALSE);
        long result = db.insertWithOnConflict("webproject", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return result;

    }

    /**
     * Same as putRemoteProject, but with private set to 1.
     */
    @Override
    public long putRemotePrivateProject(RemoteProject remoteProject) {
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(" private",TRUE);
        values.put(" project_id",remoteProject.getProject_id());
        values.put(" keycode",remoteProject.getKeycode());
        values.put(" project_variant_id",remoteProject.getProjectVariantId());
        values.put(" company_id",remoteProject.getCompanyId());
        values.put(" company_name",remoteProject.getCompanyName());
        values.put(" company_logo",remoteProject.getCompanyLogo());
        values.put(" customer_name",remoteProject.getCustomerName());
        values.put(" description",remoteProject.getDescription());
        values.put(" project_date",remoteProject.getProjectDate());
        values.put(" modification_date",remoteProject.getModificationDate());
        values.put(" project_size",remoteProject.getProjectSize());
        values.put(" project_type",remoteProject.getProjectType());
        values.put(" project_updated",remoteProject.getProjectUpdated());
        values.put(" default_navigation_quality",remoteProject.getDefaultNavigationQuality());
        values.put(" ratings",remoteProject.getRating());
        values.put(" n_download",remoteProject.getnDownloads());
        values.put(" preview",remoteProject.getPreview());
        values.put(" downloaded",FALSE);
        long result = db.insertWithOnConflict("webproject", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return result;

    }

    @Override
    public long deleteLocalProject(Project p) {
        String where= " keycode"+"=? AND "+
                " project_id"+"=? AND "+
                " project_variant_id"+"=?";
        String[] whereArgs={
                String.valueOf(p.getKeycode()),
                String.valueOf(p.getProject_id()),
                String.valueOf(p.getProjectVariantId())
        };
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(" downloaded",FALSE);
        db.update("webproject", values, where, whereArgs);
        return 0;
    }

    /**
     * One row per attachment. CONFLICT_REPLACE overwrites any row with the same TAttachment
     * primary key. Any exception is logged and swallowed, and the result is always 0.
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
     * Returns null, not an empty list, when the project has no attachments.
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

    @Override
    public long putTokenProject(LocalProject p) {

        putRemoteProject(p);
        String where= " keycode"+"=? AND "+
                " project_id"+"=? AND "+
                " project_variant_id"+"=?";
        String[] whereArgs={
                String.valueOf(p.getKeycode()),
                String.valueOf(p.getProject_id()),
                String.valueOf(p.getProjectVariantId())
        };
        SQLiteDatabase db=database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(" downloaded",TRUE);
        values.put(" private",TOKEN);
        db.update("webproject", values, where, whereArgs);
        putProjectAttachments(p);
        return 0;
    }

    @Override
    public RemoteProject getOneRemoteProjectById(String projectId) {
        return null;
    }
}
