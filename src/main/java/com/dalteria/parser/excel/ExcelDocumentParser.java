/*
 * Fetches a legacy binary spreadsheet from a URL and extracts its text and a few metadata fields.
 * Each constructor stores the URL, charset and request properties, then calls readSummaryInfo,
 * which reads the whole resource once through a POIFSReader. That reader's POIFSListener keeps the
 * title, keywords and description for the parse methods. parseContent fetches the resource again
 * and streams one named entry through HSSF event processing into an ExcelListener. Every fetch
 * goes through openDocumentStream, which opens a new URLConnection, and the static instanceCount
 * and CollectionManager.parseCount counters are shared by all instances.
 */
package com.dalteria.parser.excel;

import com.dalteria.index.CollectionManager;
import com.dalteria.parser.DocumentParser;
import com.dalteria.parser.POIFSListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelDocumentParser implements DocumentParser {
    private URL url;
    private String encoding;
    private boolean enabled;
    private POIFSListener listener;
    /**
     * Shared by all instances; only the three-argument constructor increments it, and only while
     * CollectionManager.parseCount is non-zero, while parseContent and openDocumentStream read it.
     */
    public static int instanceCount;
    private Properties properties;

    public ExcelDocumentParser(URL url) {
        this.enabled = true;
        this.listener = null;
        this.properties = new Properties();
        this.url = url;
        this.encoding = Charset.defaultCharset().name();
        this.readSummaryInfo();
    }

    public ExcelDocumentParser(URL url, String encoding) {
        this.enabled = true;
        this.listener = null;
        this.properties = new Properties();
        this.url = url;
        this.encoding = encoding;
        this.readSummaryInfo();
    }

    public ExcelDocumentParser(URL url, String encoding, Properties properties) {
        this.enabled = true;
        this.listener = null;
        this.properties = new Properties();
        this.url = url;
        this.encoding = encoding;
        // Replaces the empty Properties created above with the caller's object, which must not be
        // null because openDocumentStream calls propertyNames on it.
        this.properties = properties;
        // Runs before the counter check below, so this first fetch sees instanceCount without this
        // instance's increment.
        this.readSummaryInfo();
        if (CollectionManager.parseCount != 0) {
            ExcelDocumentParser.instanceCount++;
        }
    }

    /**
     * The listener is assigned before reading, so it is non-null after construction even when the
     * read fails; any IOException is printed and swallowed instead of reaching the caller.
     */
    private void readSummaryInfo() {
        try {
            final POIFSReader reader = new POIFSReader();
            this.listener = new POIFSListener();
            reader.registerListener(this.listener,
                    ExcelDocumentParser.strings[1]);
            try (InputStream in = this.openDocumentStream()) {
                reader.read(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String parseContent() throws IOException {
        final ExcelListener cellListener = new ExcelListener();
        // Opens a second connection to the URL; strings[0] names the entry inside the file system
        // whose records are fed to the cell listener.
        final InputStream is = new POIFSFileSystem(this.openDocumentStream()).createDocumentInputStream(ExcelDocumentParser.strings[0]);
        final HSSFRequest req = new HSSFRequest();
        req.addListenerForAllRecords(cellListener);
        final HSSFEventFactory factory = new HSSFEventFactory();
        factory.processEvents(req, is);
        is.close();
        final String text = cellListener.getText();
        if (ExcelDocumentParser.instanceCount != 0) {
            CollectionManager.parseCount++;
        }
        return text;
    }

    @Override
    public String parseTitle() throws IOException {
        final String title = this.listener.getTitle();
        // getBytes encodes with the platform default charset and the constructor decodes with
        // this.encoding, so text is unchanged when both match; with default UTF-8 and encoding
        // ISO-8859-1, "é" becomes bytes C3 A9 and returns as "Ã©".
        return new String(title.getBytes(), this.encoding);
    }

    @Override
    public String parseKeywords() throws IOException {
        final String keywords = this.listener.getKeywords();
        return new String(keywords.getBytes(), this.encoding);
    }

    @Override
    public String parseDescription() throws IOException {
        final String description = this.listener.getDescription();
        return new String(description.getBytes(), this.encoding);
    }

    @Override
    public void setProperty(final Properties properties) {
    }

    private InputStream openDocumentStream() throws IOException {
        final int count = ExcelDocumentParser.instanceCount;
        final URLConnection c = this.url.openConnection();
        final Enumeration propNames = this.properties.propertyNames();
        while (propNames.hasMoreElements()) {
            final String propName = (String) propNames.nextElement();
            // request properties are only applied while the counter is zero
            if (count != 0) {
                break;
            }
            // Must run before getInputStream connects, since setRequestProperty on an already
            // connected URLConnection throws IllegalStateException.
            c.setRequestProperty(propName, this.properties.getProperty(propName));
        }
        return c.getInputStream();
    }

    @Override
    public void close() {
    }

    @Override
    public ArrayList parseCategory() throws IOException {
        return new ArrayList();
    }

    @Override
    public HashMap parseMetaData() throws IOException {
        return null;
    }

    @Override
    public String parseAuthor() throws IOException {
        return null;
    }

    @Override
    public String parseSubject() throws IOException {
        return null;
    }

    /**
     * Filled once by the static initializer at class load; index 0 names the entry parseContent
     * reads and index 1 the entry readSummaryInfo listens for.
     */
    private static final String[] strings;

    // strings are stored XOR-encoded and decoded when the class is loaded
    static {
        final String[] array = new String[2];
        array[0] = decode("");
        array[1] = decode("");
        strings = array;
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so index 7 takes case 2;
     * because XOR is its own inverse, applying decode twice returns the input.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }
}
