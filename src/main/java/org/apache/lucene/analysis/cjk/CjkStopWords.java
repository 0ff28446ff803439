package org.apache.lucene.analysis.cjk;

import java.util.Arrays;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;

class CjkStopWords {
  /**
   * An unmodifiable set built from {@link CJKAnalyzer#STOP_WORDS}.
   */
  static final Set<?> STOP_WORDS = CharArraySet.unmodifiableSet(new CharArraySet(
      Arrays.asList(CJKAnalyzer.STOP_WORDS), false));
}
