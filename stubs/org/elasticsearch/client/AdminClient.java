// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.client;

import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;

// The cluster and the indices admin clients in one, for a single local node
public class AdminClient {

	private final Client client;

	AdminClient(Client client) {
		this.client = client;
	}

	public AdminClient cluster() {
		return this;
	}

	public AdminClient indices() {
		return this;
	}

	// A single local node answers its health at once
	public RequestBuilder<Void> prepareHealth(String... indices) {
		return new RequestBuilder<Void>(request -> null);
	}

	/**
	 * Ignores the request and answers null at once; Elasticsearch waits and answers a
	 * ClusterHealthResponse.
	 */
	public ActionFuture<Void> health(ClusterHealthRequest request) {
		return new ActionFuture<Void>(null);
	}

	public RequestBuilder<ClusterStateResponse> prepareState() {
		return new RequestBuilder<ClusterStateResponse>(request -> client.state());
	}

	public ActionFuture<Void> create(CreateIndexRequest request) {
		return new ActionFuture<Void>(client.createIndex(request.index()));
	}

	public RequestBuilder<Void> prepareFlush(String... indices) {
		return new RequestBuilder<Void>(request -> client.flush(indices));
	}

	// Nothing to merge in memory
	public RequestBuilder<Void> prepareOptimize(String... indices) {
		return new RequestBuilder<Void>(request -> null);
	}
}
