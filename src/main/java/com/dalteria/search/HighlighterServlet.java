/*
 * Serves a document from an indexed collection as a rewritten page. Each GET or POST goes through
 * doGetOrPost. It looks up the collection by id and the document by location, and only continues
 * when the document's normalized type matches one entry of the decoded string table. It then reads
 * the content from a URL or a local file, using the charset that the shared detector guesses, and
 * applies two regex substitutions that insert the normalized type and the servlet's base URL. init
 * must run first because it fills the detector that every request reads. Any failure forwards the
 * request to a fixed error target.
 */
package com.dalteria.search;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import cpdetector.io.ASCIIDetector;
import cpdetector.io.CodepageDetectorProxy;
import cpdetector.io.JChardetFacade;
import cpdetector.io.ParsingDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.regexp.RE;

public class HighlighterServlet extends HttpServlet {
    private static final long serialVersionUID = 1357650716730152646L;
    /**
     * Set up once in init and then only read by request threads.
     */
    private CodepageDetectorProxy detector = null;

    private static final String[] strings = new String[]{
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt(""), decrypt(""), decrypt(""),
            decrypt("")
    };

    @Override
    public void init() throws ServletException {
        detector = CodepageDetectorProxy.getInstance();
        detector.add(new ParsingDetector(false));
        detector.add(JChardetFacade.getInstance());
        detector.add(ASCIIDetector.getInstance());
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) {
        doGetOrPost(request, response);
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) {
        doGetOrPost(request, response);
    }

    public void doGetOrPost(HttpServletRequest request,
                            HttpServletResponse response) {
        // Fallback charset, kept whenever detection below returns null.
        String encoding = strings[17];
        String content = "";
        try {
            String location = request.getParameter(strings[21]);
            String cid = request.getParameter(strings[23]);
            if (location == null || cid == null) {
                throw new Exception();
            }
            // A non-numeric cid makes parseInt throw, which ends in the same error forward as a
            // missing parameter.
            Collection collection = CollectionManager.getInstance()
                    .getCollection(Integer.parseInt(cid));
            if (collection == null) {
                throw new Exception();
            }
            String uid = collection.getDocumentUid(location);
            if (uid.equals("")) {
                throw new Exception();
            }
            // If the status map has no entry for this key, the null passed to normalizeType throws
            // inside equals and is sent to the error forward. A type that doesn't match returns
            // with no body written.
            String type = normalizeType((String) collection.getDocumentStatus(uid).get(strings[31]));
            if (!type.equals(strings[6])) {
                return;
            }
            response.setContentType(strings[22]);
            type = StringUtils.substringBeforeLast(location, "") + "";
            // Locations with either of two prefixes are fetched as URLs, and every other location
            // is read as a local file path. In both branches the detector reads the source once
            // and the content is then opened again.
            if (location.toLowerCase().startsWith(strings[30])
                    || location.toLowerCase().startsWith(strings[25])) {
                URL url = new URL(location);
                Charset charset = detector.detectCodepage(url);
                if (charset != null) {
                    encoding = charset.name();
                }
                try (InputStream is = url.openStream()) {
                    content = IOUtils.toString(is, encoding);
                }
            } else {
                File file = new File(location);
                Charset charset = detector.detectCodepage(file.toURL());
                if (charset != null) {
                    encoding = charset.name();
                }
                try (FileInputStream fis = new FileInputStream(file)) {
                    content = IOUtils.toString(fis, encoding);
                }
            }

            // Cuts the request URL at its last occurrence of a separator from the table, so the
            // links written below point beside this servlet.
            String baseurl = StringUtils.substringBeforeLast(request
                    .getRequestURL().toString(), strings[29]);

            RE re = new RE(strings[27]);
            // Every match of the first pattern is replaced by a string built from table entries,
            // the current value of type and baseurl. The second pattern is then applied to that
            // output, so the order of the two passes matters.
            String modified = re.subst(content, strings[20] + type +
                    strings[28] +
                    baseurl +
                    strings[19], RE.REPLACE_ALL);

            modified = new RE(strings[24]).subst(modified, strings[18], RE.REPLACE_ALL);

            PrintWriter writer = response.getWriter();
            writer.write(modified);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Errors raised while forwarding are dropped, so neither handler ever throws to
                // the container.
                request.getRequestDispatcher(strings[26]).forward(request, response);
            } catch (ServletException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * The branches are checked in order and the first equal value wins, so several raw types can
     * share one result (strings[12] and strings[2] both give strings[5]). An unmatched type
     * returns an empty string.
     */
    private String normalizeType(String ctype) {
        String type = "";
        if (ctype.equals(strings[3])) {
            type = strings[6];
        } else if (ctype.equals(strings[10])) {
            type = strings[16];
        } else if (ctype.equals(strings[12])) {
            type = strings[5];
        } else if (ctype.equals(strings[9])) {
            type = strings[13];
        } else if (ctype.equals(strings[2])) {
            type = strings[5];
        } else if (ctype.equals(strings[1])) {
            type = strings[15];
        } else if (ctype.equals(strings[0])) {
            type = strings[8];
        } else if (ctype.equals(strings[14])) {
            type = strings[4];
        } else if (ctype.equals(strings[11])) {
            type = strings[7];
        }
        return type;
    }

    // XOR-decodes a string with a repeating five-value key.
    private static String decrypt(String msg) {
        char[] chars = msg.toCharArray();
        int length = chars.length;
        // The key repeats by index modulo 5. For example, index 7 gives 7 % 5 = 2, so that char is
        // XORed with 37.
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes repeated equal table entries share one String instance.
        return new String(chars).intern();
    }
}
