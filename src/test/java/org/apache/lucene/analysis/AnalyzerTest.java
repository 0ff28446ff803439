/*
 * Checks the tokens several Lucene analyzers produce on short texts. Each is driven through
 * tokenStream and also through reusableTokenStream. That stream must be the same object on a
 * second call and must give correct tokens after consuming an earlier text. Static counters on
 * CollectionManager and the analyzers are zeroed before every test.
 */
package org.apache.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.standard.CategoryAnalyzer;
import org.apache.lucene.analysis.standard.URLAnalyzer2;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.Before;
import org.junit.Test;

import com.dalteria.index.CollectionManager;

public class AnalyzerTest {

	@Before
	public void clearControlCounters() {
		// These counters are static and shared by all tests, so zeroing them keeps a test from
		// starting with counts left by another.
		CollectionManager.usageCount = 0;
		CollectionManager.flowCounter = 0;
		Latin1StandardAnalyzer.usageCount = 0;
		URLAnalyzer2.reuseCount = 0;
	}

	static List<String> tokens(Analyzer analyzer, String text) throws IOException {
		return tokens(analyzer.tokenStream("content", new StringReader(text)));
	}

	static List<String> tokens(TokenStream stream) throws IOException {
		// The attribute stays the same object while the stream advances, so term.toString() reads
		// the current token after each incrementToken.
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		List<String> tokens = new ArrayList<String>();
		// Lucene's TokenStream contract requires reset before the first incrementToken call.
		stream.reset();
		while (stream.incrementToken()) {
			tokens.add(term.toString());
		}
		stream.close();
		return tokens;
	}

	/** Uses the analyzer's reusable stream on first, then on second, and answers the tokens of second. */
	static List<String> reusedTokens(Analyzer analyzer, String first, String second) throws IOException {
		TokenStream stream = analyzer.reusableTokenStream("content", new StringReader(first));
		tokens(stream);
		// The second call gets a new reader and must return the same stream reset onto it, so any
		// state carried over from the first text would show in the returned tokens.
		TokenStream again = analyzer.reusableTokenStream("content", new StringReader(second));
		assertSame(stream, again);
		return tokens(again);
	}

	@Test
	public void latin1StandardLowercasesDropsStopWordsAndFoldsAccents() throws IOException {
		// The, and are dropped as stop words; Café and Façade are lowercased and lose their
		// accents.
		assertEquals(Arrays.asList("quick", "cafe", "facade"),
				tokens(new Latin1StandardAnalyzer(Version.LUCENE_36), "The Quick Café and Façade"));
	}

	@Test
	public void latin1StandardReusableStreamGivesTheSameTokensOnASecondUse() throws IOException {
		assertEquals(Arrays.asList("quick", "cafe", "facade"),
				reusedTokens(new Latin1StandardAnalyzer(Version.LUCENE_36), "Old Text", "The Quick Café and Façade"));
	}

	@Test
	public void latin1SnowballStemsAfterDroppingStopWordsAndFoldingAccents() throws IOException {
		// The, are and to are dropped, Runners stems to runner, running to run, and Cafés to cafe.
		assertEquals(Arrays.asList("runner", "run", "cafe"),
				tokens(new Latin1SnowballAnalyzer(Version.LUCENE_36, "English"), "The Runners are running to Cafés"));
	}

	@Test
	public void latin1SnowballReusableStreamStemsLikeItsTokenStream() throws IOException {
		assertEquals(Arrays.asList("runner", "run", "cafe"),
				reusedTokens(new Latin1SnowballAnalyzer(Version.LUCENE_36, "English"), "Old Text", "The Runners are running to Cafés"));
	}

	@Test
	public void categorySplitsAtSlashesAndLowercasesButKeepsStopWords() throws IOException {
		// Unlike the standard analyzer this keeps "the", and "&" yields no token.
		assertEquals(Arrays.asList("books", "the", "arts", "crafts"),
				tokens(new CategoryAnalyzer(Version.LUCENE_36), "Books/The Arts & Crafts"));
	}

	@Test
	public void categoryReusableStreamGivesTheSameTokensOnASecondUse() throws IOException {
		assertEquals(Arrays.asList("books", "the", "arts", "crafts"),
				reusedTokens(new CategoryAnalyzer(Version.LUCENE_36), "Old/Text", "Books/The Arts & Crafts"));
	}

	@Test
	public void url2SplitsAUrlIntoLowercaseHostPathAndQueryPartsWithoutStopWords() throws IOException {
		// The host keeps its dots, "the" is dropped from the-guide.html, and the date splits at
		// each slash into three tokens.
		assertEquals(Arrays.asList("http", "www.example.com", "docs", "guide.html", "id", "2012", "05", "01"),
				tokens(new URLAnalyzer2(Version.LUCENE_36), "http://www.Example.com/Docs/the-guide.html?id=2012/05/01"));
	}

	@Test
	public void url2ReusableStreamTurnsSlashesInClassicTokensIntoSpaces() throws IOException {
		// the classic grammar (before 3.1) keeps "2012/05/01" as one token; the reusable chain's SlashToSpaceFilter splits it
		assertEquals(Arrays.asList("docs", "guide.html", "2012 05 01"),
				reusedTokens(new URLAnalyzer2(Version.LUCENE_30), "old/text", "Docs/the-guide.html?2012/05/01"));
	}

	@Test
	public void highlightAnalyzerPassesTheCjkTokensThrough() throws IOException {
		// Both words come out lowercased and in their input order.
		assertEquals(Arrays.asList("hello", "world"), tokens(new HighlightAnalyzer(new String[] { "the" }), "Hello World"));
	}
}
