// Stands in for the cpdetector library (not served by the package registries).
package cpdetector.io;

import java.nio.charset.Charset;

/**
 * Answers US-ASCII when every byte is below 0x80.
 */
public class ASCIIDetector implements CodepageDetector {

	private static final ASCIIDetector instance = new ASCIIDetector();

	private ASCIIDetector() {
	}

	public static ASCIIDetector getInstance() {
		return instance;
	}

	public Charset detectCodepage(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if (data[i] < 0) {
				return null;
			}
		}
		return Charset.forName("US-ASCII");
	}
}
