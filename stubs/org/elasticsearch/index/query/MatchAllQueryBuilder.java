// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import org.elasticsearch.search.SearchHit;

public class MatchAllQueryBuilder extends QueryBuilder {

	@Override
	public boolean matches(SearchHit hit) {
		return true;
	}
}
