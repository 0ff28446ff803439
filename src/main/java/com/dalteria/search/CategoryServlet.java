/*
 * Serves a category listing for GET and POST alike. It builds a list of collection IDs from two
 * request parameters: one holds collection names, which CollectionManager resolves to IDs, and the
 * other holds numeric IDs. If neither yields an ID, every known collection is used.
 * CollectionManager turns the IDs into a dom4j document, which is either written as pretty-printed
 * XML or passed through a cached XSLT stylesheet picked by the requested type. The file also has
 * helpers that re-encode a string between charsets and escape text as a Java literal with hex
 * digits.
 */
package com.dalteria.search;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.index.CollectionManager;
import com.dalteria.util.StylesheetCache;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CategoryServlet extends HttpServlet {
	/**
	 * Lowercase hex digits indexed by a four-bit value; toHexDigit reads from this table.
	 */
	static private char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Holds the encoding name, parameter names, content type and escape sequences used below,
	 * filled by the static block and read only by index.
	 */
	private final static String[] strings;
	static {
		// the string table is stored XOR-encoded and decoded once at class load
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] achar = encoded[i].toCharArray();
			for (int k = 0; k < achar.length; k++) {
				int key;
				// Keys repeat with period 5 over character positions; for example position 7 uses
				// key 94 because 7 % 5 is 3.
				switch (k % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 97;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 84;
					break;
				}
				achar[k] = (char) (achar[k] ^ key);
			}
			// Interning lets equal entries share one instance.
			strings[i] = new String(achar).intern();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request,
			HttpServletResponse response) {
		processRequest(request, response);
	}

	private void processRequest(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			try {
				// The request encoding must be set before any parameter is read, or the container
				// may already have decoded the parameters. A failure here is printed and
				// processing continues.
				request.setCharacterEncoding(strings[0]);
				response.setCharacterEncoding(strings[0]);
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}

			CollectionManager cm = CollectionManager.getInstance();

			// Both parameters append to this list in order and duplicates are kept.
			ArrayList cids = new ArrayList();
			String[] collectionNames = request.getParameterValues(strings[11]);
			if (collectionNames != null) {
				for (int i = 0; i < collectionNames.length; i++) {
					if (collectionNames[i] != null) {
						if (collectionNames[i].trim().equals(""))
							continue;
						// A result of 0 is taken to mean the name was not recognised, so no ID is
						// added.
						int cid = cm.getCollectionID(collectionNames[i]);
						if (cid != 0)
						{
							cids.add(new Integer(cid));
						}
					}
				}
			}

			String[] cidStrings = request.getParameterValues(strings[6]);
			if (cidStrings != null) {
				for (int i = 0; i < cidStrings.length; i++) {
					if (cidStrings[i] != null) {
						if(cidStrings[i].trim().equals(""))
						{
							continue;
						}
						// A value that is not numeric throws NumberFormatException, which the
						// outer catch prints, and nothing is written to the response.
						int cid = Integer.parseInt(cidStrings[i]);
						cids.add(new Integer(cid));
					}
				}
			}

			// Only when both parameters give nothing does the listing cover every collection
			// returned by getCollections.
			if (cids.isEmpty()) {
				ArrayList cvs = cm.getCollections();
				for (int i = 0; i < cvs.size(); i++) {
					CollectionView cv = (CollectionView) cvs.get(i);
					cids.add(new Integer(cv.getCollectionID()));
				}
			}

			Document doc = cm.getCategories(cids);
			String mimeType = request.getParameter(strings[10]);
			if (mimeType != null) {
				mimeType = mimeType.trim();
			} else {
				mimeType = strings[7];
			}

			String stylesheetName;
			// other values fall back to the default in strings[7]
			if (!mimeType.trim().endsWith(strings[9])) {
				mimeType = strings[7];
			}
			// This type skips the stylesheet and writes the raw document straight to the output
			// stream.
			if (mimeType.equals(strings[12])) {
				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding(strings[0]);
				XMLWriter xw = new XMLWriter(response.getOutputStream(), format);
				xw.write(doc);
				xw.flush();
				xw.close();
				return;
			} else {
				// The stylesheet name is the prefix strings[8] followed by the type, so type "t"
				// selects strings[8] + "t".
				stylesheetName = strings[8] + mimeType;
			}
			writeTransformed(stylesheetName, response, doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns str unchanged when fromCode equals strings[0]. Otherwise it takes the bytes of str
	 * in fromCode and decodes them with toCode, or with strings[0] when toCode is empty.
	 */
	private String recodeString(String fromCode, String toCode, String str)
			throws UnsupportedEncodingException {
		String result = str;

		if (!fromCode.equals(strings[0])) {
			if (toCode.equals(""))
				result = new String(str.getBytes(fromCode), strings[0]);
			else {
				result = new String(str.getBytes(fromCode), toCode);
			}

		}

		return result;
	}

	private void writeTransformed(String stylesheetName, HttpServletResponse res, Document doc) {
		try {
			Transformer transformer = StylesheetCache.newTransformer(stylesheetName,
					getServletContext());
			// The content type is set before getWriter so that the writer picks up its charset.
			res.setContentType(strings[1]);
			PrintWriter out = res.getWriter();
			transformer.transform(new DocumentSource(doc), new StreamResult(
					out));
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String escapeJavaString(String s) {
		StringBuffer sb = new StringBuffer();
		int str_length = s.length();
		int i = 0;

		while (i < str_length) {
			char c = s.charAt(i);

			switch (c) {
			case '\t':
				sb.append(strings[2]);
				break;
			case '\n':
				sb.append(strings[5]);
				break;
			case '\r':
				sb.append(strings[3]);
				break;
			case '\\':
				sb.append(strings[4]);
				break;
			default:
				if ((c < ' ') || (c > 127))
				{
					sb.append('\\');
					sb.append('u');
					sb.append(toHexDigit((c >> 12) & 0xF));
					sb.append(toHexDigit((c >> 8) & 0xF));
					sb.append(toHexDigit((c >> 4) & 0xF));
					sb.append(toHexDigit((c >> 0) & 0xF));
				} else {
					sb.append(c);
				}
				break;
			}
			i++;
		}
		return sb.toString();
	}

	private static char toHexDigit(int digit) {
		// The mask keeps the index within 0 to 15 whatever the caller passes.
		return hexDigits[(digit & 0xF)];
	}
}
