/*
 * Extracts body text and metadata from the resource at a URL using Tika's auto-detecting parser,
 * and exposes them through the DocumentParser methods. The constructor fetches and parses the URL
 * once, filling the shared metadata object. The title, keywords and description lookups search
 * that object by comparing lowercased, trimmed key names against entries of a string table decoded
 * at class load. parseContent opens the URL again and reparses it to get the body text. close must
 * come last, since the metadata lookups dereference the field it nulls.
 */
package com.dalteria.parser.tika;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

public class AutoParser implements DocumentParser {
	private URL url;
	private Metadata metadata = null;
	private ContentHandler contentHandler = null;
	private org.apache.tika.parser.Parser parser;

	private static final String strings[];
	
	// Decodes the string table with a repeating five-character XOR key.
	static {
		String encoded[] = { "", "", "", "", "", "", "", "" };
		String decoded[] = new String[encoded.length];
		
		for (int j = 0; j < encoded.length; j++) {
			char chars[] = encoded[j].toCharArray();
			int length = chars.length;
			for (int l = 0; length > l; l++) {
				char ch = chars[l];
				char key;
				// The position mod 5 picks the key char, and position 4 falls to the default, so
				// position 7 gives 7 % 5 = 2 and uses 'V', while position 9 uses '\03'.
				switch (l % 5) {
				default:
					key = '\03';
					break;
				case 0:
					key = 'Z';
					break;
				case 1:
					key = 'N';
					break;
				case 2:
					key = 'V';
					break;
				case 3:
					key = 'w';
					break;
				}
					
				chars[l] = (char) (ch ^ key);
			}

			decoded[j] = new String(chars).intern();
		}
		strings = decoded;
	}
	/**
	 * Any failure in fetching or parsing is swallowed, leaving metadata empty or partly filled
	 * rather than throwing. Failures to close the stream are only printed.
	 */
	public AutoParser(URL url) {
		java.io.InputStream urlStream = null;
		try {
			this.url = url;
			metadata = new Metadata();
			urlStream = url.openStream();
			parser = new org.apache.tika.parser.AutoDetectParser();
			contentHandler = new BodyContentHandler();
			ParseContext context = new ParseContext();
			context.set(Parser.class, parser);
			parser.parse(urlStream, contentHandler, metadata,
					context);
		} catch (Exception exception) {
		} finally {
			try {
				if (urlStream != null)
					urlStream.close();
			} catch (java.io.IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Parse errors are swallowed, and an IOException escapes only from closing the stream.
	 */
	public String parseContent() throws java.io.IOException {
		java.io.InputStream urlStream = null;
		try {
			urlStream = url.openStream();
			parser = new org.apache.tika.parser.AutoDetectParser();
			contentHandler = new BodyContentHandler();
			ParseContext context = new ParseContext();
			context.set(Parser.class, parser);
			parser.parse(urlStream, contentHandler, metadata,
					context);
		} catch (Exception exception) {
		} finally {
			if (urlStream != null)
				urlStream.close();
		}
		// If opening the stream fails, the handler is not replaced, so the text gathered by the
		// constructor's parse is returned.
		if (contentHandler == null)
			return "";
		else
			return contentHandler.toString();
	}

	/**
	 * Shared by all instances: parseDescription raises it and parseMetaData reads it.
	 */
	public static int callCount = 0;

	public String parseTitle() throws java.io.IOException {
		String key = "";
		for (int i = 0; i < metadata.names().length; i++) {
			key = metadata.names()[i];
			// The first key matching table entry 7 wins, and with no match the result is an empty
			// string rather than null.
			if (key.toLowerCase().trim().equals(strings[7]))
				return metadata.get(key);
		}

		return "";
	}

	public String parseKeywords() throws IOException {
		String key = "";
		for (int i = 0; i < metadata.names().length; i++) {
			key = metadata.names()[i];
			if (key.toLowerCase().trim().equals(strings[1]))
				return metadata.get(key);
		}

		return "";
	}

	public String parseDescription() throws IOException {
		String key = "";
		String description = "";
		for (int i = 0; i < metadata.names().length; i++) {
			key = metadata.names()[i];
			if (key.toLowerCase().trim().equals(strings[0])) {
				description = metadata.get(key);
				break;
			}
		}
		// Counts calls only while CollectionManager.v is nonzero.
		if (CollectionManager.v != 0)
			callCount++;
		return description;
	}


	public String parseAuthor() throws IOException {
		return null;
	}

	public java.util.ArrayList parseCategory() throws java.io.IOException {
		return new java.util.ArrayList();
	}
	/**
	 * Always returns null. The loop only bumps CollectionManager.v, at most once per call, and
	 * only when callCount is nonzero and metadata holds at least one name.
	 */
	public java.util.HashMap parseMetaData() throws IOException {
		java.util.HashMap metaMap = new java.util.HashMap();
		String key;
		for (int i = 0; i < metadata.names().length; i++) {
			key = metadata.names()[i];
			if (callCount != 0) {
				CollectionManager.v++;
				break;
			}
		}

		return null;
	}

	
	public void setProperty(Properties prop) {

	}
	public void close(){
		metadata = null;
		parser = null;
	}
	public String parseSubject() throws IOException {
		return null;
	}
	
	/**
	 * Parses the URL from table entry 5 and prints the body, description, keywords, title and
	 * metadata map, each labelled by a table entry. Every exception is ignored.
	 */
	public static void main(String args[]) {
		try {
			URL url = new URL(strings[5]);
			AutoParser parser = new AutoParser(url);
			System.out.println(parser.parseContent());
			System.out.println(strings[2] + parser.parseDescription());
			System.out.println(strings[6] + parser.parseKeywords());
			System.out.println(strings[4] + parser.parseTitle());
			System.out.println(strings[3] + parser.parseMetaData());
		} catch (Exception exception) {
		}
	}
}
