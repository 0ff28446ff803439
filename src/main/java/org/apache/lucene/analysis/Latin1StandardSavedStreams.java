package org.apache.lucene.analysis;

import org.apache.lucene.analysis.standard.StandardTokenizer;

final class CachedTokenStreamAlt
{
  StandardTokenizer tokenizer;
  TokenStream stream;
}
