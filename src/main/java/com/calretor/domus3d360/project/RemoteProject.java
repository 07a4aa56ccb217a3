/*
 * Holds one project's metadata as received from the remote service. Its identity is the project
 * id, keycode and variant id, fixed at construction; the descriptive fields can change, and a flag
 * marks a download in progress. equals and hashCode use only that identity and require the same
 * class, so a RemoteProject never equals a LocalProject with the same ids. Derived views convert
 * the size string to megabytes, parse the modification date, and turn the preview path into a
 * local path whose first three segments name the project folder.
 */
package com.calretor.domus3d360.project;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Project retrieved by the REST services
 */
public class RemoteProject implements Project{
    /**
     * These three fields form the identity used by equals and hashCode.
     */
    private final String project_id;
    private final String keycode;
    private final String projectVariantId;
    private String companyId;
    private String companyName;
    private String companyLogo;
    private String customerName;
    private String description;
    private String projectDate;
    private String modificationDate;
    private String projectSize;
    private String projectType;
    private long projectUpdated;
    private int defaultNavigationQuality;
    private int rating;
    private int nDownloads;
    private String preview;

    /**
     * A runtime flag only. It starts false, startDownload and finishDownload toggle it, and
     * LocalProject's copy constructor does not carry it over.
     */
    private boolean isDownloading;

    public RemoteProject(String project_id, String keycode, String projectVariantId,
                         String companyId, String companyName, String companyLogo, String customerName,
                         String description, String projectDate, String modificationDate, String projectSize,
                         String projectType, long projectUpdated, int defaultNavigationQuality, int rating, int nDownloads, String preview) {
        this.project_id = project_id;
        this.keycode = keycode;
        this.projectVariantId = projectVariantId;

        this.companyId = companyId;
        this.companyName = companyName;
        this.companyLogo = companyLogo;
        this.customerName = customerName;
        this.description = description;
        this.projectDate = projectDate;
        this.modificationDate = modificationDate;
        this.projectSize = projectSize;
        this.projectType = projectType;
        this.projectUpdated = projectUpdated;
        this.defaultNavigationQuality = defaultNavigationQuality;
        this.rating = rating;
        this.nDownloads = nDownloads;
        this.setPreview(preview);
        this.isDownloading = false;
    }

    @Override
    public String getProject_id() {
        return project_id;
    }

    @Override
    public String getKeycode() {
        return keycode;
    }

    @Override
    public String getProjectVariantId() {
        return projectVariantId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    /**
     * Wraps the logo string in a new ProjectFile on each call.
     */
    public ProjectFile getCompanyLogoFile(){
        return new ProjectFile(getCompanyLogo());
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProjectDate() {
        return projectDate;
    }

    public void setProjectDate(String projectDate) {
        this.projectDate = projectDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public Date getParsedModificationDate(){
        // The pattern needs a numeric zone offset without a colon, such as +0100. On a parse
        // failure the stack trace is printed and the current time is returned.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = new Date();
        try {
            date = dateFormat.parse(this.modificationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getProjectSize() {
        return projectSize;
    }

    public void setProjectSize(String projectSize) {
        this.projectSize = projectSize;
    }

    public BigDecimal getProjectSizeMB() {
        // The string holds a byte count. For example, 5242880 divided by 1024 twice gives 5.0. A
        // null or non-numeric string throws.
        double val = Double.parseDouble(getProjectSize()) / 1024 / 1024; // MB
        // Rounds toward positive infinity at two places. For example, 1049600 bytes is
        // 1.0009765625 MB and becomes 1.01.
        return BigDecimal.valueOf(val).setScale(2, BigDecimal.ROUND_CEILING);
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public long getProjectUpdated() {
        return projectUpdated;
    }

    public void setProjectUpdated(long projectUpdated) {
        this.projectUpdated = projectUpdated;
    }

    public int getDefaultNavigationQuality() {
        return defaultNavigationQuality;
    }

    public void setDefaultNavigationQuality(int defaultNavigationQuality) {
        this.defaultNavigationQuality = defaultNavigationQuality;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getnDownloads() {
        return nDownloads;
    }

    public void setnDownloads(int nDownloads) {
        this.nDownloads = nDownloads;
    }

    public String getPreview() {
        return preview;
    }

    public String getLocalPreview(){
        // Replaces backslashes with the platform separator. With a slash separator,
        // projects\p1\v1\preview.jpg becomes projects/p1/v1/preview.jpg.
        return getPreview().replace("\\", File.separator);
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void startDownload(){
        this.isDownloading = true;
    }

    public void finishDownload(){
        this.isDownloading = false;
    }

    public File getFolder(){
        // Splits the local preview path on the separator and rebuilds its first three segments.
        // For projects/p1/v1/preview.jpg, the folder is projects/p1/v1. A path with fewer than
        // three segments throws ArrayIndexOutOfBoundsException.
        String[] p = getLocalPreview().split(File.separator);
        return new File(p[0] + File.separator + p[1] + File.separator + p[2]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so subclasses never equal their parent.
        if (o == null || getClass() != o.getClass()) return false;

        RemoteProject that = (RemoteProject) o;

        // Each field is compared in a null-safe way, and two nulls count as equal.
        if (project_id != null ? !project_id.equals(that.project_id) : that.project_id != null)
            return false;
        if (keycode != null ? !keycode.equals(that.keycode) : that.keycode != null) return false;
        return projectVariantId != null ? projectVariantId.equals(that.projectVariantId) : that.projectVariantId == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the factor 31, a null field counting as 0,
        // so equal objects get equal hashes.
        int result = project_id != null ? project_id.hashCode() : 0;
        result = 31 * result + (keycode != null ? keycode.hashCode() : 0);
        result = 31 * result + (projectVariantId != null ? projectVariantId.hashCode() : 0);
        return result;
    }
}
