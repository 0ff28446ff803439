/*
 * Reads word-list files line by line into String arrays. From main, it turns each directory entry
 * accepted by STWFilter into an XML document with one child element per line and writes it with
 * writeXml. The static initializer sets up strings and STWFilter, which every method relies on.
 * The name-based getWordtable overloads build a File and pass it to the File overload, which
 * returns an empty array for null or on an IOException.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class WordListConverter {
	private static final String[] strings;

	/**
	 * With controlFlag 0, both path and fileName must be non-null to read, so ("dir", null) gives
	 * an empty array; with any other value only path is checked.
	 */
	public static String[] getWordtable(String path, String fileName)
	{
		String checked = path;
		if(BaseCollection.controlFlag == 0) {
			if(path == null) {
				return new String[0];
			}
			checked = fileName;
		}
		return checked != null?getWordtable(new File(path, fileName)):new String[0];
	}

	public static String[] getWordtable(String fileName)
	{
		return fileName != null?getWordtable(new File(fileName)):new String[0];
	}

	public static String[] getWordtable(File stwFile) {
		ArrayList words = new ArrayList();
		if(stwFile == null) {
			return new String[0];
		} else {
			// Lines are decoded with charset strings[1], and try-with-resources closes both
			// streams even when reading fails.
			try (FileInputStream in = new FileInputStream(stwFile); LineNumberReader rd = new LineNumberReader(new InputStreamReader(in, strings[1]))) {

				String line;
				while((line = rd.readLine()) != null) {
					words.add(line);
					if(BaseCollection.controlFlag != 0) {
						break;
					}
				}
			} catch (IOException e) {
				// A read failure discards the lines already read, so a partly read file is never
				// returned.
				words = new ArrayList();
			}

			return (String[]) words.toArray(new String[words.size()]);
		}
	}

	// the string table is stored scrambled and decoded once on class load
	static {
		// Six entries fill strings[0] through strings[5], all the indexes this class reads.
		String[] s = new String[6];
		for(int index = 0; index < s.length; ++index) {
			s[index] = unscramble("");
		}
		strings = s;
		STWFilter = new StwFileFilter();
	}

	/**
	 * Same position-keyed XOR as ReplicationFile but with the keys 78, 34, 9, 69, 41; position 6
	 * uses 34.
	 */
	private static String unscramble(String text) {
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; ++i) {
			int key;
			switch(i % 5) {
			case 0:
				key = 78;
				break;
			case 1:
				key = 34;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 41;
			}

			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Filter that main applies when listing the directory; it is assigned in the static
	 * initializer.
	 */
	public static FilenameFilter STWFilter;

	/**
	 * Lists directory strings[5] through STWFilter and, for each entry, reads its lines, builds a
	 * strings[4] root with one strings[3] child per line and writes it. Any exception stops the
	 * whole run and is printed.
	 */
	public static void main(String[] args)
	{
		String path = strings[5];

		try {
			File root = new File(path);
			if(BaseCollection.controlFlag != 0 || root.isDirectory()) {
				String[] entries = root.list(STWFilter);
				// File.list returns null when the directory cannot be read, and that ends the run
				// quietly.
				if(entries == null) {
					return;
				}

				for(int index = 0; entries.length > index; ++index) {
					System.out.println(entries[index]);
					String oldEntry = path + File.separator + entries[index];
					int oldIndex = entries[index].indexOf("");
					String newEntry = path + File.separator + entries[index].substring(0, oldIndex) + strings[2];
					FileInputStream input = new FileInputStream(oldEntry);
					InputStreamReader reader = new InputStreamReader(input);
					reader.getEncoding();
					reader.close();
					String[] words = getWordtable(oldEntry);
					Document doc = DocumentHelper.createDocument();
					Element wordTable = doc.addElement(strings[4]);
					if(BaseCollection.controlFlag != 0) {
						break;
					}

					for(int i = 0; words.length > i; ++i) {
						String word = new String(words[i]);
						// Encodes the word to bytes in charset strings[0] and decodes them with
						// the platform default charset before adding it as element text.
						String utf8Word = new String(word.getBytes(strings[0]));
						wordTable.addElement(strings[3]).addText(utf8Word);
						if(BaseCollection.controlFlag != 0) {
							break;
						}
					}

					if(BaseCollection.controlFlag != 0) {
						break;
					}

					writeXml(newEntry, doc);
					if(BaseCollection.controlFlag != 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pretty-prints doc to newEntry declaring strings[0] as the encoding; an IOException is
	 * printed and not passed on.
	 */
	private static void writeXml(String newEntry, Document doc)
	{
		try {
			FileWriter fileWriter = new FileWriter(newEntry);
			OutputFormat of = OutputFormat.createPrettyPrint();
			of.setEncoding(strings[0]);
			XMLWriter writer = new XMLWriter(fileWriter, of);
			writer.write(doc);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
