package com.calretor.domus3d360.project;

import java.io.File;

/**
 * A file of a project as the cloud lists it. The path is the server's, with '\' separators.
 */
public class ProjectFile {
    private final String path;
    private final String hash;
    private final Integer ref1;
    private final Integer ref2;
    private final Integer size;

    public ProjectFile(String path, String hash, Integer ref1, Integer ref2, Integer size) {
        this.path = path;
        this.hash = hash;
        this.ref1 = ref1;
        this.ref2 = ref2;
        this.size = size;
    }

    public ProjectFile(String path) {
        this(path, null, null, null, null);
    }

    public String getPath() {
        return path;
    }

    /**
     * The path relative to the storage folder, e.g. "projects\\AB12\\7\\att\\a.pdf" gives
     * "projects/AB12/7/att/a.pdf".
     */
    public String getLocalPath() {
        return path.replace("\\", File.separator);
    }
}
