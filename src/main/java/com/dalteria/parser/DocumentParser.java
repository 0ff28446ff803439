/*
 * Declares the operations a parser offers to read the text and descriptive fields of one document,
 * most of them able to throw IOException, plus property configuration and a close hook;
 * ApertureAutoParser implements it.
 */
package com.dalteria.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public interface DocumentParser {

	public String parseContent() throws IOException;
	public String parseTitle() throws IOException;
	public String parseKeywords() throws IOException;
	public String parseDescription() throws IOException;
	public ArrayList parseCategory() throws IOException;
	public HashMap parseMetaData() throws IOException;
	public void setProperty(Properties prop);
	public void close();
	public String parseAuthor() throws IOException;
	public String parseSubject() throws IOException;  
}
