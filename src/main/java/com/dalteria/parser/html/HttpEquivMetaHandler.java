/*
 * Parser callback that copies the content attribute of every META tag whose http-equiv value
 * equals a target name, ignoring case, into a caller-supplied StringWriter. Several matching tags
 * are appended in document order with no separator.
 */
package com.dalteria.parser.html;

import java.io.StringWriter;
import java.util.Objects;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class HttpEquivMetaHandler extends HTMLEditorKit.ParserCallback
{
    private boolean active;
    private StringWriter output;
    private String targetName;
    private static String systemProperty;

    public HttpEquivMetaHandler(final StringWriter output, final String targetName) {
        this.active = false;
        this.output = output;
        // Uppercased once here so each tag needs only its own attribute uppercased; a null target
        // throws NullPointerException.
        this.targetName = targetName.toUpperCase();
    }

    @Override
    public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
        if (t != HTML.Tag.META) {
            return;
        }
        String nameAttr = (String)a.getAttribute(HTML.Attribute.HTTPEQUIV);
        // A tag without http-equiv is compared as an empty string, so it matches only an empty
        // target.
        if (nameAttr == null) {
            nameAttr = "";
        }
        if (!this.targetName.equals(nameAttr.toUpperCase())) {
            return;
        }
        // A matching tag without a content attribute writes nothing, since Objects.toString falls
        // back to the empty string.
        this.output.write(Objects.toString(a.getAttribute(HTML.Attribute.CONTENT), ""));
    }

    static {
        HttpEquivMetaHandler.systemProperty = System.getProperty(decode(""), decode(""));
    }

    // strings are stored XOR-encoded and decoded when the class is loaded
    private static String decode(final String s) {
        // Same cyclic five-key XOR as the other handlers but with its own keys; index 8, for
        // example, falls in case 3.
        final char[] chars = s.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        return new String(chars).intern();
    }
}
