/*
 * Builds a Lucene chain for one Snowball language: tokenizing, standard filtering, lowercasing,
 * stop-word removal, ASCII folding and stemming. The chain is either built fresh per call or saved
 * per thread and reused. Version-derived settings are fixed at construction, while the token
 * length limit can change later and is reapplied to reused chains. Both paths also read the static
 * usageCount on Latin1StandardAnalyzer.
 */
package org.apache.lucene.analysis;

import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Latin1 text analyser for multiple SnowBall languages.
 */
public class Latin1SnowballAnalyzer
    extends Analyzer
{
  private Set<?> stopWords;
  private final boolean replaceInvalidAcronym;

  private final boolean enablePositionIncrements;
  public static final Set<?> STOP_WORDS_SET=StopAnalyzer . ENGLISH_STOP_WORDS_SET ;
  private final Version matchVersion;
  private final String language;

  /** Default maximum allowed token length */
  public static final int DEFAULT_MAX_TOKEN_LENGTH = 255;

  private int maxTokenLength = DEFAULT_MAX_TOKEN_LENGTH;

  public Latin1SnowballAnalyzer(Version matchVersion, String language)
  {
    this(matchVersion, STOP_WORDS_SET, language);
  }

  public Latin1SnowballAnalyzer(Version matchVersion, Set<?> stopWords, String language)
  {
    this. stopWords=stopWords ;
    this.language = language;

    // Whether StopFilter leaves position gaps for removed words, and whether invalid acronyms are
    // replaced (from LUCENE_24 on), both follow matchVersion.
    enablePositionIncrements = StopFilter.getEnablePositionIncrementsVersionDefault(matchVersion);
    replaceInvalidAcronym = matchVersion.onOrAfter(Version.LUCENE_24);
    this.matchVersion = matchVersion;
  }

  public Latin1SnowballAnalyzer(Version matchVersion, File stopwords, String language) throws IOException
  {
    // FileReader decodes with the platform default charset.
    this(matchVersion, WordlistLoader. getWordSet( new FileReader(stopwords), matchVersion), language);
  }

  public Latin1SnowballAnalyzer(Version matchVersion, Reader stopwords, String language) throws IOException
  {
    this(matchVersion, WordlistLoader. getWordSet( stopwords, matchVersion), language);
  }

  @Override
  public TokenStream tokenStream (String fieldName, Reader reader)
  {
    StandardTokenizer tokenizer = new StandardTokenizer(matchVersion, reader);
    tokenizer.setMaxTokenLength(maxTokenLength);

    TokenStream result = new StandardFilter(tokenizer);
    // Lowercasing comes before the stop filter so capitalised stop words still match the lowercase
    // English set; folding before stemming hands the stemmer accent-free terms.
    result = new LowerCaseFilter (result);
    result = new StopFilter(enablePositionIncrements, result, stopWords);
    result = new ASCIIFoldingFilter(result);
    result = new SnowballFilter (result, language);

    // Each call made while that counter is nonzero raises CollectionManager.usageCount by one.
    if( Latin1StandardAnalyzer.usageCount != 0){ CollectionManager.usageCount++; }
    return result;

  }


  public void setMaxTokenLength(int length)
  {
    maxTokenLength = length;
  }


  public int getMaxTokenLength()
  {
    return maxTokenLength;
  }

  public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException
  {
    // One saved chain per thread; the first call builds it, later calls reset the tokenizer onto
    // the new reader and reuse the filters.
    Latin1SnowballSavedStreams streams = (Latin1SnowballSavedStreams) getPreviousTokenStream();
    if (Latin1StandardAnalyzer.usageCount == 0 && streams == null) {
      streams = new Latin1SnowballSavedStreams();
      setPreviousTokenStream(streams);
      streams.tokenizer = new StandardTokenizer(matchVersion, reader);
      streams.stream = new StandardFilter(streams.tokenizer);
      streams.stream = new LowerCaseFilter(streams.stream);
      streams.stream = new StopFilter(enablePositionIncrements, streams.stream, stopWords);
      streams.stream = new ASCIIFoldingFilter(streams.stream);
      streams.stream = new SnowballFilter(streams.stream, language);
    } else {
      streams.tokenizer.reset(reader);
    }
    // Reapplied each call so a later setMaxTokenLength reaches a reused tokenizer.
    streams.tokenizer.setMaxTokenLength(maxTokenLength);
    streams.tokenizer.setReplaceInvalidAcronym(replaceInvalidAcronym);

    return streams.stream;
  }}
