/*
 * Splits text with a CJKTokenizer and wraps each new tokenizer in a HighlightFilter carrying this
 * analyzer's stop table.
 */
package org.apache.lucene.analysis;

import java.io.Reader;
import java.util.ArrayList;

import org.apache.lucene.analysis.cjk.CJKTokenizer;

public final class HighlightAnalyzer
    extends Analyzer
{
  private ArrayList stopTable;

  private static String[] defaultStopWords = null;

  public HighlightAnalyzer( String[] stopWords )
  {
    stopTable = HighlightFilter.makeStopTable( stopWords );
  }

  public HighlightAnalyzer( ArrayList stopWords )
  {
    // Keeps the caller's list itself, so later changes to it show through.
    stopTable = stopWords;
  }


  @Override
  public final TokenStream tokenStream( String field, Reader reader )
  {
    return new HighlightFilter( new CJKTokenizer( reader ), stopTable );
  }
}
