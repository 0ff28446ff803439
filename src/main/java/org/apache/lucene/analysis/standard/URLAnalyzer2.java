package org.apache.lucene.analysis.standard;

import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WordlistLoader;
import org.apache.lucene.util.Version;

/**
 * Filters {@link StandardTokenizer} with {@link StandardFilter}, {@link
 * LowerCaseFilter} and {@link StopFilter}, using a list of English stop words.
 */
public class URLAnalyzer2 extends Analyzer {
  private Set<?> stopWords;
  private final boolean replaceInvalidAcronym;
  private final boolean enablePositionIncrements;

  /**
   * An unmodifiable set containing some common English words that are usually not
   * useful for searching.
   */
  public static final Set<?> STOP_WORDS_SET = StopAnalyzer.ENGLISH_STOP_WORDS_SET;

  private final Version version;

  /** Builds an analyzer with the default stop words. */
  public URLAnalyzer2(Version matchVersion) {
    this(matchVersion, STOP_WORDS_SET);
  }
  
  /** Builds an analyzer with the given stop words. */
  public URLAnalyzer2(Version matchVersion, Set<?> stopWords) {
    this.stopWords = stopWords;
    enablePositionIncrements = StopFilter
        .getEnablePositionIncrementsVersionDefault(matchVersion);
    replaceInvalidAcronym = matchVersion.onOrAfter(Version.LUCENE_24);
    this.version = matchVersion;    
  }

  /** Builds an analyzer with the stop words from the given file.
   * @see WordlistLoader#getWordSet(Reader,Version)
   */
  public URLAnalyzer2(Version matchVersion, File stopwords) throws IOException {
    this(matchVersion, WordlistLoader.getWordSet(new FileReader(stopwords), matchVersion));
  }

  /** Builds an analyzer with the stop words from the given reader.
   * @see WordlistLoader#getWordSet(Reader,Version)
   */
  public URLAnalyzer2(Version matchVersion, Reader stopwords) throws IOException {
    this(matchVersion, WordlistLoader.getWordSet(stopwords, matchVersion));
  }

  /**
   * Set maximum allowed token length.  This
   * setting only takes effect the next time tokenStream or
   * reusableTokenStream is called.
   */
  public void setMaxTokenLength(int length) {
    maxTokenLength = length;
  }

  /**
   * @see #setMaxTokenLength 
   */
  public int getMaxTokenLength() {
    return maxTokenLength;
  }

  /**
   * Constructs a {@link StandardTokenizer} filtered by a {@link
   * StandardFilter}, a {@link LowerCaseFilter} and a {@link StopFilter}.
   */
  @Override
  public TokenStream tokenStream(String fieldName, Reader reader) {
    StandardTokenizer tokenStream = new StandardTokenizer(version, reader);
    tokenStream.setMaxTokenLength(maxTokenLength);
    TokenStream result = new StandardFilter(tokenStream);
    result = new LowerCaseFilter(result);
    result = new StopFilter(enablePositionIncrements, result, stopWords);
    if (reuseCount != 0) {
      CollectionManager.flowCounter ++;      
    }
    return result;
  }
  
  /** Default maximum allowed token length */
  public static final int DEFAULT_MAX_TOKEN_LENGTH = 255;
  
  private int maxTokenLength = DEFAULT_MAX_TOKEN_LENGTH;
  
  public static int reuseCount=0;

  @Override
  public TokenStream reusableTokenStream(String fieldName, Reader reader)
      throws IOException {
    UrlSavedStreams streams = (UrlSavedStreams) getPreviousTokenStream();
    if (reuseCount == 0 && streams == null) {
      streams = new UrlSavedStreams(null);
      setPreviousTokenStream(streams);
      streams.tokenizer = new StandardTokenizer(version, reader);
      streams.tokenStream = new SlashToSpaceFilter(streams.tokenizer);
      streams.tokenStream = new StandardFilter(streams.tokenStream);
      streams.tokenStream = new LowerCaseFilter(streams.tokenStream);
      streams.tokenStream = new StopFilter(enablePositionIncrements,
          streams.tokenStream, stopWords);
    } else {      
      streams.tokenizer.reset(reader);
    }

    streams.tokenizer.setMaxTokenLength(maxTokenLength);
    
    streams.tokenizer.setReplaceInvalidAcronym(replaceInvalidAcronym);
    TokenStream result = streams.tokenStream;
    if (CollectionManager.flowCounter != 0) {
      URLAnalyzer2.reuseCount++;
    }

    return result;
  }
  
}
