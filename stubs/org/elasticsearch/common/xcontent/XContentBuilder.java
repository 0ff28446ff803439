// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.common.xcontent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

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
		object.add(name, toJson(value));
		return this;
	}

	public XContentBuilder endObject() throws IOException {
		return this;
	}

	public String string() throws IOException {
		return object == null ? "" : object.toString();
	}

	// Dates are written as ISO 8601 in UTC, the rest as gson writes them
	private static JsonElement toJson(Object value) {
		if (value instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return new JsonPrimitive(format.format((Date) value));
		}
		return new Gson().toJsonTree(value);
	}
}
