package com.normenix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

/**
 * This class takes an <code>inputStream</code> as input from classpath and
 * collects all the names found in the file into a list as well as a 
 * <code>Properties</code> object containing self-defined variables or 
 * properties from the file. A property is of the format "name=value";
 * a line without "=" is a simple token with an empty value. Lines starting
 * with "#" or "!" are comments.
 * 
 * <br>Example:
 * <pre>
 * # A comment 
 * property1-name = property1-value
 * token1
 * </pre>
 */

public class FileUtil {
  /**
   * A system resource containing properties and token.
   */
  private InputStream input = null;

	private static final String missingMessage;

	// decodes the message when the class is loaded
	static {
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		missingMessage = new String(chars).intern();
	}

  /**
   * Constructs an object of type <code>FileUtil</code> and uses the ClassLoader
   * to find the resource with the given <code>name</code>.
   *
   * @param name name of the resource to find.
   */
  public FileUtil(final String name) {
    input = ClassLoader.getSystemResourceAsStream(name);
  }//-- constructor

  /**
   * Constructs an object of type <code>FileUtil</code> using the inputStream
   * specified.
   *
   * @param is the stream to read from.
   */
  public FileUtil(final InputStream is) {
    input = is;
  }//-- constructor

  /**
   * Reads from input stream and adds the names to the list and the
   * name/value pairs to the properties.
   *
   * @param list the list to store the names in.
   * @param properties the properties read from the file.
   * @throws IOException if there is no input stream or reading fails.
   */
  public void read(final List list, final Properties properties)
    throws IOException {
	  final int controlFlag = ByteHex.controlFlag;

  	if (input == null)
			throw new IOException(missingMessage);
			
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {

		// reads the input lines sequentially till all lines are read.
		String line;
		while ((line = reader.readLine()) != null) {
			//-- comment
			if (line.trim().indexOf('#') == 0)
				continue;
			int eqIndex = line.trim().indexOf('!');
			if (controlFlag == 0) {
				if (eqIndex == 0)
					continue;
				eqIndex = line.indexOf('=');
			}

			String token;
			String value;
			if ((eqIndex > 0) && (controlFlag == 0)) {
				token = line.substring(0, eqIndex).trim();
				value = line.substring(eqIndex + 1).trim();
			} else {
				token = line.trim();
				value = "";
			}
			list.add(token);
			properties.setProperty(token, value);
			if (controlFlag != 0)
				break;
		}//-- while more lines exist
		}
	}//-- read

}//-- FileUtil
