/*
 * Builds a D3dvProject from a project XML file. OrderXMLHandler turns the file into a list of
 * ProjectInfo3dVision entries, and the first entry's image code names the image folder next to the
 * XML file. Entries with an empty or NO hex color name the background; the others become variants,
 * selected when their default flag is SI. A missing background, marker or RGB image ends the parse
 * with an Exception.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class D3dvXmlParsing {

    public D3dvProject parse(File file) throws Exception {

        InputStream inputStream= new FileInputStream(file);
        XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // no external entities from the project file
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        OrderXMLHandler theOrderXMLHandler= new OrderXMLHandler();
        xmlReader.setContentHandler(theOrderXMLHandler);
        xmlReader.parse(new InputSource(inputStream));
        ArrayList<ProjectInfo3dVision> orders= theOrderXMLHandler.getProjectInfo3dVisionList();

        D3dvProject res = new D3dvProject();

        String foldImg = null;
        for (ProjectInfo3dVision temp: orders) {

           // Only the first entry sets the folder; with no entries it stays null, and the paths
           // built below begin with the text null.
           if (foldImg == null){
               foldImg = file.getParent() + File.separator + temp.getCodeTalkImage() + File.separator;
           }

            if (temp.getHexColor().equals("") || temp.getHexColor().equals("NO")) {
                File backgroundImage = new File(foldImg + temp.getImgVariante());

                // A later background entry whose file exists replaces an earlier one.
                if (backgroundImage.exists() ){
                    res.setBackgroundImage(backgroundImage);
                }

            } else {
                temp.setPreview(foldImg + temp.getImgPreviewVariante());
                temp.setImgVariantePath(foldImg+ temp.getImgVariante());
                res.addVariantToColorArea(temp.getHexColor(), temp);

                // If several variants of one area are marked SI, the last one read stays selected.
                if (temp.getItemDefault().equals("SI")) {
                    res.setSelectedVariantForColorArea(temp.getHexColor(), temp);
                }

            }
         }

        inputStream.close();
        // The screenshot path is set whether or not the file exists.
        res.setScreenShot(new File(foldImg + "calretor3DVision.jpg"));

        if (res.getBackgroundImage() == null){
            File backgroundImage = new File(foldImg + "default.jpg");
           if (backgroundImage.exists() ){
                res.setBackgroundImage(backgroundImage);
            } else {
               throw  new Exception("Backgroung Image (default) not Exist");
           }
        }

        File png = new File(foldImg + "marker.png");
        File rgbPng = new File(foldImg + "rgb.png");
        File rgbJpeg = new File(foldImg + "rgb.jpg");

        if (png.exists()) {
            res.setMarker(png);
        } else {
            throw  new Exception("Image Marker Not Exist");
        }

        // rgb.png is preferred when both RGB files exist.
        if (rgbPng.exists()) {
            res.setRgb(rgbPng);
        } else if (rgbJpeg.exists()) {
            res.setRgb(rgbJpeg);
        } else {
            throw  new Exception("Image Rgb Not Exist");
        }

        return res;
    }
}
