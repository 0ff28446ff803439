/*
 * Keeps one XML configuration document in static state and offers typed reads and writes over it.
 * load parses the document from a stream or from fileName under
 * CollectionManager.getRealBasePath(). The getters run XPath queries built from entries of the
 * strings table and turn the matching elements into Strings, lists, Properties, Hashtables or
 * Schedule objects. The setters edit the dom4j tree and then rewrite the whole file through
 * saveDocument, so the query and update methods all need load to have run first. savedTimestamp
 * holds the file's modification time after each load, save or reload, which lets isModified notice
 * outside edits and reload pick them up. Most methods branch on BaseCollection.flowFlag, and their
 * lookup and defaulting behavior applies when it is zero.
 */
package com.dalteria.index;

import com.dalteria.scheduler.Schedule;
import com.dalteria.util.Helper;
import com.normenix.license.SignatureUtil;
import com.normenix.util.ByteHex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ConfigFile {

	/**
	 * Key text decoded in the static block; generateApiKey turns it into bytes with
	 * ByteHex.convert to sign new API keys.
	 */
	private static final String signKey;
	/**
	 * Path of the configuration file relative to CollectionManager.getRealBasePath(), set by load
	 * and reused by every save, reload and timestamp check.
	 */
	private static String fileName;
	/**
	 * Modification time of the file right after the last load, save or reload; isModified compares
	 * the file's current time against it.
	 */
	private static long savedTimestamp;
	/**
	 * Parsed configuration tree shared by all accessors; it is null until load succeeds, and
	 * reload replaces it only when parsing succeeds.
	 */
	private static Document document;
	/**
	 * Logger for the debug lines written before XPath lookups, created at the end of the static
	 * block.
	 */
	private static SBLogger logger;
	/**
	 * Table of 114 decoded entries used as XPath fragments, attribute and element names, property
	 * keys, default values and a charset name.
	 */
	private static final String[] strings;

	// Decodes the string table, the signing key and the logger name.
	static {
		// The table is filled in a fixed order driven by step; target and index pick the slot the
		// next decoded text lands in.
		String[] table = new String[114];
		String[] target = table;
		int index = 0;
		String encoded = "";
		// Starting at 113 makes the first pass decode the signing key instead of a table entry.
		int step = 113;
		String key = null;
		// Each pass decodes the current encoded text, stores it according to step, then sets
		// encoded and step for the next pass, until case 112 ends the loop.
		decodeLoop: while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			for (int pos = 0; pos < length; ++pos) {
				char ch = chars[pos];
				// The mask cycles with the character position: positions 0 to 3 take 114, 77, 71
				// and 6, and every fifth position keeps 50.
				int mask = 50;
				switch (pos % 5) {
				case 0: {
					mask = 114;
					break;
				}
				case 1: {
					mask = 77;
					break;
				}
				case 2: {
					mask = 71;
					break;
				}
				case 3: {
					mask = 6;
					break;
				}
				}
				// XOR with the same mask reverses itself, so applying the cycle once restores the
				// text.
				chars[pos] = (char) (ch ^ mask);
			}
			// Interning makes equal decoded entries share one String instance.
			String decoded = new String(chars).intern();
			// Trace of the order: step 113 sets key and moves to step -1; the default case stores
			// table[0] and moves to step 0; each case k stores table[k + 1] and moves to step k +
			// 1; case 112 stores table[113] and stops.
			switch (current) {
			// Stores table[1]; the other numbered cases follow the same pattern, each shifting
			// index and step by one.
			case 0: {
				target[index] = decoded;
				target = table;
				index = 2;
				encoded = "";
				step = 1;
				continue decodeLoop;
			}
			case 1: {
				target[index] = decoded;
				target = table;
				index = 3;
				encoded = "";
				step = 2;
				continue decodeLoop;
			}
			case 2: {
				target[index] = decoded;
				target = table;
				index = 4;
				encoded = "";
				step = 3;
				continue decodeLoop;
			}
			case 3: {
				target[index] = decoded;
				target = table;
				index = 5;
				encoded = "";
				step = 4;
				continue decodeLoop;
			}
			case 4: {
				target[index] = decoded;
				target = table;
				index = 6;
				encoded = "";
				step = 5;
				continue decodeLoop;
			}
			case 5: {
				target[index] = decoded;
				target = table;
				index = 7;
				encoded = "";
				step = 6;
				continue decodeLoop;
			}
			case 6: {
				target[index] = decoded;
				target = table;
				index = 8;
				encoded = "";
				step = 7;
				continue decodeLoop;
			}
			case 7: {
				target[index] = decoded;
				target = table;
				index = 9;
				encoded = "";
				step = 8;
				continue decodeLoop;
			}
			case 8: {
				target[index] = decoded;
				target = table;
				index = 10;
				encoded = "";
				step = 9;
				continue decodeLoop;
			}
			case 9: {
				target[index] = decoded;
				target = table;
				index = 11;
				encoded = "";
				step = 10;
				continue decodeLoop;
			}
			case 10: {
				target[index] = decoded;
				target = table;
				index = 12;
				encoded = "";
				step = 11;
				continue decodeLoop;
			}
			case 11: {
				target[index] = decoded;
				target = table;
				index = 13;
				encoded = "";
				step = 12;
				continue decodeLoop;
			}
			// Stores the last slot, table[113]; the break leaves the switch, and the break after
			// it leaves the loop.
			case 12: {
				target[index] = decoded;
				target = table;
				index = 14;
				encoded = "";
				step = 13;
				continue decodeLoop;
			}
			case 13: {
				target[index] = decoded;
				target = table;
				index = 15;
				encoded = "";
				step = 14;
				continue decodeLoop;
			}
			case 14: {
				target[index] = decoded;
				target = table;
				index = 16;
				encoded = "";
				step = 15;
				continue decodeLoop;
			}
			case 15: {
				target[index] = decoded;
				target = table;
				index = 17;
				encoded = "";
				step = 16;
				continue decodeLoop;
			}
			case 16: {
				target[index] = decoded;
				target = table;
				index = 18;
				encoded = "";
				step = 17;
				continue decodeLoop;
			}
			case 17: {
				target[index] = decoded;
				target = table;
				index = 19;
				encoded = "";
				step = 18;
				continue decodeLoop;
			}
			case 18: {
				target[index] = decoded;
				target = table;
				index = 20;
				encoded = "";
				step = 19;
				continue decodeLoop;
			}
			case 19: {
				target[index] = decoded;
				target = table;
				index = 21;
				encoded = "";
				step = 20;
				continue decodeLoop;
			}
			case 20: {
				target[index] = decoded;
				target = table;
				index = 22;
				encoded = "";
				step = 21;
				continue decodeLoop;
			}
			case 21: {
				target[index] = decoded;
				target = table;
				index = 23;
				encoded = "";
				step = 22;
				continue decodeLoop;
			}
			case 22: {
				target[index] = decoded;
				target = table;
				index = 24;
				encoded = "";
				step = 23;
				continue decodeLoop;
			}
			case 23: {
				target[index] = decoded;
				target = table;
				index = 25;
				encoded = "";
				step = 24;
				continue decodeLoop;
			}
			case 24: {
				target[index] = decoded;
				target = table;
				index = 26;
				encoded = "";
				step = 25;
				continue decodeLoop;
			}
			case 25: {
				target[index] = decoded;
				target = table;
				index = 27;
				encoded = "";
				step = 26;
				continue decodeLoop;
			}
			case 26: {
				target[index] = decoded;
				target = table;
				index = 28;
				encoded = "";
				step = 27;
				continue decodeLoop;
			}
			case 27: {
				target[index] = decoded;
				target = table;
				index = 29;
				encoded = "";
				step = 28;
				continue decodeLoop;
			}
			case 28: {
				target[index] = decoded;
				target = table;
				index = 30;
				encoded = "";
				step = 29;
				continue decodeLoop;
			}
			case 29: {
				target[index] = decoded;
				target = table;
				index = 31;
				encoded = "";
				step = 30;
				continue decodeLoop;
			}
			case 30: {
				target[index] = decoded;
				target = table;
				index = 32;
				encoded = "";
				step = 31;
				continue decodeLoop;
			}
			case 31: {
				target[index] = decoded;
				target = table;
				index = 33;
				encoded = "";
				step = 32;
				continue decodeLoop;
			}
			case 32: {
				target[index] = decoded;
				target = table;
				index = 34;
				encoded = "";
				step = 33;
				continue decodeLoop;
			}
			case 33: {
				target[index] = decoded;
				target = table;
				index = 35;
				encoded = "";
				step = 34;
				continue decodeLoop;
			}
			case 34: {
				target[index] = decoded;
				target = table;
				index = 36;
				encoded = "";
				step = 35;
				continue decodeLoop;
			}
			case 35: {
				target[index] = decoded;
				target = table;
				index = 37;
				encoded = "";
				step = 36;
				continue decodeLoop;
			}
			case 36: {
				target[index] = decoded;
				target = table;
				index = 38;
				encoded = "";
				step = 37;
				continue decodeLoop;
			}
			case 37: {
				target[index] = decoded;
				target = table;
				index = 39;
				encoded = "";
				step = 38;
				continue decodeLoop;
			}
			case 38: {
				target[index] = decoded;
				target = table;
				index = 40;
				encoded = "";
				step = 39;
				continue decodeLoop;
			}
			case 39: {
				target[index] = decoded;
				target = table;
				index = 41;
				encoded = "";
				step = 40;
				continue decodeLoop;
			}
			case 40: {
				target[index] = decoded;
				target = table;
				index = 42;
				encoded = "";
				step = 41;
				continue decodeLoop;
			}
			case 41: {
				target[index] = decoded;
				target = table;
				index = 43;
				encoded = "";
				step = 42;
				continue decodeLoop;
			}
			case 42: {
				target[index] = decoded;
				target = table;
				index = 44;
				encoded = "";
				step = 43;
				continue decodeLoop;
			}
			case 43: {
				target[index] = decoded;
				target = table;
				index = 45;
				encoded = "";
				step = 44;
				continue decodeLoop;
			}
			case 44: {
				target[index] = decoded;
				target = table;
				index = 46;
				encoded = "";
				step = 45;
				continue decodeLoop;
			}
			case 45: {
				target[index] = decoded;
				target = table;
				index = 47;
				encoded = "";
				step = 46;
				continue decodeLoop;
			}
			case 46: {
				target[index] = decoded;
				target = table;
				index = 48;
				encoded = "";
				step = 47;
				continue decodeLoop;
			}
			case 47: {
				target[index] = decoded;
				target = table;
				index = 49;
				encoded = "";
				step = 48;
				continue decodeLoop;
			}
			case 48: {
				target[index] = decoded;
				target = table;
				index = 50;
				encoded = "";
				step = 49;
				continue decodeLoop;
			}
			case 49: {
				target[index] = decoded;
				target = table;
				index = 51;
				encoded = "";
				step = 50;
				continue decodeLoop;
			}
			case 50: {
				target[index] = decoded;
				target = table;
				index = 52;
				encoded = "";
				step = 51;
				continue decodeLoop;
			}
			case 51: {
				target[index] = decoded;
				target = table;
				index = 53;
				encoded = "";
				step = 52;
				continue decodeLoop;
			}
			case 52: {
				target[index] = decoded;
				target = table;
				index = 54;
				encoded = "";
				step = 53;
				continue decodeLoop;
			}
			case 53: {
				target[index] = decoded;
				target = table;
				index = 55;
				encoded = "";
				step = 54;
				continue decodeLoop;
			}
			case 54: {
				target[index] = decoded;
				target = table;
				index = 56;
				encoded = "";
				step = 55;
				continue decodeLoop;
			}
			case 55: {
				target[index] = decoded;
				target = table;
				index = 57;
				encoded = "";
				step = 56;
				continue decodeLoop;
			}
			case 56: {
				target[index] = decoded;
				target = table;
				index = 58;
				encoded = "";
				step = 57;
				continue decodeLoop;
			}
			case 57: {
				target[index] = decoded;
				target = table;
				index = 59;
				encoded = "";
				step = 58;
				continue decodeLoop;
			}
			case 58: {
				target[index] = decoded;
				target = table;
				index = 60;
				encoded = "";
				step = 59;
				continue decodeLoop;
			}
			case 59: {
				target[index] = decoded;
				target = table;
				index = 61;
				encoded = "";
				step = 60;
				continue decodeLoop;
			}
			case 60: {
				target[index] = decoded;
				target = table;
				index = 62;
				encoded = "";
				step = 61;
				continue decodeLoop;
			}
			case 61: {
				target[index] = decoded;
				target = table;
				index = 63;
				encoded = "";
				step = 62;
				continue decodeLoop;
			}
			case 62: {
				target[index] = decoded;
				target = table;
				index = 64;
				encoded = "";
				step = 63;
				continue decodeLoop;
			}
			case 63: {
				target[index] = decoded;
				target = table;
				index = 65;
				encoded = "";
				step = 64;
				continue decodeLoop;
			}
			case 64: {
				target[index] = decoded;
				target = table;
				index = 66;
				encoded = "";
				step = 65;
				continue decodeLoop;
			}
			case 65: {
				target[index] = decoded;
				target = table;
				index = 67;
				encoded = "";
				step = 66;
				continue decodeLoop;
			}
			case 66: {
				target[index] = decoded;
				target = table;
				index = 68;
				encoded = "";
				step = 67;
				continue decodeLoop;
			}
			case 67: {
				target[index] = decoded;
				target = table;
				index = 69;
				encoded = "";
				step = 68;
				continue decodeLoop;
			}
			case 68: {
				target[index] = decoded;
				target = table;
				index = 70;
				encoded = "";
				step = 69;
				continue decodeLoop;
			}
			case 69: {
				target[index] = decoded;
				target = table;
				index = 71;
				encoded = "";
				step = 70;
				continue decodeLoop;
			}
			case 70: {
				target[index] = decoded;
				target = table;
				index = 72;
				encoded = "";
				step = 71;
				continue decodeLoop;
			}
			case 71: {
				target[index] = decoded;
				target = table;
				index = 73;
				encoded = "";
				step = 72;
				continue decodeLoop;
			}
			case 72: {
				target[index] = decoded;
				target = table;
				index = 74;
				encoded = "";
				step = 73;
				continue decodeLoop;
			}
			case 73: {
				target[index] = decoded;
				target = table;
				index = 75;
				encoded = "";
				step = 74;
				continue decodeLoop;
			}
			case 74: {
				target[index] = decoded;
				target = table;
				index = 76;
				encoded = "";
				step = 75;
				continue decodeLoop;
			}
			case 75: {
				target[index] = decoded;
				target = table;
				index = 77;
				encoded = "";
				step = 76;
				continue decodeLoop;
			}
			case 76: {
				target[index] = decoded;
				target = table;
				index = 78;
				encoded = "";
				step = 77;
				continue decodeLoop;
			}
			case 77: {
				target[index] = decoded;
				target = table;
				index = 79;
				encoded = "";
				step = 78;
				continue decodeLoop;
			}
			case 78: {
				target[index] = decoded;
				target = table;
				index = 80;
				encoded = "";
				step = 79;
				continue decodeLoop;
			}
			case 79: {
				target[index] = decoded;
				target = table;
				index = 81;
				encoded = "";
				step = 80;
				continue decodeLoop;
			}
			case 80: {
				target[index] = decoded;
				target = table;
				index = 82;
				encoded = "";
				step = 81;
				continue decodeLoop;
			}
			case 81: {
				target[index] = decoded;
				target = table;
				index = 83;
				encoded = "";
				step = 82;
				continue decodeLoop;
			}
			case 82: {
				target[index] = decoded;
				target = table;
				index = 84;
				encoded = "";
				step = 83;
				continue decodeLoop;
			}
			case 83: {
				target[index] = decoded;
				target = table;
				index = 85;
				encoded = "";
				step = 84;
				continue decodeLoop;
			}
			case 84: {
				target[index] = decoded;
				target = table;
				index = 86;
				encoded = "";
				step = 85;
				continue decodeLoop;
			}
			case 85: {
				target[index] = decoded;
				target = table;
				index = 87;
				encoded = "";
				step = 86;
				continue decodeLoop;
			}
			case 86: {
				target[index] = decoded;
				target = table;
				index = 88;
				encoded = "";
				step = 87;
				continue decodeLoop;
			}
			case 87: {
				target[index] = decoded;
				target = table;
				index = 89;
				encoded = "";
				step = 88;
				continue decodeLoop;
			}
			case 88: {
				target[index] = decoded;
				target = table;
				index = 90;
				encoded = "";
				step = 89;
				continue decodeLoop;
			}
			case 89: {
				target[index] = decoded;
				target = table;
				index = 91;
				encoded = "";
				step = 90;
				continue decodeLoop;
			}
			case 90: {
				target[index] = decoded;
				target = table;
				index = 92;
				encoded = "";
				step = 91;
				continue decodeLoop;
			}
			case 91: {
				target[index] = decoded;
				target = table;
				index = 93;
				encoded = "";
				step = 92;
				continue decodeLoop;
			}
			case 92: {
				target[index] = decoded;
				target = table;
				index = 94;
				encoded = "";
				step = 93;
				continue decodeLoop;
			}
			case 93: {
				target[index] = decoded;
				target = table;
				index = 95;
				encoded = "";
				step = 94;
				continue decodeLoop;
			}
			case 94: {
				target[index] = decoded;
				target = table;
				index = 96;
				encoded = "";
				step = 95;
				continue decodeLoop;
			}
			case 95: {
				target[index] = decoded;
				target = table;
				index = 97;
				encoded = "";
				step = 96;
				continue decodeLoop;
			}
			case 96: {
				target[index] = decoded;
				target = table;
				index = 98;
				encoded = "";
				step = 97;
				continue decodeLoop;
			}
			case 97: {
				target[index] = decoded;
				target = table;
				index = 99;
				encoded = "";
				step = 98;
				continue decodeLoop;
			}
			case 98: {
				target[index] = decoded;
				target = table;
				index = 100;
				encoded = "";
				step = 99;
				continue decodeLoop;
			}
			case 99: {
				target[index] = decoded;
				target = table;
				index = 101;
				encoded = "";
				step = 100;
				continue decodeLoop;
			}
			case 100: {
				target[index] = decoded;
				target = table;
				index = 102;
				encoded = "";
				step = 101;
				continue decodeLoop;
			}
			case 101: {
				target[index] = decoded;
				target = table;
				index = 103;
				encoded = "";
				step = 102;
				continue decodeLoop;
			}
			case 102: {
				target[index] = decoded;
				target = table;
				index = 104;
				encoded = "";
				step = 103;
				continue decodeLoop;
			}
			case 103: {
				target[index] = decoded;
				target = table;
				index = 105;
				encoded = "";
				step = 104;
				continue decodeLoop;
			}
			case 104: {
				target[index] = decoded;
				target = table;
				index = 106;
				encoded = "";
				step = 105;
				continue decodeLoop;
			}
			case 105: {
				target[index] = decoded;
				target = table;
				index = 107;
				encoded = "";
				step = 106;
				continue decodeLoop;
			}
			case 106: {
				target[index] = decoded;
				target = table;
				index = 108;
				encoded = "";
				step = 107;
				continue decodeLoop;
			}
			case 107: {
				target[index] = decoded;
				target = table;
				index = 109;
				encoded = "";
				step = 108;
				continue decodeLoop;
			}
			case 108: {
				target[index] = decoded;
				target = table;
				index = 110;
				encoded = "";
				step = 109;
				continue decodeLoop;
			}
			case 109: {
				target[index] = decoded;
				target = table;
				index = 111;
				encoded = "";
				step = 110;
				continue decodeLoop;
			}
			case 110: {
				target[index] = decoded;
				target = table;
				index = 112;
				encoded = "";
				step = 111;
				continue decodeLoop;
			}
			case 111: {
				target[index] = decoded;
				target = table;
				index = 113;
				encoded = "";
				step = 112;
				continue decodeLoop;
			}
			case 112: {
				target[index] = decoded;
				break;
			}
			// Only this case fills key instead of the table; step -1 then falls to the default
			// case.
			case 113: {
				key = decoded;
				encoded = "";
				step = -1;
				continue decodeLoop;
			}
			// Reached once, on the second pass, and it fills table[0].
			default: {
				target[index] = decoded;
				target = table;
				index = 1;
				encoded = "";
				step = 0;
				continue decodeLoop;
			}
			}
			// Reached only from case 112, since every other case continues the loop.
			break;
		}
		// The final fields are assigned only after the loop has filled all 114 slots.
		signKey = key;
		strings = table;
		// The logger name goes through the same five-mask XOR as the table entries.
		char[] nameChars = "".toCharArray();
		int nameLength = nameChars.length;
		for (int pos = 0; pos < nameLength; ++pos) {
			char ch = nameChars[pos];
			int mask = 50;
			switch (pos % 5) {
			case 0: {
				mask = 114;
				break;
			}
			case 1: {
				mask = 77;
				break;
			}
			case 2: {
				mask = 71;
				break;
			}
			case 3: {
				mask = 6;
				break;
			}
			}
			nameChars[pos] = (char) (ch ^ mask);
		}
		String loggerName = new String(nameChars).intern();
		// Created here so that it exists before any method that logs runs.
		logger = LogManager.getLogger(loggerName);
	}

	/**
	 * Sets fileName, parses the document, ensures an API key exists and records the file time;
	 * this must run before any other accessor. Parse errors come out as IllegalStateException,
	 * while I/O errors are only printed and leave document as it was.
	 */
	public static void load(String name, InputStream inputStream) throws MalformedURLException {
		int flowFlag = BaseCollection.flowFlag;
		try {
			ConfigFile.fileName = name;
			SAXReader reader = new SAXReader();
			// With no stream given, the file named by name is read from under the base path.
			if (flowFlag == 0 && inputStream == null) {
				document = reader.read(new File(CollectionManager.getRealBasePath() + File.separator + fileName));
			} else {
				// The finally block closes the caller's stream whether or not parsing succeeds, so
				// the caller must not reuse it.
				try {
					if (flowFlag == 0) {
						document = reader.read(inputStream);
					}
				} finally {
					inputStream.close();
				}
				if (flowFlag != 0) {
					document = reader.read(new File(CollectionManager.getRealBasePath() + File.separator + fileName));
				}
			}
			// getApiKey may create a key and save the file, so this call can write to disk during
			// loading.
			getApiKey();
			// Taken after the possible save in getApiKey, so that write is not later reported by
			// isModified as an outside change.
			savedTimestamp = ConfigFile.getFileLastModified();
		}
		catch (IOException ioException) {
			ioException.printStackTrace();
		}
		catch (DocumentException documentException) {
			throw new IllegalStateException(documentException);
		}
	}

	/**
	 * Writes the whole document to name under the base path as pretty-printed XML, replacing the
	 * file's contents.
	 */
	private static void saveDocument(String name) {
		try {
			String path = CollectionManager.getRealBasePath() + File.separator + name;
			FileOutputStream outputStream = new FileOutputStream(path);
			// strings[23] serves as the output charset, the same name used by the getBytes and new
			// String calls elsewhere.
			OutputFormat outputFormat = OutputFormat.createPrettyPrint();
			outputFormat.setEncoding(strings[23]);
			XMLWriter writer = new XMLWriter(outputStream, outputFormat);
			writer.write(document);
			writer.flush();
			outputStream.close();
			// The time is read from fileName rather than name, so a save to another name still
			// refreshes savedTimestamp from the main file.
			savedTimestamp = ConfigFile.getFileLastModified();
		}
		catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	/**
	 * File.lastModified returns 0 when the file does not exist, so a missing file compares as
	 * older than any saved time.
	 */
	private static long getFileLastModified() {
		String path = CollectionManager.getRealBasePath() + File.separator + fileName;
		File file = new File(path);
		return file.lastModified();
	}

	/**
	 * Reports whether the file on disk changed since this class last read or wrote it.
	 */
	public static boolean isModified() {
		long lastModified = ConfigFile.getFileLastModified();
		long saved = savedTimestamp;
		// Three-way comparison giving -1, 0 or 1, for example -1 when the file time is 100 and the
		// saved time is 200.
		int comparison = lastModified < saved ? -1 : (lastModified == saved ? 0 : 1);
		// When the flag is zero, only a newer file counts as modified; an older or equal time
		// resets comparison to 0 and gives false.
		if (BaseCollection.flowFlag == 0) {
			if (comparison > 0) {
				return true;
			}
			comparison = 0;
		}
		// Bit 0 is set for both 1 and -1, so on this path any difference in time, newer or older,
		// returns true.
		return (comparison & 1) != 0;
	}

	/**
	 * Re-reads the file into document and refreshes savedTimestamp, dropping any unsaved edits in
	 * memory.
	 */
	public static void reload() {
		SAXReader reader = new SAXReader();
		String path = CollectionManager.getRealBasePath() + File.separator + fileName;
		try {
			document = reader.read(new File(path));
			savedTimestamp = ConfigFile.getFileLastModified();
		}
		catch (DocumentException documentException) {
			documentException.printStackTrace();
		}
	}

	/**
	 * Returns one entry per node matched by strings[108], in document order, null where a node
	 * lacks the attribute.
	 */
	public static ArrayList getCollections() {
		return ConfigFile.getAttributeValues(strings[108], strings[107]);
	}

	/**
	 * strings[2] followed by the id forms the XPath of one collection, for id 7 strings[2] + "7";
	 * the trailing "" does not change it. A missing node or attribute gives "".
	 */
	public static String getCollectionName(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + "", strings[1]);
	}

	public static String getCollectionCreationDate(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + "", strings[94]);
	}

	public static String getCollectionEncoding(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + "", strings[85]);
	}

	public static String getCollectionLanguage(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + "", strings[17]);
	}

	public static String getCollectionIndexType(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + "", strings[21]);
	}

	/**
	 * Same collection path with strings[84] appended, reading attribute strings[30].
	 */
	public static String getScannerType(int collectionId) {
		return ConfigFile.getAttributeValue(strings[2] + collectionId + strings[84], strings[30]);
	}

	/**
	 * Returns the name/value pairs under the collection's strings[47] path, filling strings[59]
	 * and strings[57] with strings[76] when absent. The other scanner settings methods read the
	 * same path and differ only in defaults.
	 */
	public static Properties getFSScannerSettings(int collectionId) {
		Properties properties = ConfigFile.getProperties(strings[2] + collectionId + strings[47]);
		String property = properties.getProperty(strings[59]);
		if (BaseCollection.flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[59], strings[76]);
			}
			property = properties.getProperty(strings[57]);
		}
		if (property == null) {
			properties.setProperty(strings[57], strings[76]);
		}
		return properties;
	}

	/**
	 * On the zero-flag path each of fourteen keys that is absent is added with an empty value, so
	 * callers can call getProperty without null checks; keys that are present keep their values.
	 */
	public static Properties getDBScannerSettings(int collectionId) {
		int flowFlag = BaseCollection.flowFlag;
		Properties properties = ConfigFile.getProperties(strings[2] + collectionId + strings[47]);
		String property = properties.getProperty(strings[36]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[36], "");
			}
			property = properties.getProperty(strings[41]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[41], "");
			}
			property = properties.getProperty(strings[43]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[43], "");
			}
			property = properties.getProperty(strings[39]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[39], "");
			}
			property = properties.getProperty(strings[38]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[38], "");
			}
			property = properties.getProperty(strings[35]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[35], "");
			}
			property = properties.getProperty(strings[46]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[46], "");
			}
			property = properties.getProperty(strings[33]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[33], "");
			}
			property = properties.getProperty(strings[34]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[34], "");
			}
			property = properties.getProperty(strings[45]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[45], "");
			}
			property = properties.getProperty(strings[42]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[42], "");
			}
			property = properties.getProperty(strings[40]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[40], "");
			}
			property = properties.getProperty(strings[44]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[44], "");
			}
			property = properties.getProperty(strings[37]);
		}
		if (property == null) {
			properties.setProperty(strings[37], "");
		}
		return properties;
	}

	/**
	 * Fills defaults for the HTTP scanner keys and passes six stored keys through Helper.decode,
	 * replacing each with a String built in the platform default charset.
	 */
	public static Properties getHTTPScannerSettings(int collectionId) {
		int flowFlag = BaseCollection.flowFlag;
		Properties properties = ConfigFile.getProperties(strings[2] + collectionId + strings[47]);
		String property = properties.getProperty(strings[59]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[59], strings[76]);
			}
			property = properties.getProperty(strings[61]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[61], strings[58]);
			}
			property = properties.getProperty(strings[57]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[57], strings[76]);
			}
			property = properties.getProperty(strings[60]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[60], "");
			}
			property = properties.getProperty(strings[66]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[66], strings[12]);
			}
			property = properties.getProperty(strings[62]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[62], strings[12]);
			}
			property = properties.getProperty(strings[48]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[48], strings[49]);
			}
			property = properties.getProperty(strings[69]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[69], strings[56]);
			}
			property = properties.getProperty(strings[54]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[54], "");
			}
			property = properties.getProperty(strings[50]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[50], "");
			}
			property = properties.getProperty(strings[67]);
		}
		// When present, the value is decoded; when absent, an empty value is stored. The five
		// similar blocks below follow the same rule for their keys.
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[67], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[67], new String(bytes));
		}
		property = properties.getProperty(strings[51]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[51], "");
			}
			property = properties.getProperty(strings[53]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[53], "");
			}
			property = properties.getProperty(strings[75]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[75], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[75], new String(bytes));
		}
		property = properties.getProperty(strings[70]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[70], "");
			}
			property = properties.getProperty(strings[73]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[73], "");
			}
			property = properties.getProperty(strings[68]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[68], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[68], new String(bytes));
		}
		property = properties.getProperty(strings[72]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[72], "");
			}
			property = properties.getProperty(strings[52]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[52], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[52], new String(bytes));
		}
		property = properties.getProperty(strings[55]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[55], "");
			}
			property = properties.getProperty(strings[65]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[65], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[65], new String(bytes));
		}
		property = properties.getProperty(strings[74]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[74], "");
			}
			property = properties.getProperty(strings[63]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[63], "");
		} else {
			byte[] bytes = Helper.decode(property);
			properties.setProperty(strings[63], new String(bytes));
		}
		property = properties.getProperty(strings[71]);
		// Unlike the other keys, an empty value is also replaced here, by strings[64].
		if (flowFlag == 0 && (property == null || property.equals(""))) {
			properties.setProperty(strings[71], strings[64]);
		}
		// This writes the shared BaseCollection.flowFlag, which every method reads before it
		// branches.
		if (CollectionManager.flowSwitch != 0) {
			flowFlag++;
			BaseCollection.flowFlag = flowFlag;
		}
		return properties;
	}

	/**
	 * Maps each format name found under the collection to the Properties stored under that name's
	 * own path; a later duplicate name replaces an earlier one.
	 */
	public static Hashtable getFormats(int collectionId) {
		int flowFlag = BaseCollection.flowFlag;
		Hashtable formats = new Hashtable();
		ArrayList names = ConfigFile.getAttributeValues(strings[2] + collectionId + strings[31], strings[30]);
		int position = 0;
		while (position < names.size()) {
			String name = (String) names.get(position);
			// The name is spliced between strings[29] and strings[28] to build the XPath of that
			// format's settings.
			Properties properties = ConfigFile.getProperties(strings[2] + collectionId + strings[29] + name + strings[28]);
			if (flowFlag != 0) {
				return formats;
			}
			// Hashtable rejects null keys and values, so each matched format node must carry the
			// strings[30] attribute.
			formats.put(name, properties);
			++position;
			if (flowFlag != 0) {
				break;
			}
		}
		return formats;
	}

	/**
	 * Always holds four entries, one per schedule type key, each a Schedule even when the XML has
	 * no node for it.
	 */
	public static Hashtable getSchedules(int collectionId) {
		Hashtable schedules = new Hashtable();
		schedules.put(strings[21], ConfigFile.getSchedule(collectionId, strings[21]));
		schedules.put(strings[18], ConfigFile.getSchedule(collectionId, strings[18]));
		schedules.put(strings[19], ConfigFile.getSchedule(collectionId, strings[19]));
		schedules.put(strings[20], ConfigFile.getSchedule(collectionId, strings[20]));
		return schedules;
	}

	/**
	 * Reads one schedule of a collection; a missing node gives a Schedule with frequency
	 * strings[99] and empty timestamp, and a missing timestamp attribute becomes "".
	 */
	private static Schedule getSchedule(int collectionId, String type) {
		int flowFlag = BaseCollection.flowFlag;
		// The type is spliced between strings[103] and strings[6], so one path shape serves all
		// four types.
		String path = strings[2] + collectionId + strings[103] + type + strings[6];
		SBLogger log = logger;
		// The debug line is only built when debug logging is on.
		debug: {
			if (flowFlag == 0) {
				if (!log.isDebugEnabled()) break debug;
				log = logger;
			}
			log.debug(strings[102] + path);
		}
		Element element = (Element) document.selectSingleNode(path);
		// The default Schedule keeps callers working for collections that never had this schedule
		// saved.
		if (flowFlag == 0 && element == null) {
			return new Schedule(type, strings[99], "");
		}
		String frequency = element.attributeValue(strings[78]);
		String timestamp = element.attributeValue(strings[82]);
		// The frequency attribute gets no default and may be null.
		if (flowFlag == 0 && timestamp == null) {
			timestamp = "";
		}
		return new Schedule(type, frequency, timestamp);
	}

	/**
	 * Returns the name/value pairs found at the collection's strings[96] path, logging the path
	 * first when debug is enabled.
	 */
	public static Properties getCollectionSettings(int collectionId) {
		String path = strings[2] + collectionId + strings[96];
		SBLogger log = logger;
		if (BaseCollection.flowFlag == 0) {
			if (!log.isDebugEnabled()) return ConfigFile.getProperties(path);
			log = logger;
		}
		log.debug(strings[95] + path);
		return ConfigFile.getProperties(path);
	}

	/**
	 * Reads the global result settings and fills strings[13] and strings[15] with strings[12] when
	 * absent.
	 */
	public static Properties getResultSettings() {
		int flowFlag = BaseCollection.flowFlag;
		String path = strings[16];
		SBLogger log = logger;
		debug: {
			if (flowFlag == 0) {
				if (!log.isDebugEnabled()) break debug;
				log = logger;
			}
			log.debug(strings[14] + path);
		}
		Properties properties = ConfigFile.getProperties(path);
		String property = properties.getProperty(strings[13]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[13], strings[12]);
			}
			property = properties.getProperty(strings[15]);
		}
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[15], strings[12]);
		}
		return properties;
	}

	/**
	 * Reads the global deploy settings; the strings[24] and strings[27] values are stored encoded
	 * by setDeploySettings and are decoded here with Helper.decode and the strings[23] charset.
	 */
	public static Properties getDeploySettings() {
		int flowFlag = BaseCollection.flowFlag;
		String path = strings[26];
		SBLogger log = logger;
		debug: {
			if (flowFlag == 0) {
				if (!log.isDebugEnabled()) break debug;
				log = logger;
			}
			log.debug(strings[25] + path);
		}
		Properties properties = ConfigFile.getProperties(path);
		String property = properties.getProperty(strings[24]);
		if (flowFlag == 0) {
			// A missing or empty value is left unchanged; a decoding failure is printed and the
			// stored value kept.
			if (property != null && !property.equals("")) {
				byte[] bytes = Helper.decode(property);
				try {
					properties.setProperty(strings[24], new String(bytes, strings[23]));
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			property = properties.getProperty(strings[27]);
		}
		// Returns early when strings[27] is missing or empty, so only a non-empty value is
		// decoded.
		if (flowFlag == 0) {
			if (property == null) {
				return properties;
			}
			if (property.equals("")) {
				return properties;
			}
		}
		// Same decoding as strings[24]: Helper.decode, then new String with charset strings[23].
		byte[] bytes = Helper.decode(property);
		try {
			properties.setProperty(strings[27], new String(bytes, strings[23]));
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		return properties;
	}

	/**
	 * Like getSchedule but for the single publish schedule at strings[80], typed strings[81], with
	 * the same defaults for a missing node or timestamp.
	 */
	public static Schedule getPublishSchedule() {
		int flowFlag = BaseCollection.flowFlag;
		String path = strings[80];
		SBLogger log = logger;
		debug: {
			if (flowFlag == 0) {
				if (!log.isDebugEnabled()) break debug;
				log = logger;
			}
			log.debug(strings[113] + path);
		}
		Element element = (Element) document.selectSingleNode(path);
		if (flowFlag == 0 && element == null) {
			return new Schedule(strings[81], strings[99], "");
		}
		String frequency = element.attributeValue(strings[78]);
		String timestamp = element.attributeValue(strings[82]);
		if (flowFlag == 0 && timestamp == null) {
			timestamp = "";
		}
		return new Schedule(strings[81], frequency, timestamp);
	}

	/**
	 * Same shape as getPublishSchedule for the live deploy schedule at strings[90], typed
	 * strings[89].
	 */
	public static Schedule getLiveDeploySchedule() {
		int flowFlag = BaseCollection.flowFlag;
		String path = strings[90];
		SBLogger log = logger;
		debug: {
			if (flowFlag == 0) {
				if (!log.isDebugEnabled()) break debug;
				log = logger;
			}
			log.debug(strings[98] + path);
		}
		Element element = (Element) document.selectSingleNode(path);
		if (flowFlag == 0 && element == null) {
			return new Schedule(strings[89], strings[99], "");
		}
		String frequency = element.attributeValue(strings[78]);
		String timestamp = element.attributeValue(strings[82]);
		if (flowFlag == 0 && timestamp == null) {
			timestamp = "";
		}
		return new Schedule(strings[89], frequency, timestamp);
	}

	/**
	 * Writes the publish schedule and saves the file at once. It is the counterpart of
	 * getPublishSchedule, so the attributes written here are the ones read there.
	 */
	public static void setPublishSchedule(Schedule schedule) {
		Element element = (Element) document.selectSingleNode(strings[80]);
		if (BaseCollection.flowFlag == 0) {
			// dom4j addAttribute replaces an existing attribute's value, so updating an existing
			// node leaves no duplicates.
			if (element != null) {
				element.addAttribute(strings[79], strings[81]).addAttribute(strings[78], schedule.getFrequency()).addAttribute(strings[82], schedule.getTimestamp());
				ConfigFile.saveDocument(fileName);
				return;
			}
			// With no node, a new strings[77] child is appended under the strings[10] node.
			element = (Element) document.selectSingleNode(strings[10]);
		}
		element.addElement(strings[77]).addAttribute(strings[79], strings[81]).addAttribute(strings[78], schedule.getFrequency()).addAttribute(strings[82], schedule.getTimestamp());
		ConfigFile.saveDocument(fileName);
	}

	public static void setLiveDeploySchedule(Schedule schedule) {
		Element element = (Element) document.selectSingleNode(strings[90]);
		if (BaseCollection.flowFlag == 0) {
			if (element != null) {
				element.addAttribute(strings[79], strings[89]).addAttribute(strings[78], schedule.getFrequency()).addAttribute(strings[82], schedule.getTimestamp());
				ConfigFile.saveDocument(fileName);
				return;
			}
			element = (Element) document.selectSingleNode(strings[10]);
		}
		element.addElement(strings[77]).addAttribute(strings[79], strings[89]).addAttribute(strings[78], schedule.getFrequency()).addAttribute(strings[82], schedule.getTimestamp());
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Writes each property as the strings[0] attribute of the node named by its key, creating a
	 * strings[9] element under strings[10] when none exists; the file is saved once after all
	 * keys.
	 */
	public static void setResultSettings(Properties properties) {
		int flowFlag = BaseCollection.flowFlag;
		Enumeration keys = properties.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String path = strings[11] + key + strings[6];
			Element element = (Element) document.selectSingleNode(path);
			if (flowFlag != 0) {
				return;
			}
			// Keys absent from properties are left as they are in the document, so this merges
			// rather than replaces.
			if (element != null) {
				element.addAttribute(strings[0], properties.getProperty(key));
			} else {
				Element root = (Element) document.selectSingleNode(strings[10]);
				root.addElement(strings[9]).addAttribute(strings[1], key).addAttribute(strings[0], properties.getProperty(key));
			}
		}
		// One save covers all keys, so an empty properties object still rewrites the file.
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Replaces the whole deploy settings block: the old node at strings[93] is removed and a new
	 * strings[92] element is built from properties, so keys not passed in are dropped.
	 */
	public static void setDeploySettings(Properties properties) {
		int flowFlag = BaseCollection.flowFlag;
		Element element = (Element) document.selectSingleNode(strings[93]);
		Element parent;
		// With no existing block, the new one goes under the strings[10] node; otherwise it takes
		// the old block's place under the same parent.
		if (flowFlag == 0 && element == null) {
			parent = (Element) document.selectSingleNode(strings[10]);
		} else {
			parent = element;
			if (flowFlag == 0) {
				parent = element.getParent();
			}
			parent.remove(element);
		}
		// The strings[30] attribute set to strings[91] marks the new element's type.
		Element settings = parent.addElement(strings[92]);
		settings.addAttribute(strings[30], strings[91]);
		Enumeration keys = properties.keys();
		String target = fileName;
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = properties.getProperty(key);
			if (flowFlag != 0) {
				target = key;
				break;
			}
			// These two keys are stored encoded, matching the decoding in getDeploySettings; if
			// encoding throws, the plain value is written.
			if (key.equals(strings[24]) || key.equals(strings[27])) {
				try {
					value = Helper.encode(value.getBytes(strings[23]));
				}
				catch (Exception exception) {
				}
			}
			settings.addElement(strings[9]).addAttribute(strings[1], key).addAttribute(strings[0], value);
		}
		// On the zero-flag path target stays fileName.
		ConfigFile.saveDocument(target);
	}

	/**
	 * Returns the strings[101] attribute of each node under the collection's strings[106] path;
	 * getDisallowedFilters does the same for strings[100].
	 */
	public static ArrayList getAllowedFilters(int collectionId) {
		return ConfigFile.getAttributeValues(strings[2] + collectionId + strings[106], strings[101]);
	}

	public static ArrayList getDisallowedFilters(int collectionId) {
		return ConfigFile.getAttributeValues(strings[2] + collectionId + strings[100], strings[101]);
	}

	/**
	 * Returns the collection's root URLs, each extended with strings[8] and its suffix when the
	 * URL's node carries a non-empty strings[4] attribute.
	 */
	public static ArrayList getRootURLs(int collectionId) {
		int flowFlag = BaseCollection.flowFlag;
		ArrayList urls = ConfigFile.getAttributeValues(strings[2] + collectionId + strings[5], strings[3]);
		int position = 0;
		while (position < urls.size()) {
			if (flowFlag != 0) {
				return urls;
			}
			String url = (String) urls.get(position);
			// The URL itself is part of the XPath, so each entry is looked up by its own text.
			String suffix = ConfigFile.getAttributeValue(strings[2] + collectionId + strings[7] + url + strings[6], strings[4]);
			if (flowFlag == 0) {
				// Example: URL a with suffix b becomes a + strings[8] + b; an empty suffix leaves
				// the URL alone. getAttributeValue returns "" rather than null, so equals is safe
				// to call here.
				if (!suffix.equals("")) {
					url = url + strings[8] + suffix;
				}
				urls.set(position, url);
			}
			++position;
			if (flowFlag != 0) {
				break;
			}
		}
		return urls;
	}

	/**
	 * Replaces the stored collection node with element, or appends element to the root when the id
	 * has no node yet, then saves.
	 */
	public static void updateCollection(int collectionId, Element element) {
		int flowFlag = BaseCollection.flowFlag;
		Element existing = (Element) document.selectSingleNode(strings[2] + collectionId + "");
		if (flowFlag == 0) {
			// The replacement is appended to the old node's parent, so it ends up after its
			// siblings rather than in the old position.
			if (existing != null) {
				Element parent = existing.getParent();
				existing.detach();
				parent.add(element);
				if (flowFlag != 0) {
					document.getRootElement().add(element);
				}
			} else {
				document.getRootElement().add(element);
			}
		} else {
			existing.add(element);
		}
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Detaches the collection node when one exists.
	 */
	public static void removeCollection(int collectionId) {
		Element element = (Element) document.selectSingleNode(strings[2] + collectionId + "");
		if (BaseCollection.flowFlag == 0) {
			if (element != null) {
				element.getParent();
				element.detach();
			}
			// The file is rewritten even when no node was found.
			ConfigFile.saveDocument(fileName);
		}
	}

	/**
	 * Returns the strings[1] attribute of the strings[83] node, or "" when either is missing.
	 */
	public static String getTemplate() {
		return ConfigFile.getAttributeValue(strings[83], strings[1]);
	}

	/**
	 * Sets the template name on the existing node, or appends a strings[87] element with that name
	 * and the strings[30] attribute set to strings[88]; saves in both cases.
	 */
	public static void setTemplate(String template) {
		Element element = (Element) document.selectSingleNode(strings[83]);
		if (BaseCollection.flowFlag == 0) {
			if (element != null) {
				element.addAttribute(strings[1], template);
				ConfigFile.saveDocument(fileName);
				return;
			}
			element = (Element) document.selectSingleNode(strings[10]);
		}
		element.addElement(strings[87]).addAttribute(strings[1], template).addAttribute(strings[30], strings[88]);
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Returns the bytes decoded from the strings[32] attribute of the strings[10] node;
	 * setPassword stores them through Helper.encode.
	 */
	public static byte[] getPassword() {
		return Helper.decode(ConfigFile.getAttributeValue(strings[10], strings[32]));
	}

	/**
	 * Overwrites the attribute and saves the file at once.
	 */
	public static void setPassword(byte[] password) {
		Element element = (Element) document.selectSingleNode(strings[10]);
		element.addAttribute(strings[32], Helper.encode(password));
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Normalizes the stored flag: strings[49] passes through, and anything else, including a
	 * missing attribute, becomes strings[12].
	 */
	public static String isLicenseSigned() {
		String signed = ConfigFile.getAttributeValue(strings[10], strings[97]);
		if (BaseCollection.flowFlag == 0) {
			if (!signed.equals(strings[49])) {
				signed = strings[12];
			}
		}
		return signed;
	}

	/**
	 * Writes strings[49], the value isLicenseSigned checks for, and saves.
	 */
	public static void signLicense() {
		Element element = (Element) document.selectSingleNode(strings[10]);
		element.addAttribute(strings[97], strings[49]);
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Collects one attribute from every node the XPath matches, in document order.
	 */
	private static ArrayList getAttributeValues(String path, String attribute) {
		int flowFlag = BaseCollection.flowFlag;
		ArrayList values = new ArrayList();
		for (Element element : (List<Element>) (List) document.selectNodes(path)) {
			if (flowFlag != 0) {
				return values;
			}
			values.add(element.attributeValue(attribute));
			if (flowFlag != 0) {
				break;
			}
		}
		return values;
	}

	/**
	 * Builds Properties from every node at path, using attribute strings[1] as key and strings[0]
	 * as value; a later duplicate key overwrites an earlier one.
	 */
	private static Properties getProperties(String path) {
		int flowFlag = BaseCollection.flowFlag;
		Properties properties = new Properties();
		for (Element element : (List<Element>) (List) document.selectNodes(path)) {
			if (flowFlag != 0) {
				return properties;
			}
			// Properties rejects null keys and values, so each matched node must have both
			// attributes.
			properties.setProperty(element.attributeValue(strings[1]), element.attributeValue(strings[0]));
			if (flowFlag != 0) {
				break;
			}
		}
		return properties;
	}

	/**
	 * Returns one attribute of the first node the XPath matches, trimmed, or "" when the node or
	 * attribute is missing.
	 */
	private static String getAttributeValue(String path, String attribute) {
		int flowFlag = BaseCollection.flowFlag;
		String value = "";
		Element element = (Element) document.selectSingleNode(path);
		if (flowFlag == 0) {
			if (element != null) {
				value = element.attributeValue(attribute);
			}
		} else {
			value = element.attributeValue(attribute);
		}
		// Only non-null values are trimmed, after the null check.
		if (flowFlag == 0) {
			if (value == null) {
				return "";
			}
			value = value.trim();
		}
		return value;
	}

	/**
	 * Flushes the in-memory document to fileName.
	 */
	public static void close() {
		ConfigFile.saveDocument(fileName);
	}

	/**
	 * Reads the replication settings, starting empty when no node exists at strings[110], and
	 * fills defaults: strings[111] becomes strings[12], and strings[109], strings[112] and
	 * strings[32] become "".
	 */
	public static Properties getReplicationSettings() {
		int flowFlag = BaseCollection.flowFlag;
		Properties properties = new Properties();
		String path = strings[110];
		// The node check lets a missing block yield defaults only.
		if (document.selectSingleNode(path) != null) {
			properties = ConfigFile.getProperties(path);
		}
		String property = properties.getProperty(strings[111]);
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[111], strings[12]);
			}
			property = properties.getProperty(strings[109]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[109], "");
			}
			property = properties.getProperty(strings[112]);
		}
		if (flowFlag == 0) {
			if (property == null) {
				properties.setProperty(strings[112], "");
			}
			property = properties.getProperty(strings[32]);
		}
		// A missing strings[32] value gets "" and returns before any decoding.
		if (flowFlag == 0 && property == null) {
			properties.setProperty(strings[32], "");
			return properties;
		}
		// The stored value is the Helper.encode form written by setReplicationSettings, so it is
		// decoded with the strings[23] charset; a failure is printed and the encoded value kept.
		try {
			properties.setProperty(strings[32], new String(Helper.decode(property), strings[23]));
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		return properties;
	}

	/**
	 * Replaces the replication block the same way setDeploySettings replaces the deploy block: the
	 * node at strings[104] is removed and a strings[105] element is rebuilt from properties.
	 */
	public static void setReplicationSettings(Properties properties) {
		int flowFlag = BaseCollection.flowFlag;
		Element element = (Element) document.selectSingleNode(strings[104]);
		Element parent;
		if (flowFlag == 0 && element == null) {
			parent = (Element) document.selectSingleNode(strings[10]);
		} else {
			parent = element;
			if (flowFlag == 0) {
				parent = element.getParent();
			}
			parent.remove(element);
		}
		Element settings = parent.addElement(strings[105]);
		Enumeration keys = properties.keys();
		String target = fileName;
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = properties.getProperty(key);
			if (flowFlag != 0) {
				target = key;
				break;
			}
			// Only the strings[32] key is encoded, matching the decoding in
			// getReplicationSettings; if encoding throws, the plain value is kept.
			if (key.equals(strings[32])) {
				try {
					value = Helper.encode(value.getBytes(strings[23]));
				}
				catch (Exception exception) {
				}
			}
			settings.addElement(strings[9]).addAttribute(strings[1], key).addAttribute(strings[0], value);
		}
		ConfigFile.saveDocument(target);
	}

	/**
	 * Returns the stored API key, first creating and saving one when the strings[22] attribute is
	 * missing or empty, so the first call after load on a new file writes the file.
	 */
	public static String getApiKey() {
		int flowFlag = BaseCollection.flowFlag;
		String apiKey = ConfigFile.getAttributeValue(strings[10], strings[22]);
		if (flowFlag == 0) {
			if (apiKey == null) {
				apiKey = "";
			}
		}
		// If generation fails, the empty result is stored too, so the next call tries to generate
		// again.
		if (flowFlag == 0) {
			if (apiKey.equals("")) {
				apiKey = ConfigFile.generateApiKey();
				ConfigFile.setApiKey(apiKey);
			}
		}
		return apiKey;
	}

	/**
	 * Overwrites the key attribute on the strings[10] node and saves at once.
	 */
	public static void setApiKey(String apiKey) {
		Element element = (Element) document.selectSingleNode(strings[10]);
		element.addAttribute(strings[22], apiKey);
		ConfigFile.saveDocument(fileName);
	}

	// Signs the local host address plus the current time and keeps the last 32 characters.
	private static String generateApiKey() {
		// The same key bytes are used for every generated API key.
		byte[] keyBytes = ByteHex.convert(signKey);
		long now = System.currentTimeMillis();
		String hostAddress;
		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			hostAddress = inetAddress.getHostAddress();
		}
		catch (UnknownHostException unknownHostException) {
			hostAddress = strings[86];
		}
		// The address and the millisecond time are joined with no separator, for example address
		// text followed by 123456.
		String data = hostAddress + now;
		String signature = "";
		try {
			signature = SignatureUtil.sign(data, keyBytes);
			int length = signature.length();
			// Assumes the signature has at least 32 characters; a shorter one makes substring
			// throw.
			signature = signature.substring(length - 32, length);
		}
		catch (GeneralSecurityException generalSecurityException) {
			generalSecurityException.printStackTrace();
		}
		return signature;
	}

	/**
	 * Prints the result of getApiKey, which reads the shared document, or the stack trace of any
	 * exception it throws.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(ConfigFile.getApiKey());
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
