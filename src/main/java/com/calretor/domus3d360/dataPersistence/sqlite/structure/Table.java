package com.calretor.domus3d360.dataPersistence.sqlite.structure;

import java.util.List;
import java.util.Map;

/**
 * A table's name, columns (name to type) and primary key, and the SQL that creates and drops it.
 */
public interface Table {
    String getName();

    Map<String, String> getColumns();

    List<String> getColumnsType();

    List<String> getPrimarykeys();

    String create();

    String drop();
}
