package org.apache.lucene.analysis;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class AnalyzerTest {

	static List<String> tokens(Analyzer analyzer, String text) throws IOException {
		TokenStream stream = analyzer.tokenStream("content", new StringReader(text));
		CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
		List<String> tokens = new ArrayList<String>();
		stream.reset();
		while (stream.incrementToken()) {
			tokens.add(term.toString());
		}
		stream.close();
		return tokens;
	}

	@Test
	public void latin1StandardLowercasesDropsStopWordsAndFoldsAccents() throws IOException {
		assertEquals(Arrays.asList("quick", "cafe", "facade"),
				tokens(new Latin1StandardAnalyzer(Version.LUCENE_36), "The Quick Café and Façade"));
	}
}
