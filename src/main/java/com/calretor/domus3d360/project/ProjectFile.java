package com.calretor.domus3d360.project;

import java.io.File;

/**
 * A file of a project as the cloud lists it. The path is the server's, with '\' separators; the
 * app uses only the path, so the hash, references and size of the listing are not kept.
 */
public class ProjectFile {
    private final String path;

    public ProjectFile(String path, String hash, Integer ref1, Integer ref2, Integer size) {
        this(path);
    }

    public ProjectFile(String path) {
        this.path = path;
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
