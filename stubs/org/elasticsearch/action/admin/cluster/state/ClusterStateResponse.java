// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.admin.cluster.state;

import java.util.Set;

// The cluster state and its metadata collapsed into the response: getState() and metaData() answer it
public class ClusterStateResponse {

	private final Set<String> indices;

	public ClusterStateResponse(Set<String> indices) {
		this.indices = indices;
	}

	public ClusterStateResponse getState() {
		return this;
	}

	public ClusterStateResponse metaData() {
		return this;
	}

	public boolean hasIndex(String index) {
		return indices.contains(index);
	}
}
