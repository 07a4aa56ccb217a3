/*
 * Reads a virtual-tour attachment's first file path as a zip archive and derives paths from it.
 * The tour folder has the zip's name without its extension and sits beside the zip. The html entry
 * file is inside that folder. The copy constructor keeps the source attachment's type code, so any
 * attachment can be read this way.
 */
package com.calretor.domus3d360.project;

import java.io.File;

public class ProjectAttachmentVirtualTour extends ProjectAttachment {

    private final static String FILENAME_KRPANO = "krpano.html";

    /**
     * Reference to the virtual tour files. They are stored in a zip file
     * @param description your infos about this particular virtual tour
     * @param filePath1 zip file path
     */
    public ProjectAttachmentVirtualTour(int projectNumber, String name, String variant, String description, String filePath1, String filePath2, String modificationDate) {
        super(FileType.VIRTUALTOUR, projectNumber, name, variant, description, filePath1, filePath2, modificationDate);
    }

    public ProjectAttachmentVirtualTour(ProjectAttachment a){
        // Copies the stored int type as it is, rather than setting VIRTUALTOUR.
        super(a.getType(), a.getProjectNumber(), a.getName(), a.getVariant(), a.getDescription(), a.getFilePath1(), a.getFilePath2(), a.getModificationDate());
    }

    public String getVirtualTourZip(){
        return getFilePath1();
    }

    public String getVirtualTourFolder(){
        // For tours/a/tour1.zip, the name becomes tour1 and the folder becomes tours/a/tour1. A
        // name whose only dot is at position 0, or that has no dot, is kept whole. With no parent
        // directory, the folder is the bare name.
        String zipFileName = new File(getVirtualTourZip()).getName();
        int i = zipFileName.lastIndexOf(".");
        if(i > 0) zipFileName = zipFileName.substring(0, i);
        File zipFile = new File(getVirtualTourZip());
        File theFolder = new File(zipFile.getParent(), zipFileName);
        return theFolder.getPath();

    }

    public String getVirtualTourExecutionFile(){
        // Continuing the example, this gives tours/a/tour1/krpano.html.
        return new File(getVirtualTourFolder(), FILENAME_KRPANO).getPath();
    }

    public String getCardboardPath(){
        // Gives the same path as getVirtualTourFolder, passed once more through File.
        return new File(getVirtualTourFolder()).getPath();
    }
}
