/*
 * Holds one CJKAnalyzer's tokenizer and the token stream built on it; code outside this class can
 * construct it only through the marker-taking constructor.
 */
package org.apache.lucene.analysis.cjk;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Save TokenStream and Tokenizer
 * 
 */
class CjkSavedStreams {
  Tokenizer tokenizer;
  TokenStream tokenStream;
  final CJKAnalyzer analyzer;

  private CjkSavedStreams(CJKAnalyzer analyzer) {
    this.analyzer = analyzer;
  }

  /**
   * The marker is never read; it only selects this overload, so null works.
   */
  CjkSavedStreams(CJKAnalyzer analyzer, CjkMarker marker) {
    this(analyzer);
  }
}
