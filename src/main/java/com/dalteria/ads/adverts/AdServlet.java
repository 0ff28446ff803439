/*
 * Handles ad management calls over HTTP and answers with JSON arrays printed as lines. doPost
 * delegates to doGet, which records the local port for DalteriaRestRequest, then chooses actions
 * by comparing a request type parameter against entries of a string table: save or update an ad
 * from request parameters, delete ads by id, list ads by filter, or change an ad's status through
 * AdvertisementManager. Lists from AdvertisementDAO go through toJsonArray, which turns map
 * elements into JSON objects.
 */
package com.dalteria.ads.adverts;

import com.dalteria.ApplicationException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Servlet that provides REST API access to ads functions.
 */
public class AdServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * These static fields are shared by every instance and thread; only SERVERPORT_STRING is
     * written in this class.
     */
    public static String DALTERIA_LOCATION = null;

    public static String SERVERPORT_STRING = null;

    public static String SERVERHOST_STRING = null;

    public static String SERVERPROTOCOL_STRING = null;

    /**
     * Holds the parameter names, the character encoding, the content type and the reply markers
     * used below, decoded once at class load and referred to only by index.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Same XOR scheme as DalteriaRestRequest, with a different cycle of five keys.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        boolean guard = Advertisement.guard;

        try {
            // Written on every request, so the value is the local port of the most recent request
            // handled by any thread.
            SERVERPORT_STRING = String.valueOf(request.getLocalPort());
            request.setCharacterEncoding(strings[12]);
            response.setCharacterEncoding(strings[12]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        response.setContentType(strings[3]);
        // The writer is fetched only after the encoding and content type are set, because the
        // servlet API applies them to the writer only if they are set first.
        PrintWriter pout = response.getWriter();
        JSONArray rl = new JSONArray();
        AdvertisementDAO advdao = AdvertisementDAO.getInstance();
        Advertisement advt = new Advertisement();
        String requestType = request.getParameter(strings[16]);
        // The type checks are separate ifs that reuse typeMatches, each one recomputing it, so
        // only the last comparison, against strings[23], decides whether the status change below
        // runs.
        boolean typeMatches = strings[19].equals(requestType);
        if(!guard) {
            if(typeMatches) {
                try {
                    String rsrcId = request.getParameter(strings[6]);
                    if(rsrcId.equals("")) {
                        rsrcId = "";
                    }

                    // Non-numeric uid, expiry date or expiry count text throws
                    // NumberFormatException, which the catch below turns into an error reply.
                    advt.setUid(Long.valueOf(rsrcId));
                    String expiry = request.getParameter(strings[1]);
                    if(expiry.equals("")) {
                        expiry = "";
                    }

                    advt.setExpiryDate(Long.valueOf(expiry));
                    advt.setTitle(request.getParameter(strings[0]));
                    advt.setType(request.getParameter(strings[7]));
                    advt.setStatus(request.getParameter(strings[26]));
                    advt.setUrl(request.getParameter(strings[10]));
                    advt.setKeywordsFieldType(request.getParameter(strings[8]));
                    advt.setKeywords(request.getParameter(strings[17]));
                    advt.setKeywordsUrl(request.getParameter(strings[24]));
                    advt.setExpiryCount(Integer.valueOf(request.getParameter(strings[18])));
                    if(request.getParameter(strings[14]) != null) {
                        // Priority is optional and only its first character is kept, so "High" is
                        // stored as 'H'.
                        advt.setPriority(request.getParameter(strings[14]).charAt(0));
                    }
                    advt.setDescription(request.getParameter(strings[15]));
                    advt.setImageUrl(request.getParameter(strings[13]));
                    rl = toJsonArray(advdao.saveOrUpdate(advt));
                } catch (SQLException e) {
                    // rl is replaced only once saveOrUpdate returns, so on failure it is still
                    // empty and the reply is the error marker followed by the exception message.
                    rl.add(strings[22]);
                    rl.add(e.getMessage());
                } catch (NumberFormatException e) {
                    rl.add(strings[22]);
                    rl.add(e.getMessage());
                }

                pout.println(rl.toString());
            }

            typeMatches = strings[21].equals(requestType);
            if(typeMatches) {
                // Every value of the id parameter is passed, so one call can delete several ads.
                String[] ids = request.getParameterValues(strings[6]);
                pout.println(toJsonArray(advdao.deleteAds(ids)).toString());
            }

            typeMatches = strings[9].equals(requestType);
            if(typeMatches) {
                String adStatus = request.getParameter(strings[25]);
                String referer = request.getParameter(strings[2]);
                String from = request.getParameter(strings[5]);
                String totalreq = request.getParameter(strings[4]);
                // The four filter parameters go through as raw strings, null when absent.
                pout.println(toJsonArray(advdao.getAds(adStatus, referer, from, totalreq)).toString());
            }

            typeMatches = strings[23].equals(requestType);
        }

        // with the guard set, the first request type check decides on the status change
        if(!typeMatches) {
            return;
        }

        // A non-numeric id here is not caught, so NumberFormatException leaves doGet.
        long id = Long.valueOf(request.getParameter(strings[6]));
        String status = request.getParameter(strings[26]);
        ArrayList rl2 = new ArrayList(2);

        try {
            // A status equal to strings[11] loads the ad and activates it; any other status,
            // including null, deactivates it by id.
            if(strings[11].equals(status)) {
                Advertisement ad = AdvertisementDAO.getInstance().load(id);
                AdvertisementManager.getInstance().activate(ad);
                if(guard) {
                    AdvertisementManager.getInstance().deactivate(id);
                }
            } else {
                AdvertisementManager.getInstance().deactivate(id);
            }

            // Success replies with a single marker element; an ApplicationException replies with
            // the error marker and its message.
            rl2.add(strings[20]);
        } catch (ApplicationException e) {
            rl2.add(strings[22]);
            rl2.add(e.getMessage());
        }

        rl = toJsonArray(rl2);
        pout.println(rl.toString());

    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST requests get exactly the same handling as GET.
        doGet(request, response);
    }

    /**
     * Converts a list of maps and plain values to a JSON array.
     */
    private JSONArray toJsonArray(List entities) {
        // With guard false each HashMap element becomes a JSON object with the same pairs and
        // anything else is added as it is; for example a list holding a map {id=5} and the string
        // "x" gives [{"id":5},"x"].
        boolean guard = Advertisement.guard;
        JSONArray array = new JSONArray();

        for(int i = 0; i < entities.size(); ++i) {
            Object e = entities.get(i);

            if(!guard) {
                if(e instanceof HashMap) {
                    JSONObject json = new JSONObject();
                    HashMap map = (HashMap) e;
                    Iterator it = map.entrySet().iterator();

                    while(it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        json.put(entry.getKey(), entry.getValue());
                    }

                    array.add(json);
                } else {
                    array.add(e);
                }
            }

            if(guard) {
                break;
            }
        }

        return array;
    }

}
