/*
 * A data holder for one selectable variant parsed from the project XML, made Parcelable so lists
 * of it can travel in fragment arguments. OrderXMLHandler fills the fields through the setters,
 * MaterialDescription reads the description and balloon position, and the list fragment decodes
 * the file named by preview. writeToParcel and the Parcel constructor have to agree on field
 * order.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectInfo3dVision implements Parcelable {

    private String codePano;
    private String imgPreviewVariante;
    private String imgVariante;
    private String codeTalkImage;
    private String hexColor;
    private String itemCode;
    private String itemDescription;
    private String itemCollection;
    private String itemDefault;
    /**
     * OrderXMLHandler sets no value here; HorizontalListViewFragment passes it to
     * BitmapFactory.decodeFile as a file path.
     */
    private String preview;
    /**
     * Like preview, this is not filled by OrderXMLHandler.
     */
    private String imgVariantePath;
    private int itemPointX;
    private int  itemPointY;
    /**
     * Filled from ballon_dx and used by MaterialDescription as the x position of the description
     * label.
     */
    private int balloonX;
    private int balloonY;

    /**
     * Needed by OrderXMLHandler, which creates an empty record at each RECORD start tag and fills
     * it field by field.
     */
    public ProjectInfo3dVision() {
    }

    public String getCodePano() {
        return codePano;
    }

    public void setCodePano(String codePano) {
        this.codePano = codePano;
    }

    public String getImgPreviewVariante() {
        return imgPreviewVariante;
    }

    public void setImgPreviewVariante(String imgPreviewVariante) {
        this.imgPreviewVariante = imgPreviewVariante;
    }

    public String getImgVariante() {
        return imgVariante;
    }

    public void setImgVariante(String imgVariante) {
        this.imgVariante = imgVariante;
    }

    public String getCodeTalkImage() {
        return codeTalkImage;
    }

    public void setCodeTalkImage(String codeTalkImage) {
        this.codeTalkImage = codeTalkImage;
    }

    public String getHexColor() {
        return hexColor;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getItemCollection() {
        return itemCollection;
    }

    public void setItemCollection(String itemCollection) {
        this.itemCollection = itemCollection;
    }

    public String getItemDefault() {
        return itemDefault;
    }

    public void setItemDefault(String itemDefault) {
        this.itemDefault = itemDefault;
    }


    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getImgVariantePath() {
        return imgVariantePath;
    }

    public void setImgVariantePath(String imgVariantePath) {
        this.imgVariantePath = imgVariantePath;
    }

    public int getItemPointX() {
        return itemPointX;
    }

    public void setItemPointX(int itemPointX) {
        this.itemPointX = itemPointX;
    }

    public int getItemPointY() {
        return itemPointY;
    }

    public void setItemPointY(int itemPointY) {
        this.itemPointY = itemPointY;
    }

    public int getBalloonX() {
        return balloonX;
    }

    public void setBalloonX(int balloonX) {
        this.balloonX = balloonX;
    }

    public int getBalloonY() {
        return balloonY;
    }

    public void setBalloonY(int balloonY) {
        this.balloonY = balloonY;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in the Parcel constructor: ten strings from
        // codePano to preview, then balloonX, balloonY, imgVariantePath, itemPointX and
        // itemPointY. Adding or moving a field on only one side shifts every later value.
        dest.writeString(codePano);
        dest.writeString(imgPreviewVariante);
        dest.writeString(imgVariante);
        dest.writeString(codeTalkImage);
        dest.writeString(hexColor);
        dest.writeString(itemCode);
        dest.writeString(itemDescription);
        dest.writeString(itemCollection);
        dest.writeString(itemDefault);
        dest.writeString(preview);
        dest.writeInt(this.balloonX);
        dest.writeInt(this.balloonY);
        dest.writeString(imgVariantePath);
        dest.writeInt(this.itemPointX);
        dest.writeInt(this.itemPointY);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds items, for example from
     * getParcelableArrayList.
     */
    public static final Creator CREATOR = new Creator() {
        public ProjectInfo3dVision createFromParcel(Parcel source) {
            return new ProjectInfo3dVision(source);
        }
        public ProjectInfo3dVision[] newArray(int size) {
            return new ProjectInfo3dVision[size];
        }
    };

    /**
     * Reads the values in the order writeToParcel wrote them. writeString accepts null, so fields
     * that were never set come back as null.
     */
    public ProjectInfo3dVision(Parcel in) {
        this.codePano = in.readString();
        this.imgPreviewVariante = in.readString();
        this.imgVariante = in.readString();
        this.codeTalkImage = in.readString();
        this.hexColor = in.readString();
        this.itemCode = in.readString();
        this.itemDescription = in.readString();
        this.itemCollection = in.readString();
        this.itemDefault = in.readString();
        this.preview = in.readString();
        this.balloonX = in.readInt();
        this.balloonY = in.readInt();
        this.imgVariantePath = in.readString();
        this.itemPointX = in.readInt();
        this.itemPointY = in.readInt();
    }

    @Override
    public String toString() {
        // Each label follows the previous value with no separator in between, so the result is
        // suited to logging rather than parsing.
        StringBuilder builder = new StringBuilder();
        builder.append("codePano: " + codePano);
        builder.append("imgPreviewVariante: " + imgPreviewVariante);
        builder.append("imgVariante: " + imgVariante);
        builder.append("codeTalkImage: " + codeTalkImage);
        builder.append("hexColor: " + hexColor);
        builder.append("itemCode: " + itemCode);
        builder.append("itemDescription: " + itemDescription);
        builder.append("itemCollection: " + itemCollection);
        builder.append("itemDefault: " + itemDefault);
        builder.append("preview: " + preview);
        builder.append("imgVariantePath: " + imgVariantePath);
        builder.append("POINT_X: " + itemPointX);
        builder.append("POINT_Y: " + itemPointY);
        builder.append("balloonX: " + balloonX);
        builder.append("ballonY: " + balloonY);

        return builder.toString();
    }
}
