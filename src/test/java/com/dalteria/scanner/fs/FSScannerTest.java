package com.dalteria.scanner.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSScannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File a;
	private File b;
	private File log;
	private File rtf;

	@Before
	public void makeFiles() throws Exception {
		CollectionManager.setRealBasePath(folder.newFolder("base").getPath());
		File docs = folder.newFolder("docs");
		a = write(new File(docs, "a.txt"), "alpha text");
		b = write(new File(new File(docs, "sub"), "b.txt"), "beta text");
		log = write(new File(docs, "skip.log"), "not indexed");
		rtf = write(new File(docs, "c.rtf"), "{\\rtf1\\ansi gamma rich}");
	}

	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private FSScanner scanner(Collection collection) {
		return new FSScanner(collection, Arrays.asList(folder.getRoot().getPath() + "/docs"),
				Arrays.asList("\\.txt$", "\\.log$", "\\.rtf$"), Arrays.asList("skip"), new Hashtable(), "UTF-8");
	}

	private static String content(Collection collection, File file) {
		return (String) collection.getDocumentStatus(collection.getDocumentUid(file.getPath())).get("content");
	}

	@Test
	public void indexesTheAdmittedFilesOfTheFolderTree() {
		Collection collection = new Collection(21);
		scanner(collection).run();
		assertTrue(content(collection, a).contains("alpha"));
		assertTrue(content(collection, b).contains("beta"));
		assertEquals("txt", collection.getDocumenttype(b.getPath()));
		assertTrue(content(collection, rtf).contains("gamma rich"));
		assertEquals("", collection.getDocumentUid(log.getPath()));
	}

	@Test
	public void refreshSkipsUnchangedFilesAndPicksUpChangedOnes() throws Exception {
		Collection collection = new Collection(22);
		FSScanner first = scanner(collection);
		first.run();
		String uid = collection.getDocumentUid(b.getPath());
		long modified = a.lastModified();
		write(a, "alpha edited");
		a.setLastModified(modified);
		write(b, "beta edited");
		b.setLastModified(modified + 10000);

		FSScanner refresh = scanner(collection);
		refresh.setCurrentIndex(first.getCurrentIndex());
		refresh.run();
		assertTrue(content(collection, a).contains("alpha text"));
		assertTrue(content(collection, b).contains("beta edited"));
		assertEquals(uid, collection.getDocumentUid(b.getPath()));
	}

	@Test
	public void aHaltedScannerIndexesNothing() {
		Collection collection = new Collection(23);
		FSScanner scanner = scanner(collection);
		scanner.halt();
		scanner.run();
		assertEquals("", collection.getDocumentUid(a.getPath()));
	}
}
