// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

public class QueryBuilders {

	public static MatchAllQueryBuilder matchAllQuery() {
		return new MatchAllQueryBuilder();
	}

	public static TermQueryBuilder termQuery(String name, String value) {
		return new TermQueryBuilder(name, value);
	}

	public static IdsQueryBuilder idsQuery(String... types) {
		return new IdsQueryBuilder(types);
	}

	public static QueryStringQueryBuilder queryString(String queryString) {
		return new QueryStringQueryBuilder(queryString);
	}
}
