// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.search;

import org.elasticsearch.search.SearchHits;

public class SearchResponse {

	private final SearchHits hits;

	public SearchResponse(SearchHits hits) {
		this.hits = hits;
	}

	public SearchHits hits() {
		return hits;
	}

	public SearchHits getHits() {
		return hits;
	}
}
