// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.percolator;

import org.elasticsearch.ElasticSearchException;

public class PercolatorException extends ElasticSearchException {

	public PercolatorException(String msg) {
		super(msg);
	}

	public PercolatorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
