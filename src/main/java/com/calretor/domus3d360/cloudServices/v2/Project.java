/*
 * Builds one LocalProject, with its attachments and files, from an XML project response. parse
 * returns null for a null stream and otherwise hands it to parseProject. parseProject reads the
 * first "progetti" element and its nested "company" element into the LocalProject constructor. It
 * then walks every "progetti_allegati" and every "files" element in the document and adds each one
 * as a ProjectAttachment or a ProjectFile. Both passes run only after the project object exists,
 * so a document without a "progetti" element yields null and none of its attachments or files are
 * read.
 */
package com.calretor.domus3d360.cloudServices.v2;

import com.calretor.domus3d360.cloudServices.Parser;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.ProjectAttachment;
import com.calretor.domus3d360.project.ProjectFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Project extends Parser<LocalProject> {
	private static final String PROJECT_INFO = "progetti";
	private static final String PROJECT_ATTACHMENT = "progetti_allegati";
	private static final String PROJECT_FILE = "files";
	
	private final String cUuid = "uuid";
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
	
	private static final String A_N_PROJECT = "prog_num";
	private static final String A_NAME = "nome";
	private static final String A_TYPE = "tipo";
	private static final String A_VARIANCE = "variante";
	private static final String A_DESCRIPTION = "descrizione";
	private static final String A_FILE_PATH_1 = "file1Path";
	private static final String A_FILE_PATH_2 = "file2Path";
	private static final String A_EDIT_DATE = "data_modifica";
	private static final String A_TIPOLOGY = "tipologia";
	
	private static final String F_REF1 = "ref1";
	private static final String F_REF2 = "ref2";
	private static final String F_PATH = "path";
	private static final String F_SIZE = "size";
	private static final String F_HASH = "hash";
	
	public LocalProject parseProject(InputStream stream){
		LocalProject project = null;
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
		    
			//project info
		    Node n = doc.getElementsByTagName(PROJECT_INFO).item(0);
		    Element element = null;
			// Only the first "progetti" element is used and any later ones are ignored. With none,
			// project stays null and the method returns null.
			if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
		    	element = (Element) n;
		    	
		    	// The local variable shadows the field of the same name, so the tag name is read
		    	// through this.company. The company element supplies the uuid, name and logo
		    	// passed as the fourth to sixth constructor arguments.
		    	Element company = (Element) element.getElementsByTagName(this.company).item(0);
		    	
		    	// The argument order must match the LocalProject constructor. The thirteenth
		    	// argument is the current time in epoch milliseconds, taken when parsing rather
		    	// than read from the response. navdefault, ratings and downloads are parsed as
		    	// ints, so non-numeric text throws NumberFormatException; none of the catch blocks
		    	// here handle it, so it reaches the caller.
		    	project = new LocalProject(
		    			getEntry(element, uuid),
		    			getEntry(element, keycode),
		    			getEntry(element, var_uuid),
		    			getEntry(company, cUuid),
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
		    	
				//attachments
				{
					// Searches the whole document, not only the project element, and returns
					// matches in document order, so attachments are added in the order they appear
					// in the response.
					NodeList nl = doc.getElementsByTagName(PROJECT_ATTACHMENT);
					for (int i = 0; i < nl.getLength(); i++) {
						Node child = nl.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							
							Element e = (Element) child;

							// tipo and prog_num must be integer text: "3" becomes 3, while empty
							// or non-numeric text throws NumberFormatException out of parseProject
							// and discards the project built so far.
							Integer type = Integer.parseInt(getEntry(e, A_TYPE));
							Integer nProject = Integer.parseInt(getEntry(e, A_N_PROJECT));
							String name = getEntry(e, A_NAME);
							String variance = getEntry(e, A_VARIANCE);
							String description = getEntry(e, A_DESCRIPTION);
							String file1Path = getEntry(e, A_FILE_PATH_1);
							String file2Path = getEntry(e, A_FILE_PATH_2);
							String editDate = getEntry(e, A_EDIT_DATE);
			
							ProjectAttachment item = new ProjectAttachment(type, nProject, name, variance,
									description, file1Path, file2Path, editDate);
							project.addAttachment(item);
						}
					}
				}
				//files
				{
					// Every element named "files" at any depth becomes one ProjectFile, in
					// document order.
					NodeList nl = doc.getElementsByTagName(PROJECT_FILE);
					for (int i = 0; i < nl.getLength(); i++) {
						Node child = nl.item(i);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							
							Element e = (Element) child;
		
							// ref1, ref2 and size are parsed as int, so a size above 2147483647
							// throws NumberFormatException instead of being stored.
							Integer ref1 = Integer.parseInt(getEntry(e, F_REF1));
							Integer ref2 = Integer.parseInt(getEntry(e, F_REF2));
							String path = getEntry(e, F_PATH);
							Integer size = Integer.parseInt(getEntry(e, F_SIZE));
							String hash = getEntry(e, F_HASH);
							
							// ProjectFile takes path and hash first and then the two references
							// and the size, which is not the order the values are read in above.
							ProjectFile item = new ProjectFile(path, hash, ref1, ref2, size);
							project.addFile(item);
						}
					}
				}
		    }
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		// Null if the stream could not be parsed or has no "progetti" element; otherwise the
		// project with every attachment and file added.
		return project;
	}

	@Override
	public LocalProject parse(final InputStream stream) {
		if(stream == null)
			return null;
		return parseProject(stream);
	}
}
