package com.dalteria.index;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

/**
 * A collection: its documents live in one index of the node, named after the collection's id.
 */
public class Collection extends BaseCollection {

	public static final int DATABASE = 105;
	public static final String RIVER_INDEX = "_river";

	private final int id;

	public Collection(int id) {
		this.id = id;
	}

	public String getFileName() {
		// The index name, for example "collection3" for id 3.
		return "collection" + id;
	}

	// 105 for a collection that a database river feeds, 0 for the others
	public int getCollectionType() {
		return ConfigFile.getScannerType(id).equals("db") ? DATABASE : 0;
	}

	private Client client() {
		return CollectionManager.getInstance().getNode().client();
	}

	// Deletes all the collection's documents; a collection without index has none
	public void clear() {
		// Reads the whole cluster state on every call, only to learn whether the index exists.
		if (!client().admin().cluster().prepareState().execute().actionGet().getState().metaData().hasIndex(getFileName())) {
			return;
		}
		client().prepareDeleteByQuery(getFileName()).setQuery(QueryBuilders.matchAllQuery()).execute().actionGet();
	}

	// The first document the query finds, null when none
	private SearchHit find(QueryBuilder query) {
		try {
			// Size 1 fetches only the first hit. Any ElasticSearch error, a missing index
			// included, answers null.
			SearchResponse response = client().prepareSearch(getFileName()).setQuery(query).setSize(1).execute().actionGet();
			return response.hits().getTotalHits() == 0 ? null : response.hits().getAt(0);
		} catch (ElasticSearchException e) {
			return null;
		}
	}

	public String getDocumentUid(String location) {
		SearchHit hit = find(QueryBuilders.termQuery("location", location));
		// The empty string means no document has this location. FSScanner relies on this to create
		// a new id.
		return hit == null ? "" : hit.id();
	}

	public String getDocumenttype(String location) {
		SearchHit hit = find(QueryBuilders.termQuery("location", location));
		// Null when the found document has no type field.
		return hit == null ? "" : (String) hit.sourceAsMap().get("type");
	}

	public Map getDocumentStatus(String uid) {
		SearchHit hit = find(QueryBuilders.idsQuery().addIds(uid));
		// An empty map when no document has the uid; this method never answers null.
		return hit == null ? new HashMap() : hit.sourceAsMap();
	}

	// A database river is registered under the collection's index name in the river index
	public boolean isRiverSet() {
		try {
			return client().prepareSearch(RIVER_INDEX).setTypes(getFileName()).setQuery(QueryBuilders.matchAllQuery()).execute().actionGet().hits().getTotalHits() > 0;
		} catch (ElasticSearchException e) {
			return false;
		}
	}

	public void stopDBRiver() {
		client().prepareDelete(RIVER_INDEX, getFileName(), "_meta").execute().actionGet();
	}
}
