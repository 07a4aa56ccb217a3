/*
 * Downloads project files to local storage, then writes the project's description as XML beside
 * them. doBefore opens a file through the files helper's manager, doInline writes each chunk to it
 * and doAfter closes it, all through the shared output field. Each download overload runs the
 * parent download first and then configGearProjectInfo for the same project.
 */
package com.calretor.domus3d360.cloudServices;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.LocalProjectXMLSerialized;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class FileDownloaderToFile extends DomusProjectDownloader {
	private static final String TAG_FILE = "FILE";

    private FilesHelper   filesHelper;
    /**
     * Set by doBefore and closed by doAfter. doInline assumes doBefore succeeded.
     */
    private FileOutputStream output;
    private Context context;

	public FileDownloaderToFile(LocalProject project, FilesHelper filesHelper, Context context) {
		super(project);

        this.filesHelper = filesHelper;
        this.context     = context;
	}

	protected boolean doBefore(String filename) {
		try {
			output = this.filesHelper.getManager().openFileOutput(filename);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void    doAfter() {
		// Guards the case where no stream was ever opened, such as a non-200 status on the first
		// download.
		if (output == null) {
			return;
		}

		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG_FILE, "Can't close output stream");
		}
	}

	/**
	 * offset is ignored; FileDownloader always passes 0. A failed write is logged and ends the
	 * transfer.
	 */
	protected void    doInline(byte[] buffer, int offset, int readed) throws IOException {
		try {
			output.write(buffer, 0, readed);
		} catch (IOException e) {
			Log.d(TAG_FILE, "Can't write line");
			throw e;
		}
	}

    @Override
    protected String getStorageAbsolutePath() {
        return filesHelper.getManager().getAbsoluteFolderPath();
    }

    @Override
    protected AssetManager getAssets() {
        return context.getAssets();
    }


	@Override
	public void download(){
		super.download();
		// Runs once the parent download returns. The XML is rebuilt from the project object, not
		// from the downloaded files.
		configGearProjectInfo(super.project);
	}

	@Override
	public void download(String destinationRootPath){
		super.download(destinationRootPath);
		configGearProjectInfo(super.project);
	}


	@Override
	public void download(String destinationRootPath, String zipPassword) {
		super.download(destinationRootPath, zipPassword);
		configGearProjectInfo(super.project);
	}



	/**
	 * Serializes the project with LocalProjectXMLSerialized and writes it unchanged through a
	 * default Transformer. For root /data/x, keycode K1 and project id 42, the file is
	 * /data/x/projects/K1/42/att/projectInfo.xml. A TransformerException is only logged, so the
	 * download is not reported as failed.
	 */
	public void configGearProjectInfo(LocalProject project){
		LocalProjectXMLSerialized projectXMLSerialized = new LocalProjectXMLSerialized(context);
		Document doc = projectXMLSerialized.toXml(project);

		try {

			TransformerFactory docFactory = TransformerFactory.newInstance();
			Transformer transformer = docFactory.newTransformer();
			DOMSource source = new DOMSource(doc);

			StreamResult result = new StreamResult(new File(filesHelper.getManager().getAbsoluteFolderPath()+"/projects/"+project.getKeycode()+"/"+project.getProject_id()+"/att/projectInfo.xml"));
			Log.d("PATH PROJECTINFO.XML",filesHelper.getManager().getAbsoluteFolderPath()+"/projects/"+project.getKeycode()+"/"+project.getProject_id()+"/att/projectInfo.xml");
			transformer.transform(source, result);
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}
}
