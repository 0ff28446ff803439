/*
 * Turns the direct children of an XML root element into a Lucene Document, with one field per
 * child whose selector attribute matches a known value. A lazily created single instance
 * configures one shared SAXReader so that no external entities or DTDs are loaded. The File and
 * dom4j Document overloads both reach buildIndexDocument, while the String and URL overloads
 * return null. A static table built at class load supplies the attribute names, the selector
 * values and the date pattern that the builder compares against.
 */
package com.dalteria.index;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.joda.time.DateTime;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IndexDocumentBuilder {

    /**
     * The shared reader is assigned in the constructor, so it exists only after the first
     * getInstance call.
     */
    private static IndexDocumentBuilder instance = null;
    private static SAXReader reader = null;

    /**
     * If setFeature fails, the stack trace is printed and construction still completes with
     * whatever features were applied.
     */
    private IndexDocumentBuilder() {
        reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Every entity resolves to empty input, so references to outside resources add no content
        // and nothing is fetched.
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    public static IndexDocumentBuilder getInstance() {
        if (instance == null) {
            instance = new IndexDocumentBuilder();
        }
        return instance;
    }

    public Document getIndexDocument(String filePath) {
        return null;
    }

    /**
     * On a parse failure the stack trace is printed and null is returned instead of a Document.
     */
    public Document getIndexDocument(File file) {

        Document indexDocument = null;
        try {
            indexDocument = buildIndexDocument(reader.read(file));
        } catch (org.dom4j.DocumentException e) {
            e.printStackTrace();
        }
        return indexDocument;
    }

    public Document getIndexDocument(URL url) {

        return null;
    }

    public Document getIndexDocument(org.dom4j.Document document) {
        return buildIndexDocument(document);
    }

    private Document buildIndexDocument(org.dom4j.Document document) {
        // Dumps the source XML to standard output; failures here are ignored.
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter(System.out, format);
            writer.write(document);
            writer.flush();
        } catch (Exception e) {

        }

        Document indexDocument = new Document();
        Element root = document.getRootElement();

        for (Iterator<Element> i = root.elementIterator(); i.hasNext(); ) {
            Element element = i.next();
            if (element.getName().equals("")) {
                continue;
            }

            // Children with a missing or empty selector attribute add no field.
            String fieldName = element.attributeValue(strings[9]);
            if (fieldName == null || fieldName.equals("")) {
                continue;
            }

            String fieldType = element.attributeValue(strings[6]);
            fieldType = fieldType == null ? "" : fieldType;
            String fieldBoost = element.attributeValue(strings[4]);
            fieldBoost = fieldBoost == null ? "" : fieldBoost;
            // A missing boost becomes 0, which leaves the default boost in place, and so do
            // negative values. A value such as "2.5" is applied as 2.5. A non-numeric value throws
            // NumberFormatException out of the method, so no Document is returned.
            float boost = fieldBoost.isEmpty() ? 0 : Float.parseFloat(fieldBoost);

            // Each branch uses the element name as the field name and the element text as the
            // value, and differs only in storing and analysis. The first is stored and analyzed,
            // the second is analyzed but not stored, and the next two are stored and left
            // untokenized. Children that match no selector value are dropped.
            if (fieldName.equals(strings[2])) {
                Field field = new Field(element.getName(), element.getTextTrim(), Field.Store.YES, Field.Index.ANALYZED);
                if (boost > 0) {
                    field.setBoost(boost);
                }
                indexDocument.add(field);
            } else if (fieldName.equals(strings[7])) {
                Field field = new Field(element.getName(), element.getTextTrim(), Field.Store.NO, Field.Index.ANALYZED);
                if (boost > 0) {
                    field.setBoost(boost);
                }
                indexDocument.add(field);
            } else if (fieldName.equals(strings[5])) {
                // Unlike the other branches, this uses untrimmed text, so surrounding whitespace
                // stays part of the exact-match value.
                Field field = new Field(element.getName(), element.getText(), Field.Store.YES, Field.Index.NOT_ANALYZED);
                if (boost > 0) {
                    field.setBoost(boost);
                }
                indexDocument.add(field);
            } else if (fieldName.equals(strings[8])) {
                Field field = new Field(element.getName(), element.getTextTrim(), Field.Store.YES, Field.Index.NOT_ANALYZED);
                if (boost > 0) {
                    field.setBoost(boost);
                }
                indexDocument.add(field);
            } else if (fieldName.equals(strings[0])) {
                boolean isDate = fieldType.equals(strings[1]);
                if (isDate) {
                    // Date values are stored as a numeric timestamp; unparsable dates are skipped.
                    try {

                        // Each date element gets a new formatter, built from the table's pattern
                        // with US locale.
                        SimpleDateFormat formatter = new SimpleDateFormat(strings[3], Locale.US);

                        Date date = formatter.parse(element.getTextTrim());
                        // The time is truncated to the start of the same day in the JVM default
                        // time zone, so 15:30 becomes 00:00 of that day, in epoch milliseconds.
                        long ts = new DateTime(date).toLocalDate().toDateTimeAtStartOfDay().getMillis();

                        // The boost is not applied to date fields.
                        indexDocument.add(new NumericField(element.getName()).setLongValue(ts));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Field field = new Field(element.getName(), element.getTextTrim(), Field.Store.YES, Field.Index.NOT_ANALYZED);
                    if (boost > 0) {
                        field.setBoost(boost);
                    }
                    indexDocument.add(field);
                }
            }
        }

        return indexDocument;
    }

    /**
     * Entries 9, 6 and 4 are attribute names, entries 2, 7, 5, 8 and 0 are selector values, entry
     * 1 is the date type value and entry 3 is the date pattern.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String value) {
        // Each character is XORed with a key that repeats every five positions. For example, index
        // 7 gives 7 % 5 = 2, so its mask is 101. Because XOR undoes itself, applying the method
        // twice returns the input.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal results share one instance, although the code above still compares
        // them with equals.
        return new String(chars).intern();
    }

}
