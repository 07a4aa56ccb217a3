/*
 * Holds one 3D-vision project: the files for background, marker, RGB color-area image and
 * screenshot, every variant grouped by color area, and the variant currently chosen for each area.
 * Color areas are keyed by the variant's hex color string. Only the four file paths and the
 * current selection are written to a Parcel, so a copy rebuilt from one gets no variants map.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class D3dvProject implements Parcelable{
    private File backgroundImage;
    private File marker;
    private File rgb;
    private File screenShot;
    /**
     * Maps each color area to every variant offered for it; the map is filled through
     * addVariantToColorArea.
     */
    private Map<String, ArrayList<ProjectInfo3dVision>> variants;
    /**
     * Maps each color area to its chosen variant; D3dVisionSceneFragment draws each value.
     */
    private Map<String, ProjectInfo3dVision> currentSelection;

    public D3dvProject() {
        this.variants = new HashMap<String, ArrayList<ProjectInfo3dVision>>();
        this.currentSelection = new HashMap<String, ProjectInfo3dVision>();
    }

    public File getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(File backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public File getMarker() {
        return marker;
    }

    public void setMarker(File marker) {
        this.marker = marker;
    }

    public File getRgb() {
        return rgb;
    }

    public void setRgb(File rgb) {
        this.rgb = rgb;
    }

    public File getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(File screenShot) {
        this.screenShot = screenShot;
    }

    public Map<String, ProjectInfo3dVision> getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(Map<String, ProjectInfo3dVision> currentSelection) {
        this.currentSelection = currentSelection;
    }


    public ProjectInfo3dVision getSelectedVariantForColorArea(String colorArea) {
        return currentSelection.get(colorArea);
    }

    /**
     * Replaces any earlier choice for that area and returns it, or null if there was none.
     */
    public ProjectInfo3dVision setSelectedVariantForColorArea(String colorArea, ProjectInfo3dVision variant) {
        return currentSelection.put(colorArea, variant);
    }

    public ArrayList<ProjectInfo3dVision> getVariantsByColorArea(String colorArea) {
        return variants.get(colorArea);
    }

    public ArrayList<ProjectInfo3dVision> setVariantsForColorArea(String colorArea, ArrayList<ProjectInfo3dVision> res) {
        return variants.put(colorArea, res);
    }

    /**
     * The list is looked up under the variant's own hex color but stored under colorArea;
     * D3dvXmlParsing passes that hex color as colorArea, so both keys coincide there. The return
     * is put's previous value: null for an area's first variant, otherwise the same list just
     * extended in place.
     */
    public ArrayList<ProjectInfo3dVision> addVariantToColorArea(String colorArea, ProjectInfo3dVision variant) {
        ArrayList<ProjectInfo3dVision> res = getVariantsByColorArea(variant.getHexColor());

        if (res == null) {
            res = new ArrayList<ProjectInfo3dVision>();
        }

        res.add(variant);
        return setVariantsForColorArea(colorArea, res);
    }

    /**
     * A live view of the variants map's keys.
     */
    public Set<String> getColorAreas(){
        return variants.keySet();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reading constructor; a null file fails at getAbsolutePath.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundImage.getAbsolutePath());
        dest.writeString(marker.getAbsolutePath());
        dest.writeString(rgb.getAbsolutePath());
        dest.writeString(screenShot.getAbsolutePath());
        dest.writeMap(currentSelection);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public D3dvProject createFromParcel(Parcel in) {
            return new D3dvProject(in);
        }

        public D3dvProject[] newArray(int size) {
            return new D3dvProject[size];
        }
    };

    public D3dvProject(Parcel in) {
        backgroundImage = new File(in.readString());
        marker = new File(in.readString());
        rgb = new File(in.readString());
        screenShot = new File(in.readString());
        // The class loader lets the map's ProjectInfo3dVision values be recreated.
        currentSelection = in.readHashMap(ProjectInfo3dVision.class.getClassLoader());
    }
}
