// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.percolate.PercolateResponse;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.percolator.PercolatorException;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

// The node's client; the indexes live here in memory, each holding its documents by type and id
public class Client {

	// The stored percolator queries are the documents of this index, their type the percolated index
	private static final String PERCOLATOR_INDEX = "_percolator";
	private static final String FILE_SUFFIX = ".index.json";

	private final Map<String, Map<String, SearchHit>> indices = new LinkedHashMap<String, Map<String, SearchHit>>();
	private final File dataDir;
	private final AdminClient admin = new AdminClient(this);

	// Loads the indexes that an earlier flush wrote into the data folder (none: memory only)
	public Client(File dataDir) {
		this.dataDir = dataDir;
		File[] files = dataDir == null ? null : dataDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (!name.endsWith(FILE_SUFFIX)) {
				continue;
			}
			Map<String, SearchHit> docs = new LinkedHashMap<String, SearchHit>();
			try {
				for (JsonElement element : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
					JsonObject doc = element.getAsJsonObject();
					SearchHit hit = new SearchHit(doc.get("_type").getAsString(), doc.get("_id").getAsString(), doc.get("_source").toString());
					docs.put(key(hit.type(), hit.id()), hit);
				}
			} catch (IOException e) {
				throw new ElasticSearchException("failed to load [" + file + "]", e);
			}
			indices.put(name.substring(0, name.length() - FILE_SUFFIX.length()), docs);
		}
	}

	public AdminClient admin() {
		return admin;
	}

	public RequestBuilder<Void> prepareIndex(String index, String type, String id) {
		return new RequestBuilder<Void>(request -> index(index, type, id, request.source));
	}

	public SearchRequestBuilder prepareSearch(String... indices) {
		return new SearchRequestBuilder(request -> search(indices, request.query, request.types, request.size));
	}

	public RequestBuilder<DeleteResponse> prepareDelete(String index, String type, String id) {
		return new RequestBuilder<DeleteResponse>(request -> delete(index, type, id));
	}

	public RequestBuilder<Void> prepareDeleteByQuery(String... indices) {
		return new RequestBuilder<Void>(request -> deleteByQuery(indices, request.query));
	}

	public RequestBuilder<PercolateResponse> preparePercolate(String index, String type) {
		return new RequestBuilder<PercolateResponse>(request -> percolate(index, type, request.source));
	}

	private static String key(String type, String id) {
		return type + '\u0000' + id;
	}

	// The named indexes, all when none are named; a missing one throws, as IndexMissingException would
	private List<String> existing(String[] names) {
		if (names.length == 0) {
			return new ArrayList<String>(indices.keySet());
		}
		for (String name : names) {
			if (!indices.containsKey(name)) {
				throw new ElasticSearchException("[" + name + "] missing");
			}
		}
		return Arrays.asList(names);
	}

	// Indexing into a missing index creates it
	private synchronized Void index(String index, String type, String id, String source) {
		SearchHit hit = new SearchHit(type, id, source);
		indices.computeIfAbsent(index, name -> new LinkedHashMap<String, SearchHit>()).put(key(type, id), hit);
		return null;
	}

	private synchronized SearchResponse search(String[] names, QueryBuilder query, String[] types, int size) {
		List<SearchHit> found = new ArrayList<SearchHit>();
		for (String name : existing(names)) {
			for (SearchHit hit : indices.get(name).values()) {
				if ((types.length == 0 || Arrays.asList(types).contains(hit.type())) && (query == null || query.matches(hit))) {
					found.add(hit);
				}
			}
		}
		List<SearchHit> returned = found.subList(0, Math.min(size, found.size()));
		return new SearchResponse(new SearchHits(found.size(), returned.toArray(new SearchHit[0])));
	}

	private synchronized DeleteResponse delete(String index, String type, String id) {
		Map<String, SearchHit> docs = indices.get(index);
		return new DeleteResponse(docs == null || docs.remove(key(type, id)) == null);
	}

	private synchronized Void deleteByQuery(String[] names, QueryBuilder query) {
		for (String name : existing(names)) {
			indices.get(name).values().removeIf(hit -> query.matches(hit));
		}
		return null;
	}

	// The request is {"doc": {...}}; answers the ids of the stored queries that match the doc
	private synchronized PercolateResponse percolate(String index, String type, String source) {
		JsonElement request;
		try {
			request = source == null ? null : JsonParser.parseString(source);
		} catch (JsonParseException e) {
			throw new PercolatorException("failed to parse the request", e);
		}
		JsonElement doc = request != null && request.isJsonObject() ? request.getAsJsonObject().get("doc") : null;
		if (doc == null || !doc.isJsonObject()) {
			throw new PercolatorException("No doc to percolate in the request");
		}
		existing(new String[] { index });
		SearchHit hit = new SearchHit(type, null, doc.toString());
		List<String> matches = new ArrayList<String>();
		Map<String, SearchHit> queries = indices.get(PERCOLATOR_INDEX);
		for (SearchHit stored : queries == null ? new ArrayList<SearchHit>() : queries.values()) {
			JsonElement query = stored.sourceAsJson().get("query");
			if (stored.type().equals(index) && query != null && query.isJsonObject() && QueryBuilder.parse(query.getAsJsonObject()).matches(hit)) {
				matches.add(stored.id());
			}
		}
		return new PercolateResponse(matches);
	}

	// Creating an index that exists throws, as IndexAlreadyExistsException would
	synchronized Void createIndex(String name) {
		if (indices.containsKey(name)) {
			throw new ElasticSearchException("[" + name + "] already exists");
		}
		indices.put(name, new LinkedHashMap<String, SearchHit>());
		return null;
	}

	synchronized ClusterStateResponse state() {
		return new ClusterStateResponse(new HashSet<String>(indices.keySet()));
	}

	// Writes each named index (all when none) as one JSON file into the data folder
	synchronized Void flush(String[] names) {
		for (String name : existing(names)) {
			if (dataDir == null) {
				continue;
			}
			JsonArray docs = new JsonArray();
			for (SearchHit hit : indices.get(name).values()) {
				JsonObject doc = new JsonObject();
				doc.addProperty("_type", hit.type());
				doc.addProperty("_id", hit.id());
				doc.add("_source", hit.sourceAsJson());
				docs.add(doc);
			}
			try {
				dataDir.mkdirs();
				Files.writeString(new File(dataDir, name + FILE_SUFFIX).toPath(), docs.toString());
			} catch (IOException e) {
				throw new ElasticSearchException("failed to flush [" + name + "]", e);
			}
		}
		return null;
	}
}
