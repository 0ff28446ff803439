package org.apache.lucene.analysis.standard;

/**
 * Tag type for the package-private constructor of {@link CategorySavedStreams}.
 */
class CategoryStreamMarker {}
