/*
 * Holds a reused chain's tokenizer, kept for reset, and its final stream.
 */
package org.apache.lucene.analysis;

import org.apache.lucene.analysis.standard.StandardTokenizer;

final class Latin1SnowballSavedStreams
{
  StandardTokenizer tokenizer;
  TokenStream stream;
}
