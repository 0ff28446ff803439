// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action;

// The answer of a request; requests run at once here, so it is already there
public class ActionFuture<R> {

	private final R response;

	public ActionFuture(R response) {
		this.response = response;
	}

	public R actionGet() {
		return response;
	}
}
