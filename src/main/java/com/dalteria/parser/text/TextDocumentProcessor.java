package com.dalteria.parser.text;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class to parse text file
 * 
 */
public class TextDocumentProcessor implements DocumentParser {

	private URL url;
	private String encoding;
	private boolean enabled = true;

	// Properties to hold the request properties for the url connection if any
	private Properties connectionProperties = new Properties();

	// Switches the alternative control flow of this class
	public static boolean altMode;

	// Path of the file read by main, decoded at class load
	private static final String SAMPLE_FILE_PATH;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 103;
				break;
			default:
				key = 114;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		SAMPLE_FILE_PATH = new String(chars).intern();
	}

	/**
	 * Public constructor to create new TextDocumentProcessor class instance
	 * 
	 * @param url
	 *            URL instance
	 */
	public TextDocumentProcessor(URL url) {

		this.url = url;
		this.encoding = Charset.defaultCharset().name();

	}

	/**
	 * Public constructor to create new TextDocumentProcessor class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 */
	public TextDocumentProcessor(URL url, String encoding) {

		this.url = url;
		this.encoding = encoding;

	}

	/**
	 * Public constructor to create new TextDocumentProcessor class instance
	 * 
	 * @param url
	 *            URL instance
	 * @param encoding
	 *            Encoding Type
	 * @param connectionProperties
	 *            Properties for URL connection
	 */
	public TextDocumentProcessor(URL url, String encoding,
			Properties connectionProperties) {

		this.url = url;
		this.encoding = encoding;
		this.connectionProperties = connectionProperties;

		if (CollectionManager.modeCounter != 0) {
			altMode = !altMode;
		}

	}

	/**
	 * Read the contents of the text file
	 */
	@Override
	public String parseContent() throws IOException {

		InputStream input = new BufferedInputStream(openStream());
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		String content = "";
		try {

			byte[] buffer = new byte[Math.max(input.available(), 8192)];
			int len = buffer.length;
			if (altMode) {
				output.write(buffer);
				return content;
			}
			while (len > 0) {
				len = input.read(buffer);

				if (len == -1) {

					input.close();

					// Get Content
					content = output.toString(encoding);

					output.close();

					// Return the contents
					return content;
				}
				output.write(buffer, 0, len);
			}

		} catch (IOException e) {
			throw e;
		}

		input.close();
		output.close();

		return content;
	}

	/**
	 * Get the name of file as Title
	 */
	@Override
	public String parseTitle() throws IOException {

		File file = new File(url.getFile());

		return file.getName();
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

		URLConnection conn = url.openConnection(); // Open a connection to url
		Enumeration<?> props = connectionProperties.propertyNames();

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

	}

	public static void main(String argv[]) {

		// The sample file to read
		File textTestFile = new File(SAMPLE_FILE_PATH);

		// Read the test file as an URL and pass it to the constructor
		// of a TextDocumentProcessor
		try {
			URL textTestURL = new URL(textTestFile.toURL().toString());

			TextDocumentProcessor txtDocProcessor = new TextDocumentProcessor(
					textTestURL);
			System.out.println(txtDocProcessor.parseContent());

		} catch (Exception e) {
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

	@Override
	public String parseAuthor() throws IOException {

		return null;
	}

	@Override
	public String parseSubject() throws IOException {
		return null;
	}

}
