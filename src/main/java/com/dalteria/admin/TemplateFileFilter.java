package com.dalteria.admin;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the template files (XSL stylesheets) of the template folder.
 */
public class TemplateFileFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		// Case-insensitive, so "Main.XSL" is accepted as well.
		return name.toLowerCase().endsWith(".xsl");
	}
}
