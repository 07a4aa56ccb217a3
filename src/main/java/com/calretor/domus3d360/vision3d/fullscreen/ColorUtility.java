/*
 * Extracts the red, green and blue bytes from a hex color string by parsing it and masking shifted
 * bits.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

public class ColorUtility {

    public int getRed(String hex){
        // For "FF8800" this gives 255, green gives 136 and blue gives 0; in an eight-digit string
        // the top two digits fall outside every mask.
        return ((int) Long.parseLong(hex, 16) >> 16) & 0xFF;
    }

    public int getGreen(String hex){
        return ((int) Long.parseLong(hex, 16) >> 8) & 0xFF;
    }

    public int getBlue(String hex){
        return ((int) Long.parseLong(hex, 16)) & 0xFF;
    }

}
