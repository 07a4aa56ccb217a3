/*
 * Generates the CREATE TABLE and DROP TABLE statements for a table from the name, column map and
 * primary key list that each subclass supplies, using the shared type fragments below.
 */
package com.calretor.domus3d360.dataPersistence.sqlite.structure;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * base class for all tables. need static method get() to get the singleton instance of a table.
 */
public abstract class TableBase implements Table {

    /**
     * The extra spaces around the comma are harmless in SQL, so column names that start with a
     * space still join into a valid list.
     */
    protected static final String COMMA_SEP = "  ,";
    protected static final String TEXT_TYPE = " TEXT";
    protected static final String INTEGER_TYPE = " INTEGER";
    /**
     * Booleans are stored as integers because SQLite has no separate boolean type.
     */
    protected static final String BOOL_TYPE = INTEGER_TYPE;
    protected static final String NOT_NULL = " NOT NULL";
    protected static final String AUTOINCREMENT = " AUTOINCREMENT";

    // protected so that only the singleton subclasses create instances
    protected TableBase() {
    }

    @Override
    public List<String> getColumnsType() {
        // Each entry becomes its name, a space and its type text, with any spaces inside the name
        // or type kept as they are.
        List<String> list = new ArrayList<>(getColumns().size());
        for (Map.Entry<String, String> h : getColumns().entrySet()) {
            list.add(h.getKey() + " " + h.getValue());
        }
        return list;
    }

    @Override
    public String create() {
        String columnsType = TextUtils.join(COMMA_SEP, getColumnsType());
        String primarykeys = TextUtils.join(COMMA_SEP, getPrimarykeys());
        // The table-level PRIMARY KEY clause needs at least one key column; an empty
        // getPrimarykeys() list would produce PRIMARY KEY ( ) and the statement would not parse.
        return "CREATE TABLE "  + getName() + " (" + columnsType + ", PRIMARY KEY (" + primarykeys + " ));";
    }

    @Override
    public String drop() {
        return "DROP TABLE " + getName() + ";";
    }






}
