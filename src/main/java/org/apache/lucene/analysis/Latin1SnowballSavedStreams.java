package org.apache.lucene.analysis;

import org.apache.lucene.analysis.standard.StandardTokenizer;

final class CachedTokenStream
{
  StandardTokenizer tokenizer;
  TokenStream stream;
}
