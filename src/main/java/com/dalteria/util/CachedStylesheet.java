/*
 * Pairs compiled XSLT Templates with the last-modified time recorded when they were compiled, so
 * the cache can compare that time against the resource's current one.
 */
package com.dalteria.util;

import javax.xml.transform.Templates;

/**
 *
 * Holds cached stylesheet data.
 */
class CachedStylesheet {

    long lastModified;
    Templates templates;

    CachedStylesheet(long lastModified, Templates templates) {
        this.lastModified = lastModified;
        this.templates = templates;
    }
}
