/*
 * Downloads a project's preview image, company logo and listed files from a cloud REST service
 * into local storage, then unpacks virtual-tour attachments and post-processes them. The public
 * download entry points choose an access scope: public, a private basket with an auth token, or a
 * share token. Each scope becomes a URL path prefix, and the steps run in a fixed order: preview,
 * files, company logo, then attachment setup. The project given to the constructor is the only
 * shared state and supplies every server path and local target path. Panorama tours are unzipped,
 * merged with bundled navigation assets and patched in place, and their cube faces are stitched
 * into horizontal strip images.
 */
package com.calretor.domus3d360.cloudServices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.ProjectAttachment;
import com.calretor.domus3d360.project.ProjectAttachmentVirtualTour;
import com.calretor.domus3d360.project.ProjectFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class offers methods to download files of a project from the cloud.
 */
public abstract class DomusProjectDownloader extends FileDownloader {

    /**
     * Asset folder whose whole tree is copied into each panorama tour folder after that tour's
     * archive has been extracted.
     */
    private static final String BASE_DOC_NAVIGATION_FOLDER = "baseDocNavigation3D";
    /**
     * Key handed to unzip for panorama archives only; Vision3D archives are unpacked through
     * unzipVision3d, which takes no key.
     */
    private static final String ZIP_ENCRYPTION_KEY = "YOUR_ZIP_ENCRYPTION_KEY";
    /**
     * Platform name separator used to join asset paths and tour image paths; the XML file and
     * stitched image names are joined with a literal "/" instead.
     */
    private final static String FILES_SEPARATOR = File.separator;
    /**
     * Supplies every server path, local path, company id and attachment list used here; it is set
     * once by the constructor and read by all download and setup methods.
     */
    protected LocalProject project;

    /**
     * Only stores the project; no request is made until one of the download methods runs.
     */
    public DomusProjectDownloader(LocalProject project){
        this.project = project;
    }

    /**
     * Download public project files (project and company images and every project file (like .pdf and .dxf))
     */
    public void download() {
        // A null basket id sends download(String, String) down its public branch, so this fetches
        // the public preview, the public files and the company logo, then sets up attachments.
        download(null, null);
    }

    /**
     * Download project files depending of basketId and authToken
     * If basketId value is null or empty then download public files
     * else download private files with authToken value
     * @param basketId basket id
     * @param authToken authorization token used to get private files (optional)
     */
    public void download(String basketId, String authToken) {
        // An empty basket id counts as public, the same as null; only a non-empty id switches to
        // the private endpoints that use the auth token.
        if (basketId != null && !basketId.isEmpty()) {
            // Preview first, then files; both calls get the same basket prefix and the same token.
            downloadPrivatePreview(basketId, authToken);
            downloadPrivateFiles(basketId, authToken);
        } else {
            downloadPublicPreview();
            downloadPublicFiles();
        }
        // The company logo is fetched in both branches and never with an auth token.
        downloadCompanyPreview();
        // Attachment setup runs last, so unpacking and image stitching start only after every
        // download call above has returned.
        configAttachments();
    }

    /**
     * Download project files for a token (project and company images and every project file (like .pdf and .dxf))
     * Does nothing if the token is null or empty
     * @param token token used to get the files
     */
    public void download(String token) {
        // A missing token returns before any request, so unlike the other entry points not even
        // the company logo is fetched.
        if (token == null || token.isEmpty())
            return;
        downloadTokenPreview(token);
        downloadTokenFiles(token);
        downloadCompanyPreview();
        configAttachments();
    }

    /**
     * Download public project preview (exclude company logo)
     *
     * @return result of the download request
     */
    public int downloadPublicPreview() {
        // A null basket and a null token give an empty path prefix and no auth value, so the
        // request goes to the base projects path.
        return downloadPreview(null, null);
    }

    /**
     * Download public project files (exclude preview and company logo)
     */
    private void downloadPublicFiles() {
        downloadFiles(null, null);
    }

    /**
     * Download private project preview (exclude company logo)
     *
     * @return result of the download request
     */
    public int downloadPrivatePreview(String basketId, String authToken) {
        // The trailing slash turns the id into a path segment. For basket "42" and token "t", the
        // URL contains "projects/42/resources/images" and the auth value becomes
        // RESTinterrogations.AUTH_TOKEN followed by "t".
        return downloadPreview(basketId + "/", authToken);
    }

    /**
     * Download private project files (exclude preview and company logo)
     */
    private void downloadPrivateFiles(String basketId, String authToken) {
        downloadFiles(basketId + "/", authToken);
    }

    /**
     * Download project preview for token (exclude company logo)
     *
     * @return result of the download request
     */
    public int downloadTokenPreview(String token) {
        // Token access uses a "tokens/<token>/" prefix and sends no auth value; for example, token
        // "abc" gives "projects/tokens/abc/resources/images".
        return downloadPreview("tokens/"+token+"/", null);
    }

    /**
     * Download token project files (exclude preview and company logo)
     *
     */
    private void downloadTokenFiles(String token) {
        // Uses the same "tokens/<token>/" prefix as the token preview, also with no auth value.
        downloadFiles("tokens/"+token+"/", null);
    }

    /**
     * Download preview image (exclude company logo)
     * @param basketId basketId if it is private basket
     *                 or null if it is public basket
     * @param authToken authorization token used to get private files (optional)
     *
     * @return result of the download request
     */
    public int downloadPreview(String basketId, String authToken) {
        Log.d("yes_download", "entro in download preview");
        // A null prefix becomes empty so that the concatenation below does not put the text "null"
        // into the URL.
        if (basketId == null)
            basketId = "";
        // The raw token gets the AUTH_TOKEN prefix here, so callers pass it bare; a null token
        // stays null and the request is sent without one.
        if (authToken != null)
            authToken = RESTinterrogations.AUTH_TOKEN + authToken;
        // The project's preview path goes into the query unchanged with a requested height of 120,
        // and the image is saved to the project's local preview path; the return value is whatever
        // downloadFile reports.
        return downloadFile("https://cloud.vendor.example/api/viewer/cloud/v2/projects/" + basketId + "resources/images?path="+project.getPreview()+ "&height=120",
                ConnectionManager.Method.GET, authToken, null,
                project.getLocalPreview());
    }

    /**
     * Download company logo image
     *
     * @return result of the download request
     */
    private int downloadCompanyPreview() {

        // Each backslash in the logo path becomes %5C and each space becomes %20 before the path
        // goes into the query, so "logos\my logo.png" becomes "logos%5Cmy%20logo.png"; the regex
        // "\\\\" matches one literal backslash. The logo is requested at height 300 and stored at
        // the logo file's local path.
        return downloadFile("https://cloud.vendor.example/api/viewer/cloud/v2/companies/" + project.getCompanyId()+ "/resources/images?path="+project.getCompanyLogoFile().getPath().replaceAll("\\\\","%5C").replaceAll(" ","%20")+ "&height=300", ConnectionManager.Method.GET, null, null,
                project.getCompanyLogoFile().getLocalPath());
    }

    /**
     * Download all project files (exclude preview and company logo)
     * @param basketId basketId if it is private basket
     *                 or null if it is public basket
     * @param authToken authorization token used to get private files (optional)
     * @return always 0
     */
    private int downloadFiles(String basketId, String authToken) {
        // Applies the same prefix and token handling as downloadPreview, once, so every file in
        // the loop below shares the result.
        if (basketId == null)
            basketId = "";
        if (authToken != null)
            authToken = RESTinterrogations.AUTH_TOKEN + authToken;
        // Files are fetched one after another in list order, and each per-file result is
        // discarded, so a failed file does not stop the remaining ones.
        for (ProjectFile file : project.getFiles()) {
            downloadFile(file, basketId, authToken);
        }
        return 0;
    }

    private int downloadFile(ProjectFile file, String basketId, String authToken) {
        // The file's server path is used for the query and its local path as the save target.
        return downloadFileFromServer(file.getPath(), file.getLocalPath(), basketId, authToken);
    }

    private int downloadFileFromServer(String serverPath, String localFilePath, String basketId, String authToken) {
        // A file with no server path or no local path is skipped without a request and reported as
        // 0.
        if (serverPath == null || serverPath.isEmpty() || localFilePath == null || localFilePath.isEmpty())
            return 0;

        // The server path is appended after "path=" without encoding; basketId is either empty or
        // already ends with its slash.
        downloadFile("https://cloud.vendor.example/api/viewer/cloud/v2/projects/" + basketId + "resources/files?path=" + serverPath, ConnectionManager.Method.GET, authToken, null,
                localFilePath);
        // Returns 1 whenever a request was sent, whatever downloadFile reported.
        return 1;
    }

    private void configAttachments() {
        // A null or empty attachment list leaves nothing to unpack.
        if (project.getAttachments() == null || project.getAttachments().isEmpty())
            return;
        for (ProjectAttachment attachment : project.getAttachments()) {
            // Only virtual tour and Vision3D attachments are handled, and every other type is left
            // as downloaded. Both handled types are wrapped in a ProjectAttachmentVirtualTour,
            // which supplies the zip path and the target folder.
            if (attachment.getFileType() == ProjectAttachment.FileType.VIRTUALTOUR) {
                ProjectAttachmentVirtualTour projectAttachmentVirtualTour = new ProjectAttachmentVirtualTour(attachment);
                configPano360(projectAttachmentVirtualTour);
            } else if (attachment.getFileType() == ProjectAttachment.FileType.VISION3D) {
                ProjectAttachmentVirtualTour projectAttachmentVirtualTour = new ProjectAttachmentVirtualTour(attachment);
                configVision3d(projectAttachmentVirtualTour);
            }
        }
    }

    private void configVision3d(ProjectAttachmentVirtualTour virtualTour) {
        File virtualTourZip = new File(virtualTour.getVirtualTourZip());
        // The tour folder is resolved under the storage root and created with its parents before
        // extraction; the mkdirs result is ignored, so an existing folder is accepted.
        File virtualTourFolder = new File(getStorageAbsolutePath(), virtualTour.getVirtualTourFolder());
        virtualTourFolder.mkdirs();

        // The attachment's zip path is taken as relative to the storage root.
        File source = new File(getStorageAbsolutePath(), virtualTourZip.getPath());
        String dest = virtualTourFolder.getPath();
        // Vision3D archives are only unpacked; no asset copy, XML patch or stitching follows.
        unzipVision3d(source.getPath(),dest);

    }

    /**
     * Unpacks a panorama tour, adds the navigation assets and patches the tour XML. It then runs
     * two stitching passes per cube: one from the original face images and one from the "2"
     * variants. Each pass parses the XML afresh and catches its own exceptions, so a failure in
     * the first pass still lets the second one run.
     */
    private void configPano360(ProjectAttachmentVirtualTour virtualTour) {

        File virtualTourZip = new File(virtualTour.getVirtualTourZip());
        File virtualTourFolder = new File(getStorageAbsolutePath(), virtualTour.getVirtualTourFolder());
        virtualTourFolder.mkdirs();

        File source = new File(getStorageAbsolutePath(), virtualTourZip.getPath());
        String dest = virtualTourFolder.getPath();

        // Failures in unzip, the asset copy or the XML patch are rethrown unchecked to the
        // download caller through sneakyThrow. Errors such as OutOfMemoryError from either pass
        // are rethrown the same way, because the inner blocks catch only Exception.
        try {
            // Order matters: the archive must be extracted before assets are copied over it and
            // before the XML file it contains is patched and parsed.
            unzip(ZIP_ENCRYPTION_KEY, source.getPath(), dest);
            copyAssetFolder(BASE_DOC_NAVIGATION_FOLDER, virtualTour.getVirtualTourFolder());
            // Must run before parsing, so the inserted startup attribute and actions are in the
            // file the passes read; every call inserts again, so running it twice on one file
            // doubles the text.
            correctNavigationFiles(virtualTourFolder);
            try {
                File fXmlFile = new File(dest + "/krpano.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);
                doc.getDocumentElement().normalize();

                // The NodeList is live, so plugins are removed from the last index down; removing
                // from index 0 upward would shift later items and skip every other one.
                NodeList list = doc.getElementsByTagName("plugin");
                for (int temp = list.getLength() - 1; temp >= 0; temp--) {
                    Node plugin = list.item(temp);
                    plugin.getParentNode().removeChild(plugin);
                }

                // The plugin-free document is written back over the same XML file before
                // stitching, so the second pass also reads it without plugins.
                Transformer tf = TransformerFactory.newInstance().newTransformer();
                File file = new File(dest + "/krpano.xml");
                StreamResult result = new StreamResult(file);
                tf.transform(new DOMSource(doc), result);


                // The six face lists are read in parallel: the i-th right, left, up, down, front
                // and back elements together form cube i.
                NodeList listNodeRight = doc.getElementsByTagName("right");
                NodeList listNodeLeft = doc.getElementsByTagName("left");
                NodeList listNodeUp = doc.getElementsByTagName("up");
                NodeList listNodeDown = doc.getElementsByTagName("down");
                NodeList listNodeFront = doc.getElementsByTagName("front");
                NodeList listNodeBack = doc.getElementsByTagName("back");

                // The loop count follows the right faces, and item() returns null past a list's
                // end, so a cube that lacks any face is skipped instead of failing.
                for (int temp = 0; temp < listNodeRight.getLength(); temp++) {

                    if (listNodeRight.item(temp) != null && listNodeLeft.item(temp) != null && listNodeUp.item(temp) != null && listNodeDown.item(temp) != null && listNodeFront.item(temp) != null && listNodeBack.item(temp) != null) {
                        Node nodeRight = listNodeRight.item(temp);
                        Node nodeLeft = listNodeLeft.item(temp);
                        Node nodeUp = listNodeUp.item(temp);
                        Node nodeDown = listNodeDown.item(temp);
                        Node nodeFront = listNodeFront.item(temp);
                        Node nodeBack = listNodeBack.item(temp);

                        Element elRight = (Element) nodeRight;
                        Element elLeft = (Element) nodeLeft;
                        Element elUp = (Element) nodeUp;
                        Element elDown = (Element) nodeDown;
                        Element elFront = (Element) nodeFront;
                        Element elBack = (Element) nodeBack;

                        // Each face url has its backslashes turned into forward slashes and is
                        // resolved relative to the tour folder.
                        File fileRight = new File(dest + FILES_SEPARATOR + elRight.getAttribute("url").replace("\\", "/"));
                        File fileLeft = new File(dest + FILES_SEPARATOR + elLeft.getAttribute("url").replace("\\", "/"));
                        File fileUp = new File(dest + FILES_SEPARATOR + elUp.getAttribute("url").replace("\\", "/"));
                        File fileDown = new File(dest + FILES_SEPARATOR + elDown.getAttribute("url").replace("\\", "/"));
                        File fileFront = new File(dest + FILES_SEPARATOR + elFront.getAttribute("url").replace("\\", "/"));
                        File fileBack = new File(dest + FILES_SEPARATOR + elBack.getAttribute("url").replace("\\", "/"));

                        // The output is named by cube index, so the first cube writes
                        // pano_complete0.jpg.
                        File filePanoComplete = new File(dest + "/pano_complete" + temp + ".jpg");


                        // Default options, so each face is decoded at full size.
                        BitmapFactory.Options options = new BitmapFactory.Options();


                        Bitmap bitmapRight = BitmapFactory.decodeFile(fileRight.getAbsolutePath(), options);
                        Bitmap bitmapLeft = BitmapFactory.decodeFile(fileLeft.getAbsolutePath(), options);
                        Bitmap bitmapUp = BitmapFactory.decodeFile(fileUp.getAbsolutePath(), options);
                        Bitmap bitmapDown = BitmapFactory.decodeFile(fileDown.getAbsolutePath(), options);
                        Bitmap bitmapFront = BitmapFactory.decodeFile(fileFront.getAbsolutePath(), options);
                        Bitmap bitmapBack = BitmapFactory.decodeFile(fileBack.getAbsolutePath(), options);
                        Bitmap[] bitmapsArray = new Bitmap[]{bitmapRight, bitmapLeft, bitmapUp, bitmapDown, bitmapFront, bitmapBack};


                        // The strip is as wide as all six faces together and as tall as the right
                        // face, so the faces are expected to share one height. A face that failed
                        // to decode is null and throws here, which ends this pass for all
                        // remaining cubes.
                        Bitmap finalBitmap = Bitmap.createBitmap(
                                bitmapsArray[0].getWidth()
                                        + bitmapsArray[1].getWidth()
                                        + bitmapsArray[2].getWidth()
                                        + bitmapsArray[3].getWidth()
                                        + bitmapsArray[4].getWidth()
                                        + bitmapsArray[5].getWidth(),
                                bitmapsArray[0].getHeight(),
                                Bitmap.Config.ARGB_8888
                        );

                        Canvas canvas = new Canvas(finalBitmap);
                        Paint paint = new Paint();
                        // Faces are laid left to right in the order right, left, up, down, front,
                        // back, each starting where the previous one ends. With six 1024-pixel
                        // faces, the x offsets are 0, 1024, 2048, 3072, 4096 and 5120.
                        canvas.drawBitmap(bitmapRight, 0, 0, paint);
                        canvas.drawBitmap(bitmapLeft, bitmapRight.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapUp, bitmapRight.getWidth() + bitmapLeft.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapDown, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapFront, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth() + bitmapDown.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapBack, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth() + bitmapDown.getWidth() + bitmapFront.getWidth(), 0, paint);

                        // Sources are freed as soon as they are drawn, so their pixel memory is
                        // released before the scaled copy is allocated.
                        bitmapRight.recycle();
                        bitmapLeft.recycle();
                        bitmapUp.recycle();
                        bitmapDown.recycle();
                        bitmapFront.recycle();
                        bitmapBack.recycle();


                        // Whatever the face size, the strip is forced to 6144 by 1024, which is
                        // six 1024-pixel squares; six 512-pixel faces (3072 by 512) are doubled in
                        // both directions.
                        int newWidth = 6144;
                        int newHeight = 1024;
                        Bitmap newBitmap = Bitmap.createScaledBitmap(finalBitmap, newWidth, newHeight, true);
                        finalBitmap.recycle();

                        Matrix matrix = new Matrix();

                        // preScale applies the mirror before the rotation: a point (x, y) goes to
                        // (-x, y) and then to (x, -y). The net effect flips the strip top to
                        // bottom and keeps the left-right face order.
                        matrix.setRotate(180);

                        matrix.preScale(-1, 1);

                        // A flip keeps the dimensions, so the result is again 6144 by 1024.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(),
                                matrix, true);
                        newBitmap.recycle();


                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(filePanoComplete);
                            // The bitmap is written as lossless PNG data; PNG encoding ignores the
                            // quality value of 100.
                            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            rotatedBitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    // The stream is closed in finally, so the file handle is
                                    // released even when compression fails; a failed close is only
                                    // logged.
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The second pass builds pano_complete_r<i>.jpg strips from alternative face images,
            // reading the XML that the first pass already stripped of plugins.
            try {

                File fXmlFile = new File(dest + "/krpano.xml");

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);
                doc.getDocumentElement().normalize();

                NodeList listNodeRight = doc.getElementsByTagName("right");
                NodeList listNodeLeft = doc.getElementsByTagName("left");
                NodeList listNodeUp = doc.getElementsByTagName("up");
                NodeList listNodeDown = doc.getElementsByTagName("down");
                NodeList listNodeFront = doc.getElementsByTagName("front");
                NodeList listNodeBack = doc.getElementsByTagName("back");


                for (int temp = 0; temp < listNodeRight.getLength(); temp++) {

                    if (listNodeRight.item(temp) != null && listNodeLeft.item(temp) != null && listNodeUp.item(temp) != null && listNodeDown.item(temp) != null && listNodeFront.item(temp) != null && listNodeBack.item(temp) != null) {

                        Node nodeRight = listNodeRight.item(temp);
                        Node nodeLeft = listNodeLeft.item(temp);
                        Node nodeUp = listNodeUp.item(temp);
                        Node nodeDown = listNodeDown.item(temp);
                        Node nodeFront = listNodeFront.item(temp);
                        Node nodeBack = listNodeBack.item(temp);

                        Element elRight = (Element) nodeRight;
                        Element elLeft = (Element) nodeLeft;
                        Element elUp = (Element) nodeUp;
                        Element elDown = (Element) nodeDown;
                        Element elFront = (Element) nodeFront;
                        Element elBack = (Element) nodeBack;

                        // The last four characters of each url path are cut off. For example,
                        // "tour/f.jpg" gives the variant "tour/f2.jpg" here and "tour/f_2.jpg" in
                        // the block below.
                        String pathRight = new File(dest + FILES_SEPARATOR + elRight.getAttribute("url").replace("\\", "/")).toString();
                        String pathRight2 = pathRight.substring(0, pathRight.length() - 4) + "2.jpg";
                        String pathLeft = new File(dest + FILES_SEPARATOR + elLeft.getAttribute("url").replace("\\", "/")).toString();
                        String pathLeft2 = pathLeft.substring(0, pathLeft.length() - 4) + "2.jpg";
                        String pathUp = new File(dest + FILES_SEPARATOR + elUp.getAttribute("url").replace("\\", "/")).toString();
                        String pathUp2 = pathUp.substring(0, pathUp.length() - 4) + "2.jpg";
                        String pathDown = new File(dest + FILES_SEPARATOR + elDown.getAttribute("url").replace("\\", "/")).toString();
                        String pathDown2 = pathDown.substring(0, pathDown.length() - 4) + "2.jpg";
                        String pathFront = new File(dest + FILES_SEPARATOR + elFront.getAttribute("url").replace("\\", "/")).toString();
                        String pathFront2 = pathFront.substring(0, pathFront.length() - 4) + "2.jpg";
                        String pathBack = new File(dest + FILES_SEPARATOR + elBack.getAttribute("url").replace("\\", "/")).toString();
                        String pathBack2 = pathBack.substring(0, pathBack.length() - 4) + "2.jpg";

                        File fileRightRaddrizzata = new File(pathRight.substring(0, pathRight.length() - 4) + "_2.jpg");
                        File fileLeftRaddrizzata = new File(pathLeft.substring(0, pathLeft.length() - 4) + "_2.jpg");
                        File fileUpRaddrizzata = new File(pathUp.substring(0, pathUp.length() - 4) + "_2.jpg");
                        File fileDownRaddrizzata = new File(pathDown.substring(0, pathDown.length() - 4) + "_2.jpg");
                        File fileFrontRaddrizzata = new File(pathFront.substring(0, pathFront.length() - 4) + "_2.jpg");
                        File fileBackRaddrizzata = new File(pathBack.substring(0, pathBack.length() - 4) + "_2.jpg");


                        // The "_r" infix keeps this pass's outputs apart from the first pass's
                        // pano_complete<i>.jpg files.
                        File filePanoComplete = new File(dest + "/pano_complete_r" + temp + ".jpg");


                        BitmapFactory.Options options = new BitmapFactory.Options();

                        Bitmap bitmapRight, bitmapLeft, bitmapUp, bitmapDown2, bitmapFront, bitmapBack;
                        // The "_2" files are used as they are only when all six exist; if any one
                        // is missing, the "2" variants are loaded instead and the up face is
                        // turned.
                        if (fileRightRaddrizzata.exists() && fileLeftRaddrizzata.exists() && fileUpRaddrizzata.exists() && fileDownRaddrizzata.exists() && fileFrontRaddrizzata.exists() && fileBackRaddrizzata.exists()) {
                            bitmapRight = BitmapFactory.decodeFile(fileRightRaddrizzata.getAbsolutePath(), options);
                            bitmapLeft = BitmapFactory.decodeFile(fileLeftRaddrizzata.getAbsolutePath(), options);
                            bitmapUp = BitmapFactory.decodeFile(fileUpRaddrizzata.getAbsolutePath(), options);
                            bitmapDown2 = BitmapFactory.decodeFile(fileDownRaddrizzata.getAbsolutePath(), options);
                            bitmapFront = BitmapFactory.decodeFile(fileFrontRaddrizzata.getAbsolutePath(), options);
                            bitmapBack = BitmapFactory.decodeFile(fileBackRaddrizzata.getAbsolutePath(), options);
                        } else {
                            bitmapRight = BitmapFactory.decodeFile(pathRight2, options);
                            bitmapLeft = BitmapFactory.decodeFile(pathLeft2, options);

                            Bitmap bitmapUpSource = BitmapFactory.decodeFile(pathUp2, options);


                            Matrix matrixUp = new Matrix();

                            // The two mirrors, on y and then on x, combine into (x, y) to (-x,
                            // -y), which is a 180-degree turn.
                            matrixUp.preScale(1, -1);
                            matrixUp.preScale(-1, 1);


                            bitmapUp = Bitmap.createBitmap(bitmapUpSource, 0, 0, bitmapUpSource.getWidth(), bitmapUpSource.getWidth(),
                                    matrixUp, true);

                            // The source is freed once its turned copy exists.
                            bitmapUpSource.recycle();


                            Bitmap bitmapDown3 = BitmapFactory.decodeFile(pathDown2, options);

                            Matrix matrixDown = new Matrix();


                            matrixDown.preScale(1, -1);

                            matrixDown.preScale(-1, 1);

                            bitmapDown2 = Bitmap.createBitmap(bitmapDown3, 0, 0, bitmapDown3.getWidth(), bitmapDown3.getWidth(),
                                    matrixUp, true);

                            bitmapDown3.recycle();


                            bitmapFront = BitmapFactory.decodeFile(pathFront2, options);
                            bitmapBack = BitmapFactory.decodeFile(pathBack2, options);
                        }


                        // From here the steps match the first pass: concatenate, scale to 6144 by
                        // 1024, flip top to bottom, and save as PNG data.
                        Bitmap[] bitmapsArray = new Bitmap[]{bitmapRight, bitmapLeft, bitmapUp, bitmapDown2, bitmapFront, bitmapBack};


                        Bitmap finalBitmap = Bitmap.createBitmap(
                                bitmapsArray[0].getWidth()
                                        + bitmapsArray[1].getWidth()
                                        + bitmapsArray[2].getWidth()
                                        + bitmapsArray[3].getWidth()
                                        + bitmapsArray[4].getWidth()
                                        + bitmapsArray[5].getWidth(),
                                bitmapsArray[0].getHeight(),
                                Bitmap.Config.ARGB_8888
                        );


                        Canvas canvas = new Canvas(finalBitmap);
                        Paint paint = new Paint();
                        canvas.drawBitmap(bitmapRight, 0, 0, paint);
                        canvas.drawBitmap(bitmapLeft, bitmapRight.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapUp, bitmapRight.getWidth() + bitmapLeft.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapDown2, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapFront, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth() + bitmapDown2.getWidth(), 0, paint);
                        canvas.drawBitmap(bitmapBack, bitmapRight.getWidth() + bitmapLeft.getWidth() + bitmapUp.getWidth() + bitmapDown2.getWidth() + bitmapFront.getWidth(), 0, paint);


                        bitmapRight.recycle();
                        bitmapLeft.recycle();
                        bitmapUp.recycle();
                        bitmapDown2.recycle();
                        bitmapFront.recycle();
                        bitmapBack.recycle();


                        int newWidth = 6144;
                        int newHeight = 1024;
                        Bitmap newBitmap = Bitmap.createScaledBitmap(finalBitmap, newWidth, newHeight, true);
                        finalBitmap.recycle();

                        Matrix matrix = new Matrix();
                        matrix.setRotate(180);
                        matrix.preScale(-1, 1);

                        Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(),
                                matrix, true);
                        newBitmap.recycle();

                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(filePanoComplete);
                            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            rotatedBitmap.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original throwable unchanged; the "throw" in front only
            // tells the compiler that this path ends here.
            throw sneakyThrow(throwable);
        }

    }

    /**
     * Patches the tour XML in place with two byte-level insertions: a startup attribute at byte
     * offset 30, then a block of style and action definitions 10 bytes before the end. Each
     * insertion shifts the rest of the file, and the second offset is measured after the first
     * insertion has grown the file.
     */
    private void correctNavigationFiles(File rootFolder) {
        try {
            RandomAccessFile raf = new RandomAccessFile(new File(rootFolder, "krpano.xml"), "rw");

            // The leading and trailing spaces keep the attribute separated from the surrounding
            // text once it is spliced in.
            String krpanoStartup = " onstart=\"startup();\" ";
            int lineStart = 30;
            // The offset counts bytes, not lines; getBytes uses the platform default charset.
            inserBytes(raf, lineStart, krpanoStartup.getBytes());

            String scriptText = " <style name=\"ani_black\" url=\"hotspots/hotspot-512.png\" altonloaded=\"if(isphone, mul(scale,2)); onloaded();\" onclick=\"showpic();\" scale=\"0.4\" />\n" +
                    "<style name=\"scene_ani_black\" url=\"hotspots/scene-hotspot-512.png\" altonloaded=\"if(isphone, mul(scale,2)); onloaded();\" onclick=\"gotoscene();\" scale=\"0.4\" />\n" +
                    "<style name=\"ani_white\" url=\"hotspots/hotspot-512-white.png\" altonloaded=\"if(isphone, mul(scale,2)); onloaded();\" onclick=\"showpic();\" scale=\"0.4\" />\n" +
                    "<style name=\"scene_ani_white\" url=\"hotspots/scene-hotspot-512-white.png\" altonloaded=\"if(isphone, mul(scale,2)); onloaded();\" onclick=\"gotoscene();\" scale=\"0.4\" />\n" +
                    "<action name=\"startup\"> if(startscene === null, set(startscene,get(scene[0].name)) ); loadscene(get(startscene),null,MERGE); </action>\n" +
                    "<action name=\"gotoscene\"> looktohotspot(get(name)); loadscene(get(pic),null,MERGE,BLEND(0.5)); </action>\n" +
                    "<action name=\"hotspot_animate\">   inc(frame,1,get(frames),0);  mul(ypos,frame,frameheight); txtadd(crop,'0|',get(ypos),'|',get(framewidth),'|',get(frameheight));   delayedcall(0.03, hotspot_animate() );  </action>\n" +
                    "<action name=\"calc_flyout_size\">  div(screen_sideaspect, stagewidth, stageheight); div(hotspot_sideaspect, hotspot[%1].width, hotspot[%1].height);  if(screen_sideaspect LT hotspot_sideaspect  ,   div(hotspot[%1].width,stagewidth,stageheight);  mul(hotspot[%1].width,80);  txtadd(hotspot[%1].width,'%');   set(hotspot[%1].height,prop);   ,   set(hotspot[%1].width,prop); set(hotspot[%1].height,80%); );  </action>\n" +
                    "<action name=\"flyin\">  if(hotspot[%1].flying == 0.0, hotspot[%1].resetsize();  calc_flyout_size(%1); ); if(hotspot[%1].oldscale === null, copy(hotspot[%1].oldscale, hotspot[%1].scale) );   if(hotspot[%1].oldrx === null, copy(hotspot[%1].oldrx, hotspot[%1].rx)  );  if(hotspot[%1].oldry === null, copy(hotspot[%1].oldry, hotspot[%1].ry)  );  if(hotspot[%1].oldrz === null, copy(hotspot[%1].oldrz, hotspot[%1].rz)  );  set(hotspot[%1].enabled,true);  set(hotspot[%1].visible,true);  tween(hotspot[%1].alpha,  1.0);  tween(hotspot[%1].flying, 1.0);  tween(hotspot[%1].scale,  1.0);  tween(hotspot[%1].rx, 0.0);  tween(hotspot[%1].ry, 0.0);  tween(hotspot[%1].rz, 0.0);  </action>\n" +
                    "<action name=\"flyout\">  set(hotspot[%1].enabled,false);  tween(hotspot[%1].alpha,  0.0, 0.5, default, set(hotspot[%1].visible,false); );  tween(hotspot[%1].flying, 0.0);  tween(hotspot[%1].scale,  get(hotspot[%1].oldscale));   tween(hotspot[%1].rx,  get(hotspot[%1].oldrx));  tween(hotspot[%1].ry,  get(hotspot[%1].oldry));  tween(hotspot[%1].rz,  get(hotspot[%1].oldrz));  </action>\n" +
                    "<action name=\"showpic\">   txtadd(key,get(name),'k');  if(hotspot[get(key)] === null,  txtadd(picfilename,'%CURRENTXML%/',get(pic));   addhotspot(get(key));   getcenter(hsath,hsatv);  copy(hotspot[get(key)].ath, hsath);  copy(hotspot[get(key)].atv, hsatv);  set(hotspot[get(key)].visible,false);   set(hotspot[get(key)].distorted,true);  set(hotspot[get(key)].zorder,2); set(hotspot[get(key)].scale,0.1);   set(hotspot[get(key)].alpha,0.0);   set(hotspot[get(key)].onloaded, flyin(get(name)) );  set(hotspot[get(key)].onclick, flyout(get(name)) );  copy(hotspot[get(key)].url,picfilename); ,   flyin(get(key)); );  </action> ";
            // Measured after the 22-byte startup insertion, so a 500-byte file is 522 bytes long
            // here and the script goes in at byte 512.
            int imgAddStart = (int) raf.length() - 10;
            inserBytes(raf, imgAddStart, scriptText.getBytes());

            raf.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts bytes at posToInsert by reading everything from that position to the end, writing
     * that tail back shifted by bytes.length, then writing the new bytes into the gap. For 5 bytes
     * inserted at 30 in a 100-byte file, 70 bytes move to 35..104 and the file grows to 105. The
     * whole tail is held in memory, and a position past the end makes the array size negative,
     * which throws.
     */
    private void inserBytes(RandomAccessFile raf, int posToInsert, byte[] bytes) throws IOException {

        byte[] rest = new byte[(int) raf.length() - posToInsert];

        raf.seek(posToInsert);
        raf.readFully(rest);

        raf.seek(posToInsert + bytes.length);
        raf.write(rest);

        raf.seek(posToInsert);
        raf.write(bytes);
    }

    /**
     * Recursively copies an asset path to dstName. A name with a non-empty listing is treated as a
     * directory, and each child is copied under the joined names; a name with an empty listing is
     * treated as a file. An empty asset directory therefore takes the file branch, where its open
     * fails and is only logged. Returns false only when a listing fails, and a false from any
     * child stops the walk.
     */
    private boolean copyAssetFolder(String srcName, String dstName) {
        try {
            boolean result;

            String fileList[] = getAssets().list(srcName);

            if (fileList.length > 0) {
                // directory
                for (String filename : fileList) {
                    result = copyAssetFolder(srcName + FILES_SEPARATOR + filename, dstName + FILES_SEPARATOR + filename);
                    if (!result) {
                        return false;
                    }
                }
            } else {
                try {
                    InputStream in = getAssets().open(srcName);
                    copyFile(in, dstName);
                    // The stream is closed only after copyFile returns, and copyFile handles its
                    // own read errors.
                    in.close();
                } catch (IOException e) {
                    Log.e(DomusProjectDownloader.class.getSimpleName(), "TAG: Failed to copy asset file: " + srcName, e);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams input in 4096-byte chunks through three hooks: doBefore receives the output path
     * once, and doInline receives each chunk with its real length, so a short final read passes
     * only the bytes read. doAfter runs in finally, even when a read fails.
     */
    private void copyFile(InputStream input, String output) {
        Log.d(DomusProjectDownloader.class.getSimpleName(), "copyFromAsset: input: " + input.toString());
        Log.d(DomusProjectDownloader.class.getSimpleName(), "copyFromAsset: output: " + output);
        try {
            doBefore(output);

            byte[] buffer = new byte[4096];
            int read;
            while (true) {
                read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                doInline(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            doAfter();
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, leaves
        // this method unchanged; callers infer T as RuntimeException and need no throws clause.
        throw (T) throwable;
    }

}
