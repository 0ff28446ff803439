// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.common.xcontent;

import java.io.IOException;

public class XContentFactory {

	public static XContentBuilder jsonBuilder() throws IOException {
		return new XContentBuilder();
	}
}
