/*
 * Extracts the authentication token from an XML response. parse returns null for a null stream and
 * otherwise hands it to parseAuth, which builds a DOM document, takes the first "user" element and
 * reads its "authToken" entry through the inherited getEntry. A parse, I/O or configuration
 * failure is printed and gives null, and so does a response with no "user" element.
 */
package com.calretor.domus3d360.cloudServices.v2;

import com.calretor.domus3d360.cloudServices.Parser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Auth extends Parser<String> {
	private static final String AUTH_USER = "user";
	private static final String AUTH_ID = "id";
	private static final String AUTH_FIRST_NAME = "firstname";
	private static final String AUTH_LAST_NAME = "lastname";
	private static final String AUTH_TOKEN = "authToken";
	private static final String AUTH_LAST_LOGIN = "lastLogin";
	private static final String AUTH_EMAIL = "email";
	
	private String parseAuth(InputStream stream){
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// Turns off external general and parameter entities so that entity references in
				// the response are not resolved. A parser that rejects these features is still
				// used, just without them.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);
		      			      
		    doc.getDocumentElement().normalize();
		    
		    // item(0) is null when the document has no "user" element, and the check below turns
		    // that into a null result.
		    Node n = doc.getElementsByTagName(AUTH_USER).item(0);
		    Element element = null;
			if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
		    	element = (Element) n;
		    	return getEntry(element, AUTH_TOKEN);
		    }
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	public String parse(final InputStream stream) {
		if(stream == null)
			return null;
		return parseAuth(stream);
	}
}
