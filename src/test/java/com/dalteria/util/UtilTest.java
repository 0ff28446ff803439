/*
 * Tests StylesheetCache, RootURL and Helper. Stylesheets are written into a JUnit temporary folder
 * with a chosen modification time. They reach the cache through a proxy ServletContext that
 * resolves paths inside that folder. Each is run on a fixed one-element document, so the output
 * text shows which version was compiled. The cache is flushed before each test so that an entry
 * from one test cannot answer for a same-named file in the next.
 */
package com.dalteria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void emptyCache() {
		StylesheetCache.flushAll();
	}

	// A servlet context that serves its resources from the temporary folder, null when missing
	private ServletContext context() {
		// Each call's first argument is taken as a path under the folder root, so a leading slash
		// as in /hello.xsl still lands inside it. Any method other than the two resource lookups
		// throws UnsupportedOperationException.
		return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> {
					File file = new File(folder.getRoot(), (String) args[0]);
					if (method.getName().equals("getResource")) {
						return file.exists() ? file.toURI().toURL() : null;
					}
					if (method.getName().equals("getResourceAsStream")) {
						return file.exists() ? new FileInputStream(file) : null;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	private File stylesheet(String name, String greeting, long modified) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\">" + greeting
				+ " <xsl:value-of select=\"/name\"/></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
		// The time is set explicitly so a test decides what the cache sees as changed; rewriting
		// content with the same time keeps the file looking unchanged.
		file.setLastModified(modified);
		return file;
	}

	private static String transform(Transformer transformer) throws Exception {
		StringWriter out = new StringWriter();
		// For the input <name>World</name>, a stylesheet written with the greeting Hello yields
		// the text Hello World.
		transformer.transform(new StreamSource(new StringReader("<name>World</name>")), new StreamResult(out));
		return out.toString();
	}

	@Test
	public void newTransformerTransformsWithTheContextsStylesheet() throws Exception {
		stylesheet("hello.xsl", "Hello", 1000000000000L);
		assertEquals("Hello World", transform(StylesheetCache.newTransformer("/hello.xsl", context())));
	}

	@Test
	public void anUnchangedStylesheetComesFromTheCacheAndANewerOneIsReloaded() throws Exception {
		long modified = 1000000000000L;
		stylesheet("cached.xsl", "Hello", modified);
		assertEquals("Hello World", transform(StylesheetCache.newTransformer("/cached.xsl", context())));

		// Rewritten content with the same timestamp still gives Hello, so the cache judges
		// staleness by modification time rather than by content.
		File changed = stylesheet("cached.xsl", "Goodbye", modified);
		assertEquals("Hello World", transform(StylesheetCache.newTransformer("/cached.xsl", context())));

		// A time ten seconds past the cached one makes the entry stale, and the Goodbye stylesheet
		// is compiled.
		changed.setLastModified(modified + 10000);
		assertEquals("Goodbye World", transform(StylesheetCache.newTransformer("/cached.xsl", context())));
	}

	@Test
	public void aMissingStylesheetThrowsNullPointerAndABrokenOneIsRefused() throws Exception {
		try {
			StylesheetCache.newTransformer("/missing.xsl", context());
			fail();
		} catch (NullPointerException expected) {
		}
		// An unterminated start tag cannot be parsed as XSLT, so compiling it fails with
		// TransformerConfigurationException.
		Files.write(folder.newFile("broken.xsl").toPath(), "<xsl:stylesheet".getBytes("UTF-8"));
		try {
			StylesheetCache.newTransformer("/broken.xsl", context());
			fail();
		} catch (TransformerConfigurationException expected) {
		}
	}

	@Test
	public void getDomainAnswersBlankBecauseTheBlankDelimitersLeaveOneToken() {
		assertEquals("", RootURL.getDomain("http://www.example.com/docs/a.html"));
	}

	@Test
	public void getURLAnswersTheWholeUrlBecauseTheBlankDelimitersLeaveOneToken() {
		assertEquals("http://www.example.com/docs/a.html", RootURL.getURL("http://www.example.com/docs/a.html"));
		assertEquals("", RootURL.getURL(""));
	}

	@Test
	public void theStoredDigestAcceptsTheRightPasswordAndRefusesAWrongOne() throws Exception {
		byte[] stored = Helper.decode(Helper.encrypt("s3cret"));
		assertTrue(Helper.comparePassword(Helper.encrypt("s3cret"), stored));
		assertFalse(Helper.comparePassword(Helper.encrypt("S3cret"), stored));
		// encrypt is not just Base64 of the password's UTF-8 bytes, so its result differs from
		// encode of those bytes.
		assertFalse(Helper.encrypt("s3cret").equals(Helper.encode("s3cret".getBytes("UTF-8"))));
	}

	@Test
	public void encodeAndDecodeRoundTripAnyBytesAndDecodeRefusesNonBase64() {
		byte[] bytes = { 0, -1, 65, -61, -87, 10 };
		assertEquals("AP9Bw6kK", Helper.encode(bytes));
		// The round trip returns every byte unchanged, including zero and negative values.
		assertArrayEquals(bytes, Helper.decode(Helper.encode(bytes)));
		try {
			Helper.decode("ab*c");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aPathTheContextRefusesIsReportedAsAConfigurationError() throws Exception {
		stylesheet("hello.xsl", "Hello", 1000000000000L);
		ContextHandler handler = new ContextHandler();
		handler.setResourceBase(folder.getRoot().getPath());
		try {
			// This uses Jetty's real servlet context and a path with no leading slash. The Servlet
			// API requires resource paths to begin with a slash, and the test expects the refusal
			// to surface as TransformerConfigurationException.
			StylesheetCache.newTransformer("hello.xsl", handler.getServletContext());
			fail();
		} catch (TransformerConfigurationException expected) {
		}
	}
}
