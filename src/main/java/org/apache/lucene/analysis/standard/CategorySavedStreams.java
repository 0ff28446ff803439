/*
 * Pairs a StandardTokenizer with its filter chain, so CategoryAnalyzer can reset the tokenizer and
 * reuse the chain.
 */
package org.apache.lucene.analysis.standard;

import org.apache.lucene.analysis.TokenStream;

final class CategorySavedStreams {
  StandardTokenizer tokenizer;
  TokenStream tokenStream;
  private CategorySavedStreams() {  } 

  CategorySavedStreams(CategoryStreamMarker marker) {
    this();
  }
}
