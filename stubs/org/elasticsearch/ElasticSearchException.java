// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch;

public class ElasticSearchException extends RuntimeException {

	public ElasticSearchException(String msg) {
		super(msg);
	}

	public ElasticSearchException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
