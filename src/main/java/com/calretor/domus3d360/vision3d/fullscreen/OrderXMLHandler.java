/*
 * A SAX handler that turns a RECORDS document into a list of ProjectInfo3dVision. startElement
 * creates the list or a new record. characters collects the text of the open element. endElement
 * copies the trimmed text into the matching field of the current record, or appends the record
 * when RECORD closes. The parser has to finish before getProjectInfo3dVisionList holds all the
 * records.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderXMLHandler extends DefaultHandler{
    /**
     * True between an element's start and end tags; only text read in that window is collected.
     */
    private boolean currentElement = false;
    /**
     * Cleared after each end tag, but not at a start tag, so it can also hold whitespace read
     * before a nested element opened.
     */
    private String currentValue = "";

    private ArrayList<ProjectInfo3dVision>  projectInfo3dVisionList;
    private ProjectInfo3dVision projectInfo3dVision;

    public ArrayList<ProjectInfo3dVision> getProjectInfo3dVisionList() {
        // Returns null until a RECORDS start tag has been seen.
        return projectInfo3dVisionList;
    }



    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        currentElement = true;
        // Matched case-sensitively here, while endElement compares names ignoring case.
        if (qName.equals("RECORDS")){
            // create a new list
            projectInfo3dVisionList = new ArrayList<>();
        } else if (qName.equals("RECORD")){
            // create a new instance
            projectInfo3dVision = new ProjectInfo3dVision();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
// set value
        currentElement = false;
        // Every field tag writes into the record created by the most recent RECORD start tag. trim
        // removes the indentation and newlines collected around the text.
        if (qName.equalsIgnoreCase("codice_panoramica"))
            projectInfo3dVision.setCodePano(currentValue.trim());
        else if (qName.equalsIgnoreCase("img_preview_variante"))
            projectInfo3dVision.setImgPreviewVariante(currentValue.trim());
        else if(qName.equalsIgnoreCase("img_variante"))
            projectInfo3dVision.setImgVariante(currentValue.trim());
        else if(qName.equalsIgnoreCase("codice_talk_image"))
            projectInfo3dVision.setCodeTalkImage(currentValue.trim());
        else if(qName.equalsIgnoreCase("hex_color"))
            projectInfo3dVision.setHexColor(currentValue.trim());
        else if(qName.equalsIgnoreCase("item_code"))
            projectInfo3dVision.setItemCode(currentValue.trim());
        else if(qName.equalsIgnoreCase("item_description"))
            projectInfo3dVision.setItemDescription(currentValue.trim());
        else if(qName.equalsIgnoreCase("item_collection"))
            projectInfo3dVision.setItemCollection(currentValue.trim());
        else if(qName.equalsIgnoreCase("default"))
            projectInfo3dVision.setItemDefault(currentValue.trim());
        else if(qName.equalsIgnoreCase("point_x"))
            projectInfo3dVision.setItemPointX(Integer.parseInt(currentValue.trim()));
        else if(qName.equalsIgnoreCase("point_y"))
            projectInfo3dVision.setItemPointY(Integer.parseInt(currentValue.trim()));
        else if (qName.equalsIgnoreCase("RECORD")){
            // add record infos da var in Arraylist
            projectInfo3dVisionList.add(projectInfo3dVision);
        }else if (qName.equalsIgnoreCase("ballon_dx"))
            projectInfo3dVision.setBalloonX(Integer.parseInt(currentValue.trim()));
        else if (qName.equalsIgnoreCase("ballon_dy"))
            projectInfo3dVision.setBalloonY(Integer.parseInt(currentValue.trim()));
        // Without this reset, the text of one element would be carried into the next field.
        currentValue = "";
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        if (currentElement) {
            // SAX may deliver one element's text in several chunks, so chunks are appended rather
            // than assigned.
            currentValue = currentValue + new String(ch, start, length);
        }
    }


}
