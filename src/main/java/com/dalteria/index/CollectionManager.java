/*
 * A lazily built singleton ties the collections listed in ConfigFile to one embedded Elasticsearch
 * node. The node's data lives under the base folder, which setRealBasePath must set before the
 * node is first built. Collections are looked up by their numeric id in the config. reindex and
 * refresh start an FSScanner on its own thread and keep it in a table per id, so a later run can
 * halt it or take over its map of indexed files. The other methods query or maintain the node's
 * indexes, or read and write settings in ConfigFile.
 */
package com.dalteria.index;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.scanner.fs.FSScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.node.Node;
import org.elasticsearch.node.NodeBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * Manages the collections of the installation and the local node that holds their indexes.
 */
public class CollectionManager {

	public static int checkFlag = 0;
	public static int counter = 0;
	public static int flagCounter = 0;
	public static int flowCounter = 0;
	public static int flowSwitch = 0;
	public static int modeCounter = 0;
	public static int parseCount = 0;
	public static int usageCount = 0;
	public static int v = 0;

	/**
	 * Static, so every caller shares it; getNode and SpellCheckManager build their paths from it.
	 */
	private static String realBasePath;
	private static String edition;
	private static CollectionManager instance;

	private Node node;
	private String defaultTemplate;
	// the scanner that last ran for each collection id
	private final Hashtable scanners = new Hashtable();

	/**
	 * Synchronized, so concurrent first calls build only one instance.
	 */
	public static synchronized CollectionManager getInstance() {
		if (instance == null) {
			instance = new CollectionManager();
		}
		return instance;
	}

	// The installation's base folder: the config file, the logs, the templates and the data
	public static String getRealBasePath() {
		return realBasePath;
	}

	public static void setRealBasePath(String path) {
		realBasePath = path;
	}

	public static void setEdition(String licensedEdition) {
		edition = licensedEdition;
	}

	// The one local node, its data under the base folder
	public synchronized Node getNode() {
		if (node == null) {
			// Built on first use; local(true) keeps the node inside this JVM, and its data goes to
			// the data folder below the base path.
			node = NodeBuilder.nodeBuilder().settings(ImmutableSettings.settingsBuilder()
					.put("path.data", getRealBasePath() + File.separator + "data")).local(true).node();
		}
		return node;
	}

	// Stops the node
	public synchronized void close() {
		if (node != null) {
			node.close();
			// Reset to null so the next getNode call builds a fresh node.
			node = null;
		}
	}

	public ArrayList getCollections() {
		ArrayList views = new ArrayList();
		for (Iterator it = ConfigFile.getCollections().iterator(); it.hasNext();) {
			// The config lists collection ids as strings, which are parsed here into ints.
			int id = Integer.parseInt((String) it.next());
			CollectionView view = new CollectionView();
			view.setCollectionID(id);
			view.setCollectionName(ConfigFile.getCollectionName(id));
			views.add(view);
		}
		return views;
	}

	public Collection getCollection(int collectionId) {
		// Returns null for an id not in the config, and a new Collection object on each call.
		return ConfigFile.getCollections().contains(String.valueOf(collectionId)) ? new Collection(collectionId) : null;
	}

	public int getCollectionID(String name) {
		for (Iterator it = getCollections().iterator(); it.hasNext();) {
			CollectionView view = (CollectionView) it.next();
			if (view.getCollectionName().equals(name)) {
				return view.getCollectionID();
			}
		}
		// Returns 0 when no collection has this name; names are compared exactly, case included.
		return 0;
	}

	// Lists the category values of the documents of the given collections
	public Document getCategories(ArrayList collectionIds) {
		TreeSet categories = new TreeSet();
		for (Iterator it = collectionIds.iterator(); it.hasNext();) {
			// The list must hold Integers; ids not in the config are skipped.
			Collection collection = getCollection(((Integer) it.next()).intValue());
			if (collection == null) {
				continue;
			}
			SearchResponse response = getNode().client().prepareSearch(collection.getFileName())
					.setQuery(QueryBuilders.matchAllQuery()).setSize(10000).execute().actionGet();
			for (SearchHit hit : response.hits().hits()) {
				Object category = hit.sourceAsMap().get("category");
				if (category != null) {
					categories.add(category.toString());
				}
			}
		}
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("categories");
		for (Iterator it = categories.iterator(); it.hasNext();) {
			root.addElement("category").addText((String) it.next());
		}
		return document;
	}

	private Collection getExistingCollection(int collectionId) throws CollectionException {
		Collection collection = getCollection(collectionId);
		if (collection == null) {
			throw new CollectionException("No collection " + collectionId);
		}
		return collection;
	}

	// Clears the collection and indexes it again from its sources
	public void reindex(int collectionId) throws CollectionException {
		startScanner(collectionId, true);
	}

	// Indexes the collection again, skipping the files that did not change since the last run
	public void refresh(int collectionId) throws CollectionException {
		startScanner(collectionId, false);
	}

	public void stopindex(int collectionId) {
		FSScanner scanner = (FSScanner) scanners.get(Integer.valueOf(collectionId));
		if (scanner != null) {
			scanner.halt();
		}
	}

	// Runs the file-system scanner of the collection on a thread of its own
	private synchronized void startScanner(int collectionId, boolean clear) throws CollectionException {
		Collection collection = getExistingCollection(collectionId);
		String type = ConfigFile.getScannerType(collectionId);
		if (!type.equals(FSScanner.TYPE)) {
			throw new CollectionException("Collection " + collectionId + " has scanner type '" + type + "', not '" + FSScanner.TYPE + "'");
		}
		FSScanner scanner = new FSScanner(collection, ConfigFile.getRootURLs(collectionId), ConfigFile.getAllowedFilters(collectionId),
				ConfigFile.getDisallowedFilters(collectionId), ConfigFile.getFormats(collectionId), ConfigFile.getCollectionEncoding(collectionId));
		// Any scanner still running for this id is halted before the new one takes its place in
		// the table.
		stopindex(collectionId);
		FSScanner previous = (FSScanner) scanners.put(Integer.valueOf(collectionId), scanner);
		if (clear) {
			collection.clear();
		} else if (previous != null) {
			// A refresh hands the previous run's map of file paths to modification times to the
			// new scanner, which then skips unchanged files; a reindex clears the index and starts
			// with an empty map.
			scanner.setCurrentIndex(previous.getCurrentIndex());
		}
		// The scan runs on its own thread, so reindex and refresh return before it ends.
		new Thread(scanner, "scanner-" + collectionId).start();
	}

	public void optimize(int collectionId) throws CollectionException {
		String name = getExistingCollection(collectionId).getFileName();
		// Merges the collection's index down to one segment and waits for the merge to finish.
		getNode().client().admin().indices().prepareOptimize(name).setMaxNumSegments(1).execute().actionGet();
	}

	// Flushes the indexes of the collections
	public void saveIndices() {
		getNode().client().admin().indices().prepareFlush().execute().actionGet();
	}

	// Reloads the config and replication files when they changed on disk
	public void syncIndexes() {
		// Each file is reloaded only when it reports a change on disk.
		if (ConfigFile.isModified()) {
			ConfigFile.reload();
		}
		if (ReplicationFile.isModified()) {
			ReplicationFile.reload();
		}
	}

	public String getDefaultTemplate() {
		if (defaultTemplate == null) {
			// Read from the config once and then kept; setDefaultTemplate updates both the config
			// and this copy.
			defaultTemplate = ConfigFile.getTemplate();
		}
		return defaultTemplate;
	}

	public void setDefaultTemplate(String template) {
		ConfigFile.setTemplate(template);
		defaultTemplate = template;
	}

	public void updateResultSettings(Properties properties) {
		ConfigFile.setResultSettings(properties);
	}
}
