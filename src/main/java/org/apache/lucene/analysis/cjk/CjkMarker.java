package org.apache.lucene.analysis.cjk;

/**
 * Tag type for the package-private constructor of {@link CjkSavedStreams}.
 */
class CjkMarker {}
