package com.dalteria.scanner.http.sitemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SitemapParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void refusesAReadUrlSetBecauseTheBlankElementNamesMatchNoSitemapType() throws Exception {
		File file = folder.newFile("sitemap.xml");
		Files.write(file.toPath(), ("<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">"
				+ "<url><loc>http://localhost/a.html</loc><lastmod>2013-01-31</lastmod></url>"
				+ "<url><loc>http://localhost/b.html</loc></url></urlset>").getBytes("UTF-8"));
		for (String location : new String[] { file.toURI().toString(), file.getPath() }) {
			Sitemap sitemap = new Sitemap(location, "http://localhost/");
			assertEquals("urlset", sitemap.getSitemap_type());
			SitemapParser parser = new SitemapParser(sitemap);
			assertFalse(parser.parseSitemap());
			assertFalse(parser.isSitemapValid());
			assertTrue(parser.getParsedSiteMap().getSitemap_urls().isEmpty());
			assertTrue(sitemap.isSitemapEmpty());
		}
	}

	@Test
	public void anUnreadableSitemapHasTheBlankTypeSoParsingItsMissingDocumentThrowsNullPointer() {
		Sitemap sitemap = new Sitemap(new File(folder.getRoot(), "missing.xml").getPath(), "http://localhost/");
		assertEquals("", sitemap.getSitemap_type());
		try {
			new SitemapParser(sitemap).parseSitemap();
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
