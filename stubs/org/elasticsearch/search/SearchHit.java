// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticSearchException;

// A stored document: its type, id and JSON source
public class SearchHit {

	private final String type;
	private final String id;
	private final String source;
	private final JsonObject json;

	// The source must be a JSON object
	public SearchHit(String type, String id, String source) {
		JsonElement parsed;
		try {
			parsed = source == null ? null : JsonParser.parseString(source);
		} catch (JsonParseException e) {
			throw new ElasticSearchException("failed to parse the source of [" + type + "][" + id + "]", e);
		}
		// A null or non-object source throws here, unlike Elasticsearch, where a hit without
		// source gives null from sourceAsString and sourceAsMap.
		if (parsed == null || !parsed.isJsonObject()) {
			throw new ElasticSearchException("the source of [" + type + "][" + id + "] is not a JSON object");
		}
		this.type = type;
		this.id = id;
		this.source = source;
		this.json = parsed.getAsJsonObject();
	}

	public String id() {
		return id;
	}

	public String type() {
		return type;
	}

	public String sourceAsString() {
		return source;
	}

	// The parsed source, for the queries to match against
	public JsonObject sourceAsJson() {
		return json;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> sourceAsMap() {
		return (Map<String, Object>) toJava(json);
	}

	public Map<String, Object> getSource() {
		return sourceAsMap();
	}

	// Objects become maps with interned field names (callers compare them by reference), arrays lists
	private static Object toJava(JsonElement element) {
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				map.put(entry.getKey().intern(), toJava(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : (JsonArray) element) {
				list.add(toJava(item));
			}
			return list;
		}
		if (element.isJsonNull()) {
			return null;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isString()) {
			return primitive.getAsString();
		}
		String number = primitive.getAsString();
		if (number.contains(".") || number.contains("e") || number.contains("E")) {
			return Double.valueOf(number);
		}
		// An integer beyond the long range throws NumberFormatException here, where
		// Elasticsearch's JSON parser gives a BigInteger.
		long value = Long.parseLong(number);
		return value == (int) value ? (Object) Integer.valueOf((int) value) : (Object) Long.valueOf(value);
	}
}
