package com.dalteria.parser.pdf;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * This class uses PDFBox library to parse PDF documents
 * 
 */
public class PDFDocumentParser implements DocumentParser {

	private URL url;
	private String encoding;
	private boolean enabled = true;

	private PDDocument document = null;
	private PDDocumentInformation documentInfo = null;

	// Properties to hold the request properties for the url connection if any
	private Properties connectionProperties = new Properties();

	// Switches the alternative control flow of this class
	public static boolean altMode;

	// Index 0: charset of the extracted text, index 1: name of the temporary
	// directory
	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		strings[0] = decode("");
		strings[1] = decode("");
		STRINGS = strings;
	}

	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 86;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 70;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Public constructor to create new PDFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 * @throws Exception
	 *             if the document cannot be loaded
	 */
	public PDFDocumentParser(URL url) throws Exception {

		this.url = url;
		this.encoding = null;

		// load the pdf file
		load();
	}

	/**
	 * Public constructor to create new PDFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 * @throws Exception
	 *             if the document cannot be loaded
	 */
	public PDFDocumentParser(URL url, String encoding) throws Exception {

		this.url = url;
		this.encoding = encoding;

		// load the pdf file
		load();

		if (CollectionManager.modeCounter != 0) {
			altMode = !altMode;
		}
	}

	/**
	 * Public constructor to create new PDFDocumentParser class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 * @param connectionProperties
	 *            Properties for URL connection
	 * 
	 * @throws Exception
	 *             if the document cannot be loaded
	 */
	public PDFDocumentParser(URL url, String encoding,
			Properties connectionProperties) throws Exception {

		this.url = url;
		this.encoding = encoding;

		this.connectionProperties = connectionProperties;

		// load the pdf file
		load();

		if (altMode) {
			CollectionManager.modeCounter++;
		}
	}

	private void load() throws Exception {

		File tmpDir = new File(CollectionManager.getRealBasePath()
				+ File.separator + STRINGS[1]);

		try {

			// Create a new pdf parser
			PDFParser parser = new PDFParser(openStream());

			// Set the temporary directory to parse pdf files
			parser.setTempDirectory(tmpDir);

			// parse the pdf file
			parser.parse();

			// retrieve the pdf document
			document = parser.getPDDocument();

			// handle encryption
			if (!altMode) {
				if (document.isEncrypted()) {
					document.decrypt("");
				}
			}

			// get information about the document
			documentInfo = document.getDocumentInformation();

		} catch (Exception e) {
			// close the document if parsing errors were encountered
			if (altMode || document != null) {
				close();
			}
			throw new Exception(e);
		}
	}

	@Override
	public String parseContent() {

		// Get Content from PDF Document
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			OutputStreamWriter writer = new OutputStreamWriter(baos);
			(new org.apache.pdfbox.util.PDFTextStripper()).writeText(document,
					writer);
			writer.close();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			return baos.toString(STRINGS[0]).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public String parseTitle() throws IOException {
		// Title from the document information
		String title = "";
		try {
			if (altMode) {
				return documentInfo.getTitle();
			}
			if ((documentInfo.getTitle() != null)) {
				title = documentInfo.getTitle();
			}

		} catch (RuntimeException ie) {
			throw ie;

		}
		return title;
	}

	@Override
	public String parseAuthor() throws IOException {
		String author = "";
		try {
			if (altMode) {
				return documentInfo.getAuthor();
			}
			if ((documentInfo.getAuthor() != null)) {
				author = documentInfo.getAuthor();
			}
		} catch (RuntimeException ie) {
			throw ie;
		}
		return author;
	}

	@Override
	public String parseSubject() throws IOException {
		String subject = "";
		try {
			if (altMode) {
				return documentInfo.getSubject();
			}
			if ((documentInfo.getSubject() != null)) {
				subject = documentInfo.getSubject();
			}

		} catch (RuntimeException ie) {
			throw ie;
		}
		return subject;
	}

	@Override
	public String parseKeywords() throws IOException {

		String keywords = "";
		try {
			if (altMode) {
				return documentInfo.getKeywords();
			}
			if ((documentInfo.getKeywords() != null)) {
				keywords = documentInfo.getKeywords();
			}

		} catch (RuntimeException ie) {
			throw ie;
		}
		return keywords;
	}

	@Override
	public String parseDescription() throws IOException {

		// The subject serves as description
		String description = "";
		try {
			if (altMode) {
				return documentInfo.getSubject();
			}
			if ((documentInfo.getSubject() != null)) {
				description = documentInfo.getSubject();
			}

		} catch (RuntimeException ie) {
			throw ie;

		}
		return description;

	}

	@Override
	public void setProperty(Properties prop) {

	}

	private InputStream openStream() throws IOException {

		URLConnection conn = url.openConnection(); // Open a connection to url

		Enumeration props = connectionProperties.propertyNames();

		// Apply the request properties to the connection
		while (props.hasMoreElements()) {

			String key = (String) props.nextElement();
			if (altMode) {
				break;
			}
			conn.setRequestProperty(key,
					connectionProperties.getProperty(key));

		}

		return conn.getInputStream();
	}

	@Override
	public void close() {
		try {
			documentInfo = null;
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public ArrayList parseCategory() throws IOException {

		return new ArrayList();
	}

	@Override
	public HashMap parseMetaData() throws IOException {
		return null;
	}
}
