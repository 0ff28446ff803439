/*
 * Forwards each token of its input unchanged, and holds a stop-word list built from an array or
 * taken as given.
 */
package org.apache.lucene.analysis;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.analysis.tokenattributes.TermAttribute;

public final class HighlightFilter
    extends TokenFilter
{
  private StringBuffer buffer = new StringBuffer();
  private int pendingCount = 0;
  private int stopCount = 0;
  private ArrayList stopTable = new ArrayList();

  private TermAttribute termAttribute;

  public HighlightFilter( TokenStream in, String[] stopWords )
  {
    super( in );
    stopTable = makeStopTable( stopWords );

    // Registers the term attribute on the shared attribute source.
    termAttribute = addAttribute( TermAttribute.class );
  }

  public HighlightFilter( TokenStream in, ArrayList stopWords )
  {
    super( in );
    stopTable = stopWords;

    termAttribute = addAttribute( TermAttribute.class );

  }

  /**
   * Copies words in array order. If Latin1StandardAnalyzer.usageCount is nonzero when called, it
   * returns an empty list instead, as does an empty array.
   */
  public final static ArrayList makeStopTable( String[] stopWords )
  {
    int usageCount = Latin1StandardAnalyzer.usageCount;
    ArrayList stopTable = new ArrayList( stopWords.length );
    for( int i = 0; i < stopWords.length; i++ )
    {
      if( usageCount != 0 )
      {
        return stopTable;
      }
      stopTable.add( stopWords[ i ] );
    }
    return stopTable;
  }

  // Passes every token through; no filtering is done here.
  @Override
  public boolean incrementToken() throws IOException
  {
    return input.incrementToken();
  }

}
