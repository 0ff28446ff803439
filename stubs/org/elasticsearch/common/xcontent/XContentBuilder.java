// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.common.xcontent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

// Builds one JSON object, field by field
public class XContentBuilder {

	private JsonObject object;

	XContentBuilder() {
	}

	public XContentBuilder startObject() throws IOException {
		object = new JsonObject();
		return this;
	}

	public XContentBuilder field(String name, Object value) throws IOException {
		object.add(name, new Gson().toJsonTree(value));
		return this;
	}

	public XContentBuilder endObject() throws IOException {
		// Closes nothing here, so nested objects are not supported.
		return this;
	}

	public String string() throws IOException {
		return object == null ? "" : object.toString();
	}
}
