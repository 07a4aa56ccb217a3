/*
 * Extends the remote project record with the files and attachments stored on the device. Both
 * constructors fill only the inherited fields, one of them by spreading a RemoteProject's getters,
 * so a new instance starts with an empty attachment list and a null file list. Attachments and
 * files are then appended through the varargs or list add methods, and each varargs form feeds one
 * list-based loop. The type-filtered lookup reads the same attachment list that those methods
 * fill.
 */
package com.calretor.domus3d360.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Project serialized in local database or in filesystem
 */
public class LocalProject extends RemoteProject implements Project {
    /**
     * Stays null until setFiles or the first non-empty addFile call, so getFiles can return null.
     */
    List<ProjectFile> files;
    /**
     * Created empty at construction. setAttachments replaces it with the caller's list, and later
     * add calls grow that list.
     */
    List<ProjectAttachment> attachments = new ArrayList<>();

    public LocalProject(String project_id, String keycode, String projectVariantId,
                        String companyId, String companyName, String companyLogo, String customerName,
                        String description, String projectDate, String modificationDate,
                        String projectSize, String projectType, long projectUpdated,
                        int defaultNavigationQuality, int rating, int nDownloads, String preview) {
        super(project_id, keycode, projectVariantId, companyId, companyName, companyLogo,
                customerName, description, projectDate, modificationDate, projectSize, projectType,
                projectUpdated, defaultNavigationQuality, rating, nDownloads, preview);
    }

    /**
     * Builds a local view of rp with the same project id, keycode and variant id, which is what
     * equals compares. The isDownloading flag is not copied, so the new object starts with it
     * false.
     */
    public LocalProject(RemoteProject rp) {
        this(rp.getProject_id(), rp.getKeycode(), rp.getProjectVariantId(), rp.getCompanyId(),
                rp.getCompanyName(), rp.getCompanyLogo(), rp.getCustomerName(), rp.getDescription(),
                rp.getProjectDate(), rp.getModificationDate(), rp.getProjectSize(), rp.getProjectType(),
                rp.getProjectUpdated(), rp.getDefaultNavigationQuality(), rp.getRating(),
                rp.getnDownloads(), rp.getPreview());
    }

    public List<ProjectAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Returns a new list, so changing the result leaves the project's attachments alone. An
     * unknown stored type code maps to NOTYPE and matches only a NOTYPE request.
     */
    public List<ProjectAttachment> getAttachments(ProjectAttachment.FileType type) {
        List<ProjectAttachment> theAttachments = new ArrayList<>();

        // only attachments of the given type are kept
        for (ProjectAttachment attachment: getAttachments()) {
            if (!attachment.getFileType().equals(type)) continue;
            theAttachments.add(attachment);
        }

        return theAttachments;
    }

    public void setAttachments(List<ProjectAttachment> attachments) {
        this.attachments = attachments;
    }

    public void addAttachment(ProjectAttachment... a){
        // Arrays.asList wraps the arguments. A call with no arguments gives an empty list, which
        // the list overload ignores.
        addAttachment(Arrays.asList(a));
    }

    public void addAttachment(List<ProjectAttachment> a){
        // Null or empty input returns early and leaves the list untouched.
        if(a == null || a.isEmpty()){
            return;
        }
        for(int i=0; i< a.size(); i++){
            attachments.add(a.get(i));
        }
    }

    public List<ProjectFile> getFiles() {
        return files;
    }

    public void setFiles(List<ProjectFile> files) {
        this.files = files;
    }

    public void addFile(ProjectFile... f){
        addFile(Arrays.asList(f));
    }

    public void addFile(List<ProjectFile> pf){
        if(pf == null || pf.isEmpty()){
            return;
        }
        // The list is created on the first non-empty add, because the constructors leave it null.
        if(files == null){
            files = new ArrayList<>();
        }
        for(int i=0; i<pf.size(); i++){
            files.add(pf.get(i));
        }
    }
}
