// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.index.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.search.SearchHit;

// Matches the documents with one of the ids, of one of the types (any type when none given)
public class IdsQueryBuilder extends QueryBuilder {

	private final List<String> types;
	private final List<String> ids = new ArrayList<String>();

	public IdsQueryBuilder(String... types) {
		this.types = Arrays.asList(types);
	}

	public IdsQueryBuilder addIds(String... ids) {
		this.ids.addAll(Arrays.asList(ids));
		return this;
	}

	@Override
	public boolean matches(SearchHit hit) {
		return (types.isEmpty() || types.contains(hit.type())) && ids.contains(hit.id());
	}
}
