// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.node;

import org.elasticsearch.client.Client;

// A started local node; its client holds the indexes
public class Node {

	private final Client client;

	Node(Client client) {
		this.client = client;
	}

	public Client client() {
		return client;
	}

	// Flushes all indexes, so that the next node finds them again
	public Node close() {
		client.admin().indices().prepareFlush().execute().actionGet();
		return this;
	}
}
