// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import com.google.gson.JsonObject;

import org.elasticsearch.search.SearchHit;

public class MatchAllQueryBuilder extends QueryBuilder {

	@Override
	public boolean matches(SearchHit hit) {
		return true;
	}

	@Override
	JsonObject toJson() {
		return query("match_all", new JsonObject());
	}
}
