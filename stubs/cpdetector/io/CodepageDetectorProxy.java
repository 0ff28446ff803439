// Stands in for the cpdetector library (not served by the package registries).
package cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks each added detector in turn; the first answer that is not null wins.
 */
public class CodepageDetectorProxy {

	/** How many of the document's first bytes are read for detection */
	private static final int SAMPLE_SIZE = 65536;

	private static final CodepageDetectorProxy instance = new CodepageDetectorProxy();

	private final List<CodepageDetector> detectors = new ArrayList<CodepageDetector>();

	private CodepageDetectorProxy() {
	}

	public static CodepageDetectorProxy getInstance() {
		return instance;
	}

	public boolean add(CodepageDetector detector) {
		return detectors.add(detector);
	}

	public Charset detectCodepage(URL url) throws IOException {
		byte[] data = new byte[SAMPLE_SIZE];
		int length = 0;
		InputStream in = url.openStream();
		try {
			int n;
			while (length < data.length && (n = in.read(data, length, data.length - length)) != -1) {
				length += n;
			}
		} finally {
			in.close();
		}
		for (CodepageDetector detector : detectors) {
			Charset charset = detector.detectCodepage(data, length);
			if (charset != null) {
				return charset;
			}
		}
		return null;
	}
}
