// Stands in for the cpdetector library (not served by the package registries).
package cpdetector.io;

import java.nio.charset.Charset;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * Hands the bytes on to jchardet. Pure ASCII is left to the next detector.
 */
public class JChardetFacade implements CodepageDetector {

	private static final JChardetFacade instance = new JChardetFacade();

	private JChardetFacade() {
	}

	public static JChardetFacade getInstance() {
		return instance;
	}

	public Charset detectCodepage(byte[] data, int length) {
		final String[] found = new String[1];
		nsDetector det = new nsDetector(nsPSMDetector.ALL);
		det.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				found[0] = charset;
			}
		});
		if (det.isAscii(data, length)) {
			return null;
		}
		det.DoIt(data, length, false);
		det.DataEnd();
		String name = found[0];
		if (name == null) {
			// no sure answer: take jchardet's most probable one
			String[] probable = det.getProbableCharsets();
			if (probable.length == 0 || probable[0].equals("nomatch")) {
				return null;
			}
			name = probable[0];
		}
		try {
			return Charset.forName(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
