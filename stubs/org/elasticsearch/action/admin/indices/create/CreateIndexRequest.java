// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.admin.indices.create;

import org.elasticsearch.common.settings.ImmutableSettings;

public class CreateIndexRequest {

	private final String index;

	public CreateIndexRequest(String index) {
		this.index = index;
	}

	public String index() {
		return index;
	}

	// In memory there are no shards or replicas to set
	public CreateIndexRequest settings(ImmutableSettings.Builder settings) {
		return this;
	}
}
