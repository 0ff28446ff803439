// Stands in for Elasticsearch 0.20, whose node cannot start on Java 17.
package org.elasticsearch.common.settings;

import java.util.HashMap;
import java.util.Map;

public class ImmutableSettings {

	public static Builder settingsBuilder() {
		return new Builder();
	}

	public static class Builder {

		private final Map<String, String> settings = new HashMap<String, String>();

		public Builder put(String key, String value) {
			settings.put(key, value);
			return this;
		}

		public String get(String key) {
			return settings.get(key);
		}

		/**
		 * Drops all put values, unlike Elasticsearch, whose settings keep them.
		 */
		public ImmutableSettings build() {
			return new ImmutableSettings();
		}
	}
}
