/*
 * CollectionManager starts the scanner on its own thread. work walks each root path depth first
 * while the scanner runs, then halts it once all roots are done. A file is indexed when it is
 * admitted by the filters and its last-modified time differs from the one in the current index.
 * Each such file is parsed by a parser chosen by its extension, written to the collection's index
 * under its existing id or a new one, and passed to the percolator.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.index.percolate.Percolator;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.excel.ExcelDocumentParser;
import com.dalteria.parser.pdf.PDFDocumentParser;
import com.dalteria.parser.rtf.RTFDocumentParser;
import com.dalteria.parser.text.TextDocumentProcessor;
import com.dalteria.parser.tika.AutoParser;
import com.dalteria.parser.word.WordDocumentParser;
import com.dalteria.scanner.Scanner;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 * Indexes the files under a file-system collection's root paths in one pass, then stops.
 * The current index maps each indexed file's path to its last-modified time, so that a
 * refresh skips the files that did not change.
 */
public class FSScanner extends Scanner {

	public static final String TYPE = "fs";

	private static final SBLogger logger = LogManager.getLogger(FSScanner.class.getName());

	private final Collection collection;
	private final List rootURLs;
	private final List allowedFilters;
	private final List disallowedFilters;
	private final Hashtable formats;
	private final String encoding;
	/**
	 * Replaced by setCurrentIndex with the map of a previous run, which this scanner then updates
	 * in place.
	 */
	private Hashtable currentIndex = new Hashtable();
	private String currentFile = "";

	public FSScanner(Collection collection, List rootURLs, List allowedFilters, List disallowedFilters, Hashtable formats, String encoding) {
		this.collection = collection;
		this.rootURLs = rootURLs;
		this.allowedFilters = allowedFilters;
		this.disallowedFilters = disallowedFilters;
		this.formats = formats;
		this.encoding = encoding;
	}

	@Override
	protected void prepareWorker() {
	}

	@Override
	protected boolean isCondition() {
		return true;
	}

	@Override
	protected void work() {
		// Roots not yet started are skipped once the scanner stops running.
		for (Iterator it = rootURLs.iterator(); it.hasNext() && isRunning();) {
			String root = (String) it.next();
			FSIndexerMessage message = new FSIndexerMessage();
			message.setCollection(collection);
			message.setCurrentRootURL(root);
			message.setCurrentIndex(currentIndex);
			message.setFormatProperties(formats);
			message.setiLogger(logger);
			scan(new File(root), message);
		}
		// Halting here, after every root, ends the run; stopindex can end it earlier, since scan
		// checks isRunning at each file.
		halt();
	}

	private void scan(File file, FSIndexerMessage message) {
		if (!isRunning()) {
			return;
		}
		// listFiles returns null for anything that is not a readable directory, so only files
		// reach the else branch; an empty directory gives an empty array and nothing is indexed.
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				scan(children[i], message);
			}
		} else if (file.isFile() && isAllowed(file.getPath())) {
			Long modified = Long.valueOf(file.lastModified());
			// A path missing from the index gives null, which never equals the time, so new files
			// are always indexed.
			if (!modified.equals(currentIndex.get(file.getPath()))) {
				message.setFile(file);
				try {
					index(message);
					// The time is recorded only after indexing succeeds, so a file that failed is
					// tried again on the next refresh.
					currentIndex.put(file.getPath(), modified);
				} catch (Exception e) {
					handleError(e);
				}
			}
		}
	}

	// A path is admitted when an allowed filter finds it (or there are none) and no disallowed filter does
	private boolean isAllowed(String path) {
		// Example: with allowed ["\\.pdf$"] and disallowed ["tmp"], "/docs/a.pdf" is admitted and
		// "/docs/tmp/a.pdf" is not; each pattern is compiled anew for every path.
		boolean allowed = allowedFilters.isEmpty();
		for (Iterator it = allowedFilters.iterator(); it.hasNext();) {
			allowed |= Pattern.compile((String) it.next()).matcher(path).find();
		}
		for (Iterator it = disallowedFilters.iterator(); it.hasNext();) {
			allowed &= !Pattern.compile((String) it.next()).matcher(path).find();
		}
		return allowed;
	}

	// Parses the file, indexes its location, title, content and type, and percolates it
	private void index(FSIndexerMessage message) throws Exception {
		File file = message.getFile();
		currentFile = file.getPath();
		String name = file.getName();
		// The extension after the last dot, in lower case: "Report.PDF" gives "pdf", and "README"
		// gives "".
		String type = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		URL url = file.toURI().toURL();
		DocumentParser parser = switch (type) {
			case "txt" -> new TextDocumentProcessor(url, encoding);
			case "rtf" -> new RTFDocumentParser(url, encoding);
			case "pdf" -> new PDFDocumentParser(url, encoding);
			case "doc" -> new WordDocumentParser(url, encoding);
			case "xls" -> new ExcelDocumentParser(url, encoding);
			default -> new AutoParser(url);
		};
		// Extra parser settings come from the formats table, keyed by the same extension.
		Properties properties = (Properties) message.getFormatProperties().get(type);
		if (properties != null) {
			parser.setProperty(properties);
		}
		XContentBuilder source;
		try {
			source = XContentFactory.jsonBuilder().startObject()
					.field("location", currentFile)
					.field("title", parser.parseTitle())
					.field("content", parser.parseContent())
					.field("type", type)
					.field("collection", collection.getFileName())
					.endObject();
		} finally {
			// The parser is closed even when parsing its title or content throws.
			parser.close();
		}
		String uid = collection.getDocumentUid(currentFile);
		// An empty uid means no document has this location yet, so a new random id is taken;
		// otherwise the existing document is overwritten in place.
		if (uid.equals("")) {
			uid = UUID.randomUUID().toString();
		}
		CollectionManager.getInstance().getNode().client().prepareIndex(collection.getFileName(), "document", uid)
				.setSource(source.string()).setRefresh(true).execute().actionGet();
		// Percolation runs only after the document has been indexed.
		Percolator.percolate(source);
	}

	@Override
	protected void handleError(Throwable e) {
		// Logs the path of the file that was being indexed when the error occurred.
		logger.error(currentFile, e);
	}

	@Override
	protected void releaseWorker() {
	}

	@Override
	public void setCurrentIndex(Hashtable currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public Hashtable getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public String getcurrentscanningUrl() {
		return currentFile;
	}
}
