package com.dalteria.index;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.document.Document;
import org.dom4j.DocumentException;
import org.dom4j.InvalidXPathException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexDocumentBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void buildsADocumentWithoutFieldsBecauseTheBlankAttributeNamesMatchNone() throws Exception {
		File xml = write("doc.xml", "<document>"
				+ "<title index=\"text\" boost=\"2\">A title</title>"
				+ "<location index=\"keyword\">/a.txt</location>"
				+ "<modified index=\"date\" type=\"date\">2013-01-31</modified>"
				+ "</document>");
		Document document = IndexDocumentBuilder.getInstance().getIndexDocument(xml);
		assertNotNull(document);
		assertTrue(document.getFields().isEmpty());
	}

	@Test
	public void anUnreadableXmlFileBuildsNoDocument() throws Exception {
		assertNull(IndexDocumentBuilder.getInstance().getIndexDocument(write("broken.xml", "<document><title>")));
	}

	@Test
	public void loadingAConfigFileFailsOnTheBlankApiKeyXPath() throws Exception {
		try {
			ConfigFile.load("config.xml", new ByteArrayInputStream("<config><collections/></config>".getBytes("UTF-8")));
			fail();
		} catch (InvalidXPathException expected) {
		}
	}

	@Test
	public void loadingAConfigFileWithoutStreamReadsItFromTheBaseFolder() throws Exception {
		write("config.xml", "<config><collections/></config>");
		CollectionManager.setRealBasePath(folder.getRoot().getPath());
		try {
			ConfigFile.load("config.xml", null);
			fail();
		} catch (InvalidXPathException expected) {
		}
	}

	// The blank replication file name leaves the base folder itself, which exists but reads as no XML
	@Test
	public void anUnreadableReplicationFileFailsTheLoad() throws Exception {
		CollectionManager.setRealBasePath(folder.getRoot().getPath());
		try {
			ReplicationFile.load(false);
			fail();
		} catch (IllegalStateException expected) {
			assertTrue(expected.getCause() instanceof DocumentException);
		}
	}
}
