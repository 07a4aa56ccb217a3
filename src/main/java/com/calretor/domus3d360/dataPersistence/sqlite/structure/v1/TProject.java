/*
 * Describes the SQLite table webproject through one lazily created instance, reached via get()
 * because the constructor is private. getColumns maps each column name to type and constraint text
 * built from TableBase constants, getPrimarykeys names the composite key, and getName gives the
 * table name.
 */
package com.calretor.domus3d360.dataPersistence.sqlite.structure.v1;

import com.calretor.domus3d360.dataPersistence.sqlite.structure.TableBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TProject extends TableBase {
    public static final String TABLE_NAME = "webproject";
    /**
     * Every column name here begins with a space, and these same strings serve as map keys and key
     * entries, so lookups must use the constants.
     */
    public static final String C_PRIVATE = " private";
    public static final String C_PROJECT_ID = " project_id";
    public static final String C_KEYCODE = " keycode";
    public static final String C_PROJECT_VARIANT_ID = " project_variant_id";

    public static final String C_COMPANY_ID = " company_id";
    public static final String C_COMPANY_NAME = " company_name";
    public static final String C_COMPANY_LOGO = " company_logo";
    public static final String C_DESCRIPTION = " description";
    public static final String C_CUSTOMER_NAME = " customer_name";
    public static final String C_PROJECT_DATE = " project_date";
    public static final String C_MODIFICATION_DATE = " modification_date";
    public static final String C_PROJECT_SIZE = " project_size";
    public static final String C_PROJECT_TYPE = " project_type";
    public static final String C_PREVIEW = " preview";
    public static final String C_DOWNLOADED = " downloaded";
    public static final String C_RATINGS = " ratings";
    public static final String C_N_DOWNLOAD = " n_download";
    public static final String C_DEFAULT_NAVIGATION_QUALITY = " default_navigation_quality";
    public static final String C_PROJECT_UPDATED = " project_updated";


    /**
     * Created on the first get() call and reused afterwards.
     */
    private static TProject table = null;


    public static TProject get() {
        if(table == null) {
            table = new TProject();
        }
        return table;
    }

    private TProject() {}

    /**
     * Builds a new TreeMap on each call, so entries iterate in key order rather than insertion
     * order, e.g. company_id before customer_name.
     */
    public Map<String, String> getColumns() {
        final Map<String, String> map = new TreeMap<>();
        // Only the four NOT_NULL columns must be filled, including both key parts; the others may
        // hold null.
        map.put(C_PRIVATE, INTEGER_TYPE + NOT_NULL);
        map.put(C_PROJECT_ID, TEXT_TYPE + NOT_NULL);
        map.put(C_KEYCODE, TEXT_TYPE + NOT_NULL);
        map.put(C_PROJECT_VARIANT_ID, TEXT_TYPE + NOT_NULL);
        map.put(C_COMPANY_ID, TEXT_TYPE);
        map.put(C_COMPANY_NAME, TEXT_TYPE);
        map.put(C_COMPANY_LOGO, TEXT_TYPE);
        map.put(C_CUSTOMER_NAME, TEXT_TYPE);
        map.put(C_DESCRIPTION, TEXT_TYPE);
        map.put(C_PROJECT_DATE, TEXT_TYPE);
        map.put(C_MODIFICATION_DATE, TEXT_TYPE);
        map.put(C_PROJECT_SIZE, TEXT_TYPE);
        map.put(C_PROJECT_TYPE, TEXT_TYPE);
        map.put(C_DOWNLOADED, INTEGER_TYPE);
        map.put(C_RATINGS, INTEGER_TYPE);
        map.put(C_N_DOWNLOAD, INTEGER_TYPE);
        map.put(C_PREVIEW, TEXT_TYPE);
        map.put(C_PROJECT_UPDATED, INTEGER_TYPE);
        map.put(C_DEFAULT_NAVIGATION_QUALITY, INTEGER_TYPE);

        return map;
    }

    /**
     * Rows are unique by project_id together with keycode, so one project_id may repeat under
     * different keycodes.
     */
    public List<String> getPrimarykeys() {
        List<String> list = new ArrayList<>();
        list.add(C_PROJECT_ID);
        list.add(C_KEYCODE);
        return list;
    }

    public String getName() {
        return TABLE_NAME;
    }
}
