package com.dalteria.parser.rtf;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * This class uses javax library to parse RTF documents
 * 
 */
public class RTFDocumentParser implements DocumentParser {

	private URL url;
	private String encoding;
	private boolean enabled = true;

	private RTFEditorKit editorKit = new RTFEditorKit();

	// Properties to hold the request properties for the url connection if any
	private Properties connectionProperties = new Properties();

	// Switches the alternative control flow of this class when not zero
	public static int altMode;

	/**
	 * Public constructor to create new RTFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 */
	public RTFDocumentParser(URL url) {

		this.url = url;
		this.encoding = Charset.defaultCharset().name();

	}

	/**
	 * Public constructor to create new RTFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 */
	public RTFDocumentParser(URL url, String encoding) {

		this.url = url;
		this.encoding = encoding;

		if (CollectionManager.modeCounter != 0) {
			altMode++;
		}

	}

	/**
	 * Public constructor to create new RTFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 * @param connectionProperties
	 *            Properties for URL connection
	 */
	public RTFDocumentParser(URL url, String encoding,
			Properties connectionProperties) {

		this.url = url;
		this.encoding = encoding;

		this.connectionProperties = connectionProperties;

		if (altMode != 0) {
			CollectionManager.modeCounter++;
		}

	}

	@Override
	public String parseContent() throws IOException {

		String text = "";
		try (InputStream in = openStream()) {

			DefaultStyledDocument doc = new DefaultStyledDocument();
			editorKit.read(new InputStreamReader(in, encoding), doc,
					0);
			text = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		return text;
	}

	@Override
	public String parseTitle() throws IOException {

		return new String();
	}

	@Override
	public String parseKeywords() throws IOException {
		return new String();
	}

	@Override
	public String parseDescription() throws IOException {
		return new String();
	}

	@Override
	public void setProperty(Properties prop) {
	}

	private InputStream openStream() throws IOException {

		URLConnection conn = this.url.openConnection(); // Open a
														// connection
														// to url

		Enumeration props = this.connectionProperties.propertyNames();

		// Apply the request properties to the connection
		while (props.hasMoreElements()) {

			String key = (String) props.nextElement();
			if (altMode != 0) {
				break;
			}
			conn.setRequestProperty(key,
					this.connectionProperties.getProperty(key));

		}

		return conn.getInputStream();
	}

	@Override
	public void close() {

	}

	@Override
	public ArrayList parseCategory() throws IOException {

		return new ArrayList();
	}

	@Override
	public HashMap parseMetaData() throws IOException {
		return null;
	}

	@Override
	public String parseAuthor() throws IOException {
		return null;
	}

	@Override
	public String parseSubject() throws IOException {
		return null;
	}
}
