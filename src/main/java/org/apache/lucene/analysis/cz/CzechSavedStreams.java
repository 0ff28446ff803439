/*
 * Keeps a CzechAnalyzer's tokenizer together with the token stream built on it, so the pair can be
 * stored and reused across calls.
 */
package org.apache.lucene.analysis.cz;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * Manage TokenStreams and Tokenizers for reusability
 * 
 */
class CzechSavedStreams {
  Tokenizer tokenizer;
  TokenStream tokenStream;
  final CzechAnalyzer analyzer;

  /**
   * Private Constructor
   */
  private CzechSavedStreams(CzechAnalyzer analyzer) {
    this.analyzer = analyzer;
  }

  /**
   * The marker is not dereferenced and serves only to pick this overload, so passing null is fine.
   */
  CzechSavedStreams(CzechAnalyzer analyzer, CzechMarker marker) {
    this(analyzer);
  }
  
}
