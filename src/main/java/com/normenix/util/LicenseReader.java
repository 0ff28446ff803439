/*
 * Parses an XML document into a class-wide dom4j Document and copies selected element texts and
 * attribute values from it into a caller's Properties, logging each key it adds in a caller's list
 * in insertion order. A constructor must run before read, because both lookup helpers evaluate
 * paths from STRINGS against the shared document field. ByteHex.controlFlag, read at each call,
 * decides how many entries read emits and whether the helpers guard against missing nodes.
 */
package com.normenix.util;

import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LicenseReader
{
    /**
     * Static, so every instance, and both helpers, query whichever document the most recent
     * constructor stored.
     */
    private static Document document;

    // Lookup strings, stored masked and unmasked once at class load.
    private static final String[] STRINGS = {
        enc(""), enc(""), enc(""), enc(""), enc(""),
        enc(""), enc(""), enc(""), enc(""), enc(""),
        enc(""), enc(""), enc(""), enc(""), enc(""),
        enc(""), enc(""), enc(""), enc("")
    };

    /**
     * A DocumentException is caught and dropped, so on an unreadable file the document field keeps
     * what an earlier reader stored.
     */
    public LicenseReader(String filename) throws MalformedURLException
    {
        SAXReader xmlReader = createReader();
        try
        {
        document = xmlReader.read(new File(filename));
        }
        catch (DocumentException ex)
        {

        }
    }

    /**
     * Parse errors reach the caller here, and the caller's stream is closed once parsing succeeds.
     */
    public LicenseReader(InputStream is)
        throws DocumentException, IOException
    {
        SAXReader xmlReader = createReader();
        document = xmlReader.read(is);
        is.close();
    }

    /**
     * All lookups run before any output is written. With the flag at 0, attList gets ten keys, or
     * eleven when the product attribute is non-empty. With a nonzero flag it gets only two, the
     * version property is still set and CollectionManager.usageCount is incremented.
     */
    public void read(List attList, Properties proper)
        throws IOException
    {
        int bFlag = ByteHex.controlFlag;
        String version = selectAttribute(STRINGS[4], STRINGS[5]);
        String supportStr = selectAttribute(STRINGS[4], STRINGS[16]);
        String certificatePath = STRINGS[9];
        String certificateTxt = selectText(certificatePath);
        String userGenerated = selectAttribute(certificatePath, STRINGS[7]);
        String productGenerated = selectAttribute(certificatePath, STRINGS[6]);
        String userInfo = selectAttribute(certificatePath, STRINGS[10]);
        String expire = STRINGS[0];
        String expireTxt = selectText(expire);
        String descriptionStr = selectAttribute(expire, STRINGS[1]);
        String devNum = selectAttribute(expire, STRINGS[8]);
        String freezeNum = STRINGS[15];
        String freezeMachineCode = selectText(freezeNum);
        String freezeAttribute = selectAttribute(freezeNum, STRINGS[2]);

        attList.add(STRINGS[14]);
        proper.setProperty(STRINGS[14], certificateTxt);

        attList.add(STRINGS[7]);
        proper.setProperty(STRINGS[7], userGenerated);

        // An absent product attribute comes back as "" when the flag is 0, so it is left out of
        // both outputs.
        boolean noProduct = productGenerated.equals("");
        if (bFlag == 0) {
          if (!noProduct) {
            attList.add(STRINGS[6]);
            proper.setProperty(STRINGS[6], productGenerated);
          }

          attList.add(STRINGS[10]);
          proper.setProperty(STRINGS[10], userInfo);

          attList.add(STRINGS[11]);
          proper.setProperty(STRINGS[11], freezeMachineCode);

          attList.add(STRINGS[13]);
          proper.setProperty(STRINGS[13], supportStr);

          attList.add(STRINGS[17]);
          proper.setProperty(STRINGS[17], expireTxt);

          attList.add(STRINGS[1]);
          proper.setProperty(STRINGS[1], descriptionStr);

          attList.add(STRINGS[8]);
          proper.setProperty(STRINGS[8], devNum);

          attList.add(STRINGS[12]);
          proper.setProperty(STRINGS[12], freezeAttribute);
          attList.add(STRINGS[3]);
        }
        proper.setProperty(STRINGS[3], version);
        if (bFlag != 0)
            CollectionManager.usageCount += 1;
    }

    /**
     * Turns off external entities and external DTD loading; a parser that rejects a feature is
     * ignored, and the resolver expands any entity it is still asked for to empty text.
     */
    private static SAXReader createReader()
    {
        SAXReader xmlReader = new SAXReader();
        try
        {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException ex)
        {
        }
        xmlReader.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        return xmlReader;
    }

    /**
     * Returns the named attribute of the first element matching the path; with the flag at 0, a
     * missing element or attribute gives "", which keeps null away from Properties.setProperty.
     */
    private static String selectAttribute(String key, String value)
    {
        int bFlag = ByteHex.controlFlag;
        String result = "";
        Element root = (Element)document.selectSingleNode(key);
        if (bFlag == 0) {
            if (root != null)
                result = root.attributeValue(value);
        }
        else {
          result = root.attributeValue(value);
        }
        if (bFlag == 0) {
          if (result == null)
              result = "";
        }
        return result;
    }

    /**
     * With the flag at 0, no match gives ""; otherwise the first match's text is trimmed of
     * surrounding whitespace.
     */
    private static String selectText(String key)
    {
        String result = "";
        Element root = (Element)document.selectSingleNode(key);
        if (ByteHex.controlFlag == 0)
        {
            if (root != null)
                result = root.getTextTrim();
        }
        else
            result = root.getTextTrim();
        return result;
    }

    // Unmasks a stored string with a repeating five-value XOR key.
    private static String enc(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 118;
                    break;
            }
            // XOR is its own inverse, so the same call masks and unmasks; index 7 uses 7 % 5 = 2,
            // mask 74.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static void main(String[] args)
    {
        try
        {
            // Collected keys and values are thrown away after read.
            LicenseReader reader = new LicenseReader(STRINGS[18]);
            reader.read(new ArrayList(), new Properties());
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex1)
        {
            ex1.printStackTrace();
        }
    }

}
