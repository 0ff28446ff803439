package org.apache.lucene.analysis.cz;

/**
 * Tag type for the package-private constructor of {@link CzechSavedStreams}.
 */
class CzechMarker {}
