// Stands in for the cpdetector library (not served by the package registries).
package cpdetector.io;

import java.nio.charset.Charset;

/**
 * A detector that names the charset of a document's first bytes, or answers null.
 */
public interface CodepageDetector {

	Charset detectCodepage(byte[] data, int length);
}
