/*
 * Parser callback that copies the text of the first TITLE element into a caller-supplied
 * StringWriter. handleStartTag sets inTitle, handleText writes each text chunk only while inTitle
 * and printing are both true, and handleEndTag clears both at the closing tag. Because printing is
 * never set back, any later TITLE element is ignored for the life of the instance.
 */
package com.dalteria.parser.html;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class TitleHandler extends HTMLEditorKit.ParserCallback
{
    private boolean inTitle;
    private boolean printing;
    private static String systemProperty;
    private StringWriter output;

    public TitleHandler(final StringWriter output) {
        this.inTitle = false;
        this.printing = true;
        this.output = output;
    }

    @Override
    public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos) {
        if (t.equals(HTML.Tag.TITLE)) {
            this.inTitle = true;
        }
    }

    @Override
    public void handleEndTag(final HTML.Tag t, final int pos) {
        try {
            if (t.equals(HTML.Tag.TITLE)) {
                this.inTitle = false;
                this.printing = false;
                // ParserCallback.flush declares BadLocationException, which is why this call sits
                // inside the catch.
                this.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleText(final char[] text, final int pos) {
        try {
            if (!this.inTitle) {
                return;
            }
            if (!this.printing) {
                return;
            }
            // Title text may arrive in several chunks, each appended in order;
            // Writer.write(char[]) declares IOException, which is caught and ignored here.
            output.write(text);
            output.flush();
        } catch (IOException ex) {}
    }

    static {
        TitleHandler.systemProperty = System.getProperty(decode(""), decode(""));
    }

    // strings are stored XOR-encoded and decoded when the class is loaded
    private static String decode(final String s) {
        // Index 5, for example, wraps round to case 0 of the five-key XOR cycle.
        final char[] chars = s.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[j] = (char)(chars[j] ^ key);
        }
        return new String(chars).intern();
    }
}
