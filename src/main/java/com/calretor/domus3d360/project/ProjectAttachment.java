/*
 * Holds one project attachment record: a numeric type code, the owning project number, a name,
 * variant, description, two file paths and a modification date. The type is stored as an int and
 * translated on demand to and from the FileType enum by two switch methods over the same private
 * constants, so each constant and its enum value must stay paired. File paths are normalised to
 * forward slashes both on construction and in every setter.
 */
package com.calretor.domus3d360.project;

public class ProjectAttachment {
    private int type;
    private int projectNumber;
    private String name;
    private String variant;
    private String description;
    private String filePath1;
    private String filePath2;
    private String modificationDate;
    /**
     * Numeric type codes as kept in the record, each paired with one FileType constant. GALLERY
     * uses 100 rather than the next number in sequence.
     */
    private static final int V_PAPERLAYOUT = 1,
            V_VIRTUALTOUR = 2,
            V_VIRTUALNAVVIDEO = 3,
            V_VIRTUALNAVIMAGE = 4,
            V_LASTVIRTUALNAVIMAGE = 5,
            V_INFODOC = 6,
            V_PROTOBUFNAVDATA = 7,
            V_VISION3D = 8,
            V_GALLERY = 100;

    /**
     * Each constant stores its code in typeVal, but the conversions below go through the switch
     * methods. parseFileType returns NOTYPE for 0 and for any other unknown code.
     */
    public enum FileType {
        NOTYPE(0), PAPERLAYOUT(V_PAPERLAYOUT),
        VIRTUALTOUR(V_VIRTUALTOUR), VIRTUALNAVVIDEO(V_VIRTUALNAVVIDEO),
        VIRTUALNAVIMAGE(V_VIRTUALNAVIMAGE), LASTVIRTUALNAVIMAGE(V_LASTVIRTUALNAVIMAGE),
        INFODOC(V_INFODOC), PROTOBUFNAVDATA(V_PROTOBUFNAVDATA),
        VISION3D(V_VISION3D), GALLERY(V_GALLERY);
        private int typeVal;

        FileType(int typeNumber) {
            this.typeVal = typeNumber;
        }
    }

    /**
     * Both paths go through the setters so that backslashes become forward slashes. Because the
     * setters call replace on them, neither path may be null.
     */
    public ProjectAttachment(int type, int projectNumber, String name, String variant, String description, String filePath1, String filePath2, String modificationDate) {
        this.type = type;
        this.projectNumber = projectNumber;
        this.name = name;
        this.variant = variant;
        this.description = description;
        this.setFilePath1(filePath1);
        this.setFilePath2(filePath2);
        this.modificationDate = modificationDate;
    }

    public ProjectAttachment(FileType type, int projectNumber, String name, String variant, String description, String filePath1, String filePath2, String modificationDate) {
        // Converts the enum to its code first. NOTYPE becomes -1, which parseFileType later reads
        // back as NOTYPE.
        this(formatFileType(type), projectNumber, name, variant, description, filePath1, filePath2, modificationDate);
    }

    /**
     * For example, 2 gives VIRTUALTOUR, while 9, 0 or -1 give NOTYPE.
     */
    private static FileType parseFileType(int intType){
        FileType fileType;
        switch(intType){
            case V_PAPERLAYOUT: fileType = FileType.PAPERLAYOUT; break;
            case V_VIRTUALTOUR: fileType = FileType.VIRTUALTOUR; break;
            case V_VIRTUALNAVVIDEO: fileType = FileType.VIRTUALNAVVIDEO; break;
            case V_VIRTUALNAVIMAGE: fileType = FileType.VIRTUALNAVIMAGE; break;
            case V_LASTVIRTUALNAVIMAGE: fileType = FileType.LASTVIRTUALNAVIMAGE; break;
            case V_INFODOC: fileType = FileType.INFODOC; break;
            case V_PROTOBUFNAVDATA: fileType = FileType.PROTOBUFNAVDATA; break;
            case V_VISION3D: fileType = FileType.VISION3D; break;
            case V_GALLERY: fileType = FileType.GALLERY; break;
            default: fileType = FileType.NOTYPE;
        }
        return fileType;
    }

    /**
     * Maps each constant back to its code, except NOTYPE, which falls to the default of -1. A null
     * argument throws NullPointerException at the switch.
     */
    private static int formatFileType(FileType fileType) {
        int intType;
        switch(fileType){
            case PAPERLAYOUT: intType = V_PAPERLAYOUT; break;
            case VIRTUALTOUR: intType = V_VIRTUALTOUR; break;
            case VIRTUALNAVVIDEO: intType = V_VIRTUALNAVVIDEO; break;
            case VIRTUALNAVIMAGE: intType = V_VIRTUALNAVIMAGE; break;
            case LASTVIRTUALNAVIMAGE: intType = V_LASTVIRTUALNAVIMAGE; break;
            case INFODOC: intType = V_INFODOC; break;
            case PROTOBUFNAVDATA: intType = V_PROTOBUFNAVDATA; break;
            case VISION3D: intType = V_VISION3D; break;
            case GALLERY: intType = V_GALLERY; break;
            default: intType = -1;
        }
        return intType;
    }

    public int getType() {
        return type;
    }

    /**
     * Recomputes the enum from the stored code on each call, so a setType change shows at once.
     */
    public FileType getFileType() {
        return parseFileType(getType());
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(int projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getFilePath1() {
        return filePath1;
    }

    public void setFilePath1(String filePath1) {
        // For example, media\tour\a.zip becomes media/tour/a.zip.
        this.filePath1 = filePath1.replace("\\", "/");
    }

    public String getFilePath2() {
        return filePath2;
    }

    public void setFilePath2(String filePath2) {
        this.filePath2 = filePath2.replace("\\", "/");
    }
}
