// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.admin.cluster.health;

public class ClusterHealthRequest {

	public ClusterHealthRequest(String... indices) {
	}

	// A single local node is at least yellow at once
	public ClusterHealthRequest waitForYellowStatus() {
		return this;
	}
}
