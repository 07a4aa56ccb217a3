package com.calretor.domus3d360.cloudServices;

import com.calretor.domus3d360.cloudServices.v2.Auth;
import com.calretor.domus3d360.cloudServices.v2.Project;
import com.calretor.domus3d360.cloudServices.v2.ProjectList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Parser<R> {
	public static final Project     PROJECT_PARSER      = new Project();
	public static final ProjectList PROJECT_LIST_PARSER = new ProjectList();
	public static final Auth        AUTH_PARSER         = new Auth();

	/**
	 * Returns the text of the first descendant with that tag at any depth, or "" if there is none.
	 */
	protected static String getEntry(Element node, String key) {
		NodeList tmp = node.getElementsByTagName(key);

		return (tmp.getLength() > 0) ? tmp.item(0).getTextContent() : "";
	}

	/**
	 * Null input returns null without reaching the subclass. The raw text is stored in
	 * RESTinterrogations.lastResponse first. Bytes use the default charset, which is UTF-8 on
	 * Android.
	 */
	public R parse(String data) {
		if (data == null) {
			return null;
		}

		RESTinterrogations.lastResponse = data;

		return parse(new ByteArrayInputStream(data.getBytes()));
	}

	public abstract R parse(InputStream is);
}
