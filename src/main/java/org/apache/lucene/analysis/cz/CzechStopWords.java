/*
 * Builds the Czech stop-word list once as an unmodifiable, case-sensitive CharArraySet and always
 * returns that one shared instance.
 */
package org.apache.lucene.analysis.cz;

import java.util.Arrays;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;

class CzechStopWords {
  private static final Set<?> STOP_WORDS = CharArraySet.unmodifiableSet(new CharArraySet(
      Arrays.asList(CzechAnalyzer.CZECH_STOP_WORDS), false));

  static Set getStopWords() {
    return STOP_WORDS;
  }
}
