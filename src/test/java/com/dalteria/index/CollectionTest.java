package com.dalteria.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.elasticsearch.client.Client;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CollectionTest {

	@ClassRule
	public static TemporaryFolder base = new TemporaryFolder();

	@BeforeClass
	public static void setBase() {
		CollectionManager.setRealBasePath(base.getRoot().getPath());
	}

	private static Client client() {
		return CollectionManager.getInstance().getNode().client();
	}

	@Test
	public void findsDeletesAndClearsTheDocumentsOfACollection() {
		Collection collection = new Collection(7);
		client().prepareIndex(collection.getFileName(), "doc", "u1").setSource("{\"location\":\"/a.txt\",\"type\":\"text\",\"title\":\"A\"}").execute().actionGet();
		client().prepareIndex(collection.getFileName(), "doc", "u2").setSource("{\"location\":\"/b.txt\",\"type\":\"pdf\"}").execute().actionGet();
		assertEquals("u1", collection.getDocumentUid("/a.txt"));
		assertEquals("pdf", collection.getDocumenttype("/b.txt"));
		assertEquals("A", collection.getDocumentStatus("u1").get("title"));
		assertEquals("", collection.getDocumentUid("/c.txt"));
		assertTrue(collection.getDocumentStatus("none").isEmpty());

		assertFalse(client().prepareDelete(collection.getFileName(), "doc", "u2").execute().actionGet().isNotFound());
		assertEquals("", collection.getDocumentUid("/b.txt"));
		collection.clear();
		assertEquals("", collection.getDocumentUid("/a.txt"));
	}

	@Test
	public void aCollectionWithoutIndexHasNoDocumentsAndNoRiver() {
		Collection collection = new Collection(8);
		assertEquals("", collection.getDocumentUid("/a.txt"));
		assertFalse(collection.isRiverSet());
	}

	@Test
	public void savedIndicesAreLoadedAgainAfterTheNodeStops() {
		CollectionManager.setRealBasePath(base.getRoot().getPath());
		CollectionManager.getInstance().close();
		Collection collection = new Collection(9);
		client().prepareIndex(collection.getFileName(), "doc", "kept").setSource("{\"location\":\"/kept.txt\"}").execute().actionGet();
		CollectionManager.getInstance().saveIndices();
		CollectionManager.getInstance().close();
		assertEquals("kept", collection.getDocumentUid("/kept.txt"));
	}
}
