package com.dalteria.parser.word;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.POIFSListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

/**
 * Implementation of Document Parser for Microsoft Word File.
 */

public class WordDocumentParser implements DocumentParser {
	private URL url; //URL to the document

	private String charset; //character encoding, for example ISO-8859-1

	private boolean active = true; //Indicate document parser is started

	private POIFSListener listener = null; //POIFS listener

	private Properties properties; //request properties sent with the connection

	public static boolean abortFlag = false;
	/**
	 * Constructs DocumentParser for Microsoft Word
	 * @param url URL to the document
	 * 
	 */
	public WordDocumentParser(URL url) {
		properties = new Properties();
		this.url = url;
		this.charset = Charset.defaultCharset().name();
		initListener();
	}

	/**
	 * Constructs DocumentParser for Microsoft Word
	 * @param url URL to the document
	 * @param charset character encoding, for example UTF-8
	 */
	public WordDocumentParser(URL url, String charset) {
		properties = new Properties();
		this.url = url;
		this.charset = charset;
		initListener();
		if (CollectionManager.counter != 0) {
			abortFlag = !abortFlag;
		}
	}
	
	/**
	 * Constructs DocumentParser for Microsoft Word
	 * @param url URL to the document
	 * @param charset character encoding, for example UTF-8
	 * @param properties request properties sent with the connection
	 */
	public WordDocumentParser(URL url, String charset,Properties properties) {
		this.properties = new Properties();
		this.url = url;
		this.charset = charset;
		this.properties = properties;
		initListener();
		if (abortFlag) {
			CollectionManager.counter++;
		}
	}

	/**
	 * Parse the document and return the text content.
	 */
	public String parseContent() throws IOException{
		String contentStr = "";

		try {
			InputStream input = openInputStream();
			contentStr = extractText(input);
		} catch (Exception e) {
			contentStr = "";
		} 
		return contentStr;
	}

	/**
	 * Parse the document and return the title defined in the Microsoft Word meta data
	 */
	public String parseTitle() throws IOException {
		String str = listener.getTitle();
		return new String(str.getBytes(), this.charset);
	}
	
	/**
	 * Author is not supported; always returns null
	 */

	public String parseAuthor() throws IOException {
		return null;
	}
	
	/**
	 * Subject is not supported; always returns null
	 */

	public String parseSubject() throws IOException {
		return null;
	}
	
	/**
	 * Category is not supported; always returns an empty list
	 */

	public ArrayList parseCategory() throws IOException {
		return new ArrayList();
	}
	
	/**
	 * Parse the document and return the keywords defined in the Microsoft Word meta data
	 */

	public String parseKeywords()  throws IOException {
		String str = listener.getKeywords();
		return new String(str.getBytes(), this.charset);
	}

	/**
	 * Parse the document and return the description defined in the Microsoft Word meta data
	 */

	public String parseDescription() throws IOException {
		String str = listener.getDescription();

		return new String(str.getBytes(), this.charset);
	}

	/**
	 * Metadata is not supported; always returns null
	 */
	public HashMap parseMetaData() throws IOException {
		return null;
	}
	
	/**
	 * Does nothing; request properties are passed to the constructor
	 */
	public void setProperty(Properties properties) {
	}
	
	/**
	 * Close the DocumentParser; there is nothing to release
	 */

	public void close() {
	}

	/**
	 * Extract the content from the input stream
	 * @param input source for the Microsoft Word content
	 * @return the content of the document
	 */
	private String extractText(InputStream input) throws Exception {
		ArrayList pieceTable = new ArrayList();

		// Word Version 97-2003
		POIFSFileSystem poiSys = new POIFSFileSystem(input);
		DocumentEntry docEntry = (DocumentEntry) poiSys.getRoot().getEntry(
				lookupStrings[5]);
		DocumentInputStream docStream = poiSys.createDocumentInputStream(lookupStrings[5]);

		byte[] documentBytes = new byte[docEntry.getSize()];
		docStream.read(documentBytes);
		docStream.close();

		short fibFlags = LittleEndian.getShort(documentBytes, 10);
		boolean useTable1;

		useTable1 = ((fibFlags & 0x200) != 0);
		int fcClx = LittleEndian.getInt(documentBytes, 0x1A2);

		DocumentEntry tableEntry;
		if (useTable1) {
			tableEntry = (DocumentEntry) poiSys.getRoot().getEntry(lookupStrings[3]);
		} else {
			tableEntry = (DocumentEntry) poiSys.getRoot().getEntry(lookupStrings[6]);
		}

		byte[] tableBytes = new byte[tableEntry.getSize()];
		docStream = poiSys.createDocumentInputStream(tableEntry.getName());
		docStream.read(tableBytes);
		docStream.close();
		int charSize = readPieceTable(tableBytes, fcClx, pieceTable);
		StringBuffer textbuf = new StringBuffer();
		WordTextPiece piece;
		int numPieces = pieceTable.size();

		for (int x = 0; x < numPieces; x++) {
			piece = (WordTextPiece) pieceTable.get(x);
			int start = piece.getStart();
			int length = piece.getLength();
			String encoding = null;
			if (piece.usesUnicode()) {
				encoding = lookupStrings[2];
				length *= charSize;
			} else {
				encoding = lookupStrings[4];
			}
			String str = new String(documentBytes, start, length, encoding);
			textbuf.append(str).append(" ");
			if(abortFlag) break;
		}

		return textbuf.toString();

	}

	/**
	 * Extract the Microsoft Word Piece Table
	 * @param table the table data
	 * @param offset  offset of the piece table data in the table
	 * @param pieces the extracted pieces will be placed in List
	 * @return the character size used for unicode pieces
	 */
	private static int readPieceTable(byte[] table, int offset, ArrayList pieces) throws IOException {
		int i = offset;
		int charSize = 2;
		while (table[i] == 1) {
			i++;
			int skip = LittleEndian.getShort(table, i) & 0xFFFF;
			i += 2 + skip;
			if(abortFlag) break;
		}
		if (table[i] != 2) {
			throw new IOException(lookupStrings[0]);
		}
		i++;
		int lcb = LittleEndian.getInt(table, i);
		i += 4;
		int m = (lcb - 4) / 12;
		for (int j = 0; j < m; j++) {
			int tempOffset = i + (m + 1) * 4 + j * 8;
			int k = LittleEndian.getInt(table, tempOffset + 2);
			boolean unicode = false;
			if((k & 0x40000000) == 0x0) {
				unicode = true;
			} else {
				k &= 0xbfffffff;
				k /= 2;
				charSize = 1;
			}
			int textLength = LittleEndian.getInt(table, i + (j + 1) * 4)
					- LittleEndian.getInt(table, i + j * 4);
			pieces.add(new WordTextPiece(k, textLength, unicode));
			if(abortFlag) break;
		}
		return charSize;
	}

	/**
	 * Initialize the POIFS listener
	 */
	private void initListener() {
		try {
			listener = new POIFSListener();
			POIFSReader reader = new POIFSReader();
			reader.registerListener(listener, lookupStrings[1]);
			try (InputStream in = openInputStream()) {
				reader.read(in);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Open the InputStream.
	 * @return the input stream for the URL
	 */
	private InputStream openInputStream() throws IOException{
		boolean flag = abortFlag;
		URLConnection urlConnection = url.openConnection();
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			if(flag) break;
			urlConnection.setRequestProperty(key, properties.getProperty(key));
		}
		return urlConnection.getInputStream();
	}
	

	public static void main(String[] args) {
		try {
			URL url = new URL(lookupStrings[7]);
			WordDocumentParser parser = new WordDocumentParser(url);
			System.out.println(parser.parseContent());
		} catch (Exception e) {
		}
	}
	
	private static final String[] lookupStrings;
	static {
		        String[] strings = new String[8];
		        int index = 0;
		        int state = -1;
		        String currentString = "";
		        decode:
		        while (true) {
		            char[] chars = currentString.toCharArray();
		            for (int i = 0, length = chars.length; i < length; i++) {
		                chars[i] ^= (char) switch (i % 5) {
						case 0:
		                    yield 89;
						case 1:
		                    yield 109;
						case 2:
		                    yield 14;
						case 3:
		                    yield 18;
						default:
		                    yield 113;

		                }
;
		            }
		            String intern = new String(chars).intern();
		            switch (state) {
						case 0:
		                    strings[index] = intern;
		                    index = 2;
		                    currentString = "";
		                    state = 1;
		                    break;
						case 1:
		                    strings[index] = intern;
		                    index = 3;
		                    currentString = "";
		                    state = 2;
		                    break;
						case 2:
		                    strings[index] = intern;
		                    index = 4;
		                    currentString = "";
		                    state = 3;
		                    break;
						case 3:
		                    strings[index] = intern;
		                    index = 5;
		                    currentString = "";
		                    state = 4;
		                    break;
						case 4:
		                    strings[index] = intern;
		                    index = 6;
		                    currentString = "";
		                    state = 5;
		                    break;
						case 5:
		                    strings[index] = intern;
		                    index = 7;
		                    currentString = "";
		                    state = 6;
		                    break;
						case 6:
		                    strings[index] = intern;
		                    break decode;
		                case -1:
		                default:
		                	strings[index] = intern;
		                    index = 1;
		                    currentString = "";
		                    state = 0;
		            }
		        }
		        lookupStrings = strings;
		    }
}
