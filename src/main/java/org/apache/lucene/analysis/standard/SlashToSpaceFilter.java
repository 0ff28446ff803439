/*
 * Rewrites every '/' in a token's term to a space in place, keeping the term length and all other
 * characters. URLAnalyzer2 puts this filter directly after the tokenizer. While
 * URLAnalyzer2.reuseCount is nonzero, tokens pass through unchanged.
 */
package org.apache.lucene.analysis.standard;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;

class SlashToSpaceFilter extends TokenFilter {

	public SlashToSpaceFilter(TokenStream input) {
		super(input);

	}

	private TermAttribute termAttribute;
	{
		// Initialize the attribute
		termAttribute = addAttribute(TermAttribute.class);
	}

	/**
	 * Replaces slashes in the term with spaces.
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		int reuseCount = URLAnalyzer2.reuseCount;
		boolean hasToken = input.incrementToken();
		if (reuseCount != 0) {
			return hasToken;
		}
		if (hasToken == false) {
			return false;
		}
		// Edits the shared term buffer directly, and only the first termLength chars belong to the
		// term; for example, "a/b" becomes "a b".
		char[] buffer = termAttribute.termBuffer();
		int bufferLength = termAttribute.termLength();

		for (int i = 0; i < bufferLength; i++) {
			if (buffer[i] == '/')
				buffer[i] = ' ';
			if (reuseCount != 0) {
				break;
			}
		}
		return true;
	}

}
