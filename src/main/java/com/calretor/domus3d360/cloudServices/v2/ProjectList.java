/*
 * Builds a list of RemoteProject entries from an XML response that lists projects. parse returns
 * null for a null stream and otherwise hands it to parseProjectList. That method creates one
 * RemoteProject for each "progetti" element, reading the company id, name and logo from the
 * element's first nested "company" element. Parse, I/O and configuration errors are printed and
 * yield an empty list, so a caller gets null only for a null stream.
 */
package com.calretor.domus3d360.cloudServices.v2;

import android.util.Log;

import com.calretor.domus3d360.cloudServices.Parser;
import com.calretor.domus3d360.project.RemoteProject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProjectList extends Parser<List<RemoteProject>> {
	private final String project = "progetti";
	
	private final String cId = "id";
	private final String cName = "name";
	private final String cLogo = "logo";
	
	private final String keycode = "keycode";
	private final String uuid = "uuid";
	private final String dbfilePath = "dbfilePath";
	private final String descrizione = "descrizione";
	private final String data_modifica = "data_modifica";
	private final String nome_cliente = "nome_cliente";
	private final String var_uuid = "var_uuid";
	private final String prog_num = "prog_num";
	private final String preview = "preview";
	private final String uploadDate = "uploadDate";
	private final String size = "size";
	private final String company = "company";
	private final String ratings = "ratings";
	private final String tipology = "tipology";
	private final String downloads = "downloads";
	private final String navdefault = "navdefault";
		
	public List<RemoteProject> parseProjectList(InputStream stream){
		// Created before parsing so that every caught failure still returns a non-null, possibly
		// empty list.
		List<RemoteProject> projects = new ArrayList<RemoteProject>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);
		      			      
		    doc.getDocumentElement().normalize();
		    					    
		    Node n = null;
		    Element element = null;
		    RemoteProject project = null;
		    // Matches every "progetti" element in document order, and each one becomes one list
		    // entry, so the list follows the order of the response.
		    NodeList nl = doc.getElementsByTagName(this.project);
			for (int i = 0; i < nl.getLength(); i++) {
				n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) n;
					// The local variable shadows the field, so the tag name is read through
					// this.company. item(0) takes only the first "company" inside this project,
					// and the company's value comes from its "id" entry.
					Element company = (Element) element.getElementsByTagName(this.company).item(0);
					// The thirteenth argument is the current time in epoch milliseconds.
					// navdefault, ratings and downloads must be integer text: non-numeric text
					// throws NumberFormatException, which escapes this method and discards every
					// project gathered so far.
					project = new RemoteProject(
			    			getEntry(element, uuid),
			    			getEntry(element, keycode),
			    			getEntry(element, var_uuid),
			    			getEntry(company, cId),
			    			getEntry(company, cName),
			    			getEntry(company, cLogo),
			    			getEntry(element, this.nome_cliente),
			    			getEntry(element, this.descrizione),
			    			getEntry(element, uploadDate),
			    			getEntry(element, this.data_modifica),
			    			getEntry(element, this.size),
			    			getEntry(element, tipology),
			    			Calendar.getInstance().getTime().getTime(),
			    			Integer.parseInt(getEntry(element, this.navdefault)),
			    			Integer.parseInt(getEntry(element, ratings)),
			    			Integer.parseInt(getEntry(element, downloads)),
			    			getEntry(element, this.preview)
			    	);
					projects.add(project);
				}
			}
			// Logs the count under the "logginglist" tag, and only when parsing completed without
			// a caught exception.
			Log.d("logginglist", String.valueOf(projects.size()));
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		return projects;
	}

	@Override
	public List<RemoteProject> parse(final InputStream stream) {
		if(stream == null)
			return null;
		return parseProjectList(stream);
	}
}
