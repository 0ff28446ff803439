/*
 * Declares an empty package-private class with no declared members.
 */
package org.apache.lucene.analysis;

class AccessMarkerAlt
{}
