// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.search;

import java.util.function.Function;

import org.elasticsearch.client.RequestBuilder;
import org.elasticsearch.index.query.QueryBuilder;

// The request builder with its search setters answering this type
public class SearchRequestBuilder extends RequestBuilder<SearchResponse> {

	public SearchRequestBuilder(Function<RequestBuilder<SearchResponse>, SearchResponse> action) {
		super(action);
	}

	@Override
	public SearchRequestBuilder setQuery(QueryBuilder query) {
		super.setQuery(query);
		return this;
	}

	@Override
	public SearchRequestBuilder setTypes(String... types) {
		super.setTypes(types);
		return this;
	}

	@Override
	public SearchRequestBuilder setSize(int size) {
		super.setSize(size);
		return this;
	}

	@Override
	public SearchRequestBuilder setTrackScores(boolean trackScores) {
		super.setTrackScores(trackScores);
		return this;
	}
}
