/*
 * Checks that ClusterController.cluster, given a dom4j response of three hits with url, title and
 * summary, fails with InvalidXPathException and writes no bytes to the stream it was handed.
 */
package com.dalteria.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.InvalidXPathException;
import org.junit.Test;

public class ClusterControllerTest {

	@Test
	public void clusteringStopsAtTheBlankHitsXPathAndWritesNothing() throws Exception {
		Document hits = DocumentHelper.parseText("<response><hits>"
				+ "<hit id=\"1\"><url>http://localhost/a</url><title>Java search</title><summary>Lucene search engine</summary></hit>"
				+ "<hit id=\"2\"><url>http://localhost/b</url><title>Java clustering</title><summary>Carrot2 clustering engine</summary></hit>"
				+ "<hit id=\"3\"><url>http://localhost/c</url><title>Search clustering</title><summary>Lucene and Carrot2</summary></hit>"
				+ "</hits></response>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ClusterController.cluster(hits, out);
			fail();
		} catch (InvalidXPathException expected) {
		}
		// An empty stream shows the failure came before any output, so no partial result reached
		// the stream.
		assertEquals(0, out.size());
	}
}
