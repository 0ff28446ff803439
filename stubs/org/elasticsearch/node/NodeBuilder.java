// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.node;

import java.io.File;

import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.ImmutableSettings;

public class NodeBuilder {

	private ImmutableSettings.Builder settings = ImmutableSettings.settingsBuilder();

	public static NodeBuilder nodeBuilder() {
		return new NodeBuilder();
	}

	public NodeBuilder settings(ImmutableSettings.Builder settings) {
		this.settings = settings;
		return this;
	}

	// Every node here is local
	public NodeBuilder local(boolean local) {
		return this;
	}

	// Starts the node, loading what an earlier flush wrote under "path.data"
	public Node node() {
		// Only path.data is read; Elasticsearch applies every setting.
		String path = settings.get("path.data");
		return new Node(new Client(path == null ? null : new File(path)));
	}
}
