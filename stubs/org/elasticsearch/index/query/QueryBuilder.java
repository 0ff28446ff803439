// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.search.SearchHit;

// A query: selects the documents it matches
public abstract class QueryBuilder {

	public abstract boolean matches(SearchHit hit);

	// Reads a query back from its JSON, as a stored percolator query holds it
	public static QueryBuilder parse(JsonObject json) {
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			String name = entry.getKey();
			JsonObject body = entry.getValue().getAsJsonObject();
			if (name.equals("match_all")) {
				return new MatchAllQueryBuilder();
			}
			if (name.equals("term")) {
				Map.Entry<String, JsonElement> term = body.entrySet().iterator().next();
				return new TermQueryBuilder(term.getKey(), term.getValue().getAsString());
			}
			if (name.equals("ids")) {
				List<String> types = strings(body.get("type"));
				types.addAll(strings(body.get("types")));
				List<String> ids = strings(body.get("values"));
				return new IdsQueryBuilder(types.toArray(new String[0])).addIds(ids.toArray(new String[0]));
			}
			if (name.equals("query_string")) {
				QueryStringQueryBuilder query = new QueryStringQueryBuilder(body.get("query").getAsString());
				List<String> fields = strings(body.get("default_field"));
				fields.addAll(strings(body.get("fields")));
				for (String field : fields) {
					query.field(field);
				}
				return query;
			}
			// Only these four query kinds parse here; Elasticsearch knows many more.
			throw new ElasticSearchException("No query registered for [" + name + "]");
		}
		throw new ElasticSearchException("No query given");
	}

	// A string, or an array of strings, as a list
	private static List<String> strings(JsonElement element) {
		List<String> strings = new ArrayList<String>();
		if (element != null && element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				strings.add(item.getAsString());
			}
		} else if (element != null) {
			strings.add(element.getAsString());
		}
		return strings;
	}

	// The lowercase words of a text, split on what is neither letter nor digit
	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words;
	}
}
