// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import com.google.gson.JsonElement;

import org.elasticsearch.search.SearchHit;

// Matches the documents whose top-level field holds exactly the value, alone or in an array
public class TermQueryBuilder extends QueryBuilder {

	private final String name;
	private final String value;

	public TermQueryBuilder(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean matches(SearchHit hit) {
		// Compares the whole value; Elasticsearch matches indexed terms.
		JsonElement field = hit.sourceAsJson().get(name);
		if (field != null && field.isJsonArray()) {
			for (JsonElement item : field.getAsJsonArray()) {
				if (item.isJsonPrimitive() && item.getAsString().equals(value)) {
					return true;
				}
			}
			return false;
		}
		return field != null && field.isJsonPrimitive() && field.getAsString().equals(value);
	}
}
