// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.percolate;

import java.util.List;

public class PercolateResponse {

	private final List<String> matches;

	public PercolateResponse(List<String> matches) {
		this.matches = matches;
	}

	// The ids of the stored queries that match the document
	public List<String> matches() {
		return matches;
	}
}
