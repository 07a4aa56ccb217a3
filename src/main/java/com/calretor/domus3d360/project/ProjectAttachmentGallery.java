/*
 * Groups image attachments under one GALLERY attachment and lists their file paths, leaving out
 * paths equal to the project preview. The name shows an image count in brackets. That count is the
 * length of the filtered path list, not the number of attachments added.
 */
package com.calretor.domus3d360.project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectAttachmentGallery extends ProjectAttachment {

    private List<ProjectAttachment> images = new ArrayList<>();
    private String projectPreview;
    public ProjectAttachmentGallery(int projectNumber, String name, String projectPreview) {
        super(FileType.GALLERY, projectNumber, name, "", "", "", "", "");
        this.projectPreview = projectPreview;
    }

    public ArrayList<String> getImagePaths(){
        ArrayList<String> imgPaths = new ArrayList<>();
        for(ProjectAttachment attach : images){
            // Empty paths are skipped. Each attachment can add up to two paths, filePath1 first
            // and then filePath2.
            if(!attach.getFilePath1().isEmpty() && !attach.getFilePath1().equals(projectPreview)) imgPaths.add(attach.getFilePath1());
            if(!attach.getFilePath2().isEmpty() && !attach.getFilePath1().equals(projectPreview)) imgPaths.add(attach.getFilePath2());
        }
        return imgPaths;
    }

    public ArrayList<String> getAbsoluteImagePaths(String rootPath){
        ArrayList<String> imgPaths = getImagePaths();
        ArrayList<String> absPaths = new ArrayList<>(imgPaths.size());
        for(String imgPath : imgPaths){
            // Resolves each relative path against rootPath. For example, the root /data/p and
            // img/a.jpg give /data/p/img/a.jpg.
            File absPath = new File(rootPath, imgPath);
            absPaths.add(absPath.getAbsolutePath());
        }
        return absPaths;
    }

    public void add(ProjectAttachment attach){
        images.add(attach);
    }

    public int size(){
        return getImagePaths().size();
    }

    @Override
    public String getName(){
        // A gallery named Photos with three listed paths reads Photos(3). The count is recomputed
        // on every call.
        return super.getName() + "(" + size() + ")";
    }
}
