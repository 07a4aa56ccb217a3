/*
 * Defines the attachment table: its name, its column names with their SQL types, and a five-column
 * primary key, handed out as one lazily created instance through get(). TableBase turns these into
 * the CREATE statement. Queries uses the column constants to write and read attachment rows,
 * trimming the leading space each name carries before cursor lookups.
 */
package com.calretor.domus3d360.dataPersistence.sqlite.structure.v1;

import com.calretor.domus3d360.dataPersistence.sqlite.structure.TableBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TAttachment extends TableBase {

    public static final String TABLE_NAME = "attachment";
    public static final String C_PROJECT_ID = " project_id";
    public static final String C_KEYCODE = " keycode";
    public static final String C_PROJECT_VARIANT_ID = " project_variant_id";
    public static final String C_TYPE = " tipo";
    public static final String C_N_PROJECT = " prog_num";
    public static final String C_NAME = " nome";
    public static final String C_VARIANCE = " variante";
    public static final String C_DESCRIPTION = " descrizione";
    public static final String C_EDIT_DATE = " data_modifica";
    public static final String C_FILE_PATH_1 = " file1Path";
    public static final String C_FILE_PATH_2 = " file2Path";


    /**
     * Created on the first get() call and reused after that; the private constructor leaves get()
     * as the only way to obtain it.
     */
    private static TAttachment table;

    public static TAttachment get() {
        if (table == null) {
            table = new TAttachment();
        }
        return table;
    }


    private TAttachment() {
    }

    @Override
    public Map<String, String> getColumns() {
        // A TreeMap orders columns by their full names, leading space included, so the CREATE
        // statement lists them alphabetically rather than in put order: data_modifica comes first
        // and variante last, each rendered like " data_modifica  TEXT".
        Map<String, String> columns = new TreeMap<>();

        // These three columns identify the owning project and may not be null.
        columns.put(C_PROJECT_ID, TEXT_TYPE + NOT_NULL);
        columns.put(C_KEYCODE, TEXT_TYPE + NOT_NULL);
        columns.put(C_PROJECT_VARIANT_ID, TEXT_TYPE + NOT_NULL);
        columns.put(C_TYPE, INTEGER_TYPE);
        columns.put(C_N_PROJECT, INTEGER_TYPE);
        columns.put(C_NAME, TEXT_TYPE);
        columns.put(C_VARIANCE, TEXT_TYPE);
        columns.put(C_DESCRIPTION, TEXT_TYPE);
        columns.put(C_EDIT_DATE, TEXT_TYPE);
        columns.put(C_FILE_PATH_1, TEXT_TYPE);
        columns.put(C_FILE_PATH_2, TEXT_TYPE);

        return columns;
    }

    @Override
    public List<String> getPrimarykeys() {
        // Project variant id is not among the key columns, so two attachments that differ only in
        // variant id share a key, and under CONFLICT_REPLACE the later insert replaces the earlier
        // row.
        List<String> l = new ArrayList<>();
        l.add(C_PROJECT_ID);
        l.add(C_KEYCODE);
        l.add(C_NAME);
        l.add(C_VARIANCE);
        l.add(C_TYPE);
        return l;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

}
