/*
 * Builds an in-memory DOM document that describes a local project. Its project root holds a
 * preview path and a panos list with one pano entry per virtual-tour attachment. Paths are written
 * relative to the project folder by cutting the folder's path length off their front. For each
 * tour, the sx and dx panorama paths come from the tour's cardboard folder, and the dx entry falls
 * back to the sx path when the dx file is not found under the storage folder.
 */
package com.calretor.domus3d360.project;

import android.content.Context;

import com.calretor.domus3d360.dataPersistence.FilesHelper;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class generates the XML description of a local project (preview and panoramas).
 */
public class LocalProjectXMLSerialized {

    private Context mContext;
    private FilesHelper filesHelper;

    public LocalProjectXMLSerialized(Context context) {
        mContext = context;
        // The helper's manager supplies the storage folder, which serializePano uses to check
        // whether a dx file exists.
        filesHelper = new FilesHelper(mContext);
    }

    /**
     * Returns null when no parser can be configured. Otherwise it returns the document without
     * writing it anywhere.
     */
    public Document toXml(LocalProject localProject) {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
        // This is the first three segments of the preview path, as RemoteProject.getFolder derives
        // it.
        File rootFolder = localProject.getFolder();

        // root elements
        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("project");
        doc.appendChild(rootElement);

        // preview
        Element preview = doc.createElement("preview");
        // For the folder a/b/c and the preview a/b/c/preview.jpg, the text is /preview.jpg, with
        // the leading separator kept.
        preview.appendChild(doc.createTextNode(getRelativePath(rootFolder, new File(localProject.getLocalPreview()))));
        rootElement.appendChild(preview);

        // panos
        Element panos = doc.createElement("panos");
        rootElement.appendChild(panos);

        // one pano element per virtual tour
        for (ProjectAttachment attach : localProject.getAttachments()) {
            // Attachments of any other type are skipped, so panos can be left empty.
            if (attach.getFileType().equals(ProjectAttachment.FileType.VIRTUALTOUR)) {
                Element panoTag = serializePano(localProject, rootFolder, attach, doc);
                panos.appendChild(panoTag);
            }
        }
        return doc;
    }

    private String getRelativePath(File base, File file) {
        // Removes the first base-path-length characters of the file's path. For the base a/b/c and
        // the file a/b/c/x/y.jpg, the result is /x/y.jpg.
        return file.getPath().substring(base.getPath().length());
    }

    private Element serializePano(LocalProject p, File rootFolder, ProjectAttachment attach, Document doc) {
        ProjectAttachmentVirtualTour pvt = new ProjectAttachmentVirtualTour(attach);

        // Both image names sit inside the cardboard folder: the r0 name is the dx image and the
        // other is the sx image.
        String panoDxFileRel = pvt.getCardboardPath() + "/pano_complete_r0.jpg";
        String panoSxFileRel = pvt.getCardboardPath() + "/pano_complete0.jpg";
        String panoDxFileRelRel = getRelativePath(rootFolder, new File(panoDxFileRel));
        String panoSxFileRelRel = getRelativePath(rootFolder, new File(panoSxFileRel));
        // Joins the storage folder and the dx path with a slash, only for the existence check
        // below.
        File panoDxFileAbs = new File(filesHelper.getManager().getFolder() + "/" + panoDxFileRel);

        Element panoTag = doc.createElement("pano");
        Element panosx = doc.createElement("panosx");
        panosx.appendChild(doc.createTextNode(panoSxFileRelRel));
        panoTag.appendChild(panosx);

        Element panodx = doc.createElement("panodx");
        // put always dx. If there is a specific dx file, replace the content with it.
        if (panoDxFileAbs.exists()) {
            panodx.appendChild(doc.createTextNode(panoDxFileRelRel));
        } else {
            panodx.appendChild(doc.createTextNode(panoSxFileRelRel));
        }
        panoTag.appendChild(panodx);

        Element description = doc.createElement("description");
        // The description element carries the attachment's name, not its description field.
        description.appendChild(doc.createTextNode(attach.getName()));
        panoTag.appendChild(description);
        return panoTag;
    }


}
