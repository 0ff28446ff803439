/*
 * Keeps URLAnalyzer2's tokenizer and the end of its filter chain, so later calls reset rather than
 * rebuild.
 */
package org.apache.lucene.analysis.standard;

import org.apache.lucene.analysis.TokenStream;

final class UrlSavedStreams {
  StandardTokenizer tokenizer;
  TokenStream tokenStream;

  private UrlSavedStreams() { }

  UrlSavedStreams(UrlStreamMarker marker) {
    this();
  }
}
