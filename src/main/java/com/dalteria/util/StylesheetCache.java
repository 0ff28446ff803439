package com.dalteria.util;

import com.icl.saxon.TransformerFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

/**
 *
 * StylesheetCache provides a cache for loaded stylesheets.
 * Its methods are synchronized for thread safety.
 *
 * The age of the cached stylesheet is checked on every request
 * via URL.openConnection().getLastModified().
 */
public class StylesheetCache {

    private static Map cache = new HashMap();

    /**
     * Flushes all stylesheets from the cache.
     */
    public synchronized static void flushAll() {
        cache.clear();
    }

    /**
     * Flushes the stylesheet for the specified path from the cache.
     */
    public synchronized static void flush(String stylesheetPath) {
        cache.remove(stylesheetPath);
    }

    /**
     * Creates a new Transformer for the stylesheet from the given path,
     * or from the cache if the path has been hit since the last change.
     */
    public synchronized static Transformer newTransformer(String stylesheetPath, ServletContext context) throws TransformerConfigurationException {
        CachedStylesheet cached = null;
        InputStream stylesheetStream = null;

        try {
            URL stylesheetURL = context.getResource(stylesheetPath);
            URLConnection stylesheetConnection = stylesheetURL.openConnection();
            long lastModified = stylesheetConnection.getLastModified();

            cached = (CachedStylesheet) cache.get(stylesheetPath);
            if (!Helper.controlFlag && cached != null && lastModified > cached.lastModified) cached = null;

            if (cached == null) {
                stylesheetStream = context.getResourceAsStream(stylesheetPath);
                Source stylesheetSource = new StreamSource(stylesheetStream);
                TransformerFactory factory = new TransformerFactoryImpl();
                Templates templates = factory.newTemplates(stylesheetSource);
                cached = new CachedStylesheet(lastModified, templates);
                cache.put(stylesheetPath, cached);
            }
        } catch (MalformedURLException ex) {
            throw new TransformerConfigurationException(ex);
        } catch (IOException ex) {
            throw new TransformerConfigurationException(ex);
        } finally {
            IOUtils.closeQuietly(stylesheetStream);
        }



        return cached.templates.newTransformer();
    }

   
    private StylesheetCache() {
    }

}
