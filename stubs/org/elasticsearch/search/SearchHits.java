// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.search;

public class SearchHits {

	private final long totalHits;
	private final SearchHit[] hits;

	public SearchHits(long totalHits, SearchHit[] hits) {
		this.totalHits = totalHits;
		this.hits = hits;
	}

	// All the matching documents, not only those returned
	public long getTotalHits() {
		return totalHits;
	}

	public SearchHit[] hits() {
		return hits;
	}

	public SearchHit getAt(int position) {
		return hits[position];
	}
}
