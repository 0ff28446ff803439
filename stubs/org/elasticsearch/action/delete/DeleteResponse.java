// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.action.delete;

public class DeleteResponse {

	private final boolean notFound;

	public DeleteResponse(boolean notFound) {
		this.notFound = notFound;
	}

	public boolean isNotFound() {
		return notFound;
	}
}
