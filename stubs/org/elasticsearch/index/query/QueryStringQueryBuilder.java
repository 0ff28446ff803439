// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.search.SearchHit;

// Matches the documents whose fields (all when none given) hold any word of the text, as whole lowercase words
public class QueryStringQueryBuilder extends QueryBuilder {

	private final String queryString;
	private final List<String> fields = new ArrayList<String>();

	public QueryStringQueryBuilder(String queryString) {
		this.queryString = queryString;
	}

	public QueryStringQueryBuilder field(String field) {
		fields.add(field);
		return this;
	}

	@Override
	public boolean matches(SearchHit hit) {
		Set<String> found = new HashSet<String>();
		if (fields.isEmpty()) {
			addWords(hit.sourceAsJson(), found);
		}
		for (String field : fields) {
			addWords(hit.sourceAsJson().get(field), found);
		}
		// Any one word found is enough, and operators, quotes or wildcards count as plain words,
		// unlike Elasticsearch, which parses Lucene query syntax.
		for (String word : words(queryString)) {
			if (found.contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static void addWords(JsonElement value, Set<String> found) {
		if (value == null || value.isJsonNull()) {
			return;
		}
		if (value.isJsonPrimitive()) {
			found.addAll(words(value.getAsString()));
		} else if (value.isJsonArray()) {
			for (JsonElement item : value.getAsJsonArray()) {
				addWords(item, found);
			}
		} else {
			for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
				addWords(entry.getValue(), found);
			}
		}
	}
}
