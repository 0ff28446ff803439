// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.client;

import java.util.function.Function;

import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.index.query.QueryBuilder;

// One builder for every request: it keeps what the setters give and runs its action on execute()
public class RequestBuilder<R> {

	private final Function<RequestBuilder<R>, R> action;
	String source;
	QueryBuilder query;
	String[] types = new String[0];
	int size = 10;

	protected RequestBuilder(Function<RequestBuilder<R>, R> action) {
		this.action = action;
	}

	public RequestBuilder<R> setSource(String source) {
		this.source = source;
		return this;
	}

	// A document is searchable at once in memory
	public RequestBuilder<R> setRefresh(boolean refresh) {
		return this;
	}

	public RequestBuilder<R> setQuery(QueryBuilder query) {
		this.query = query;
		return this;
	}

	public RequestBuilder<R> setTypes(String... types) {
		this.types = types;
		return this;
	}

	public RequestBuilder<R> setSize(int size) {
		this.size = size;
		return this;
	}

	// No scores are computed here
	public RequestBuilder<R> setTrackScores(boolean trackScores) {
		return this;
	}

	// A single local node is at least yellow at once
	public RequestBuilder<R> setWaitForYellowStatus() {
		return this;
	}

	// Nothing to merge in memory
	public RequestBuilder<R> setMaxNumSegments(int maxNumSegments) {
		return this;
	}

	public ActionFuture<R> execute() {
		// Runs the action at once, unlike Elasticsearch, whose execute() returns before the
		// request completes.
		return new ActionFuture<R>(action.apply(this));
	}
}
