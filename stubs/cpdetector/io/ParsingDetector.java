// Stands in for the cpdetector library (not served by the package registries).
package cpdetector.io;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the charset that an XML or HTML document declares in its first bytes.
 */
public class ParsingDetector implements CodepageDetector {

	private static final Pattern XML_DECLARATION = Pattern.compile(
			"<\\?xml[^>]*?encoding\\s*=\\s*[\"']([\\w.:-]+)[\"']");
	/** meta charset="..." as well as http-equiv content="...; charset=..." */
	private static final Pattern META_CHARSET = Pattern.compile(
			"<meta[^>]*?charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	private final boolean verbose;

	public ParsingDetector(boolean verbose) {
		this.verbose = verbose;
	}

	public Charset detectCodepage(byte[] data, int length) {
		// ISO-8859-1 keeps every byte, so the ASCII markup reads as it is
		String head = new String(data, 0, length, Charset.forName("ISO-8859-1"));
		Matcher m = XML_DECLARATION.matcher(head);
		if (!m.find()) {
			m = META_CHARSET.matcher(head);
			if (!m.find()) {
				return null;
			}
		}
		String name = m.group(1);
		if (verbose) {
			System.out.println("Declared charset: " + name);
		}
		try {
			return Charset.forName(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
