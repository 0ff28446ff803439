/*
 * Handles ad clicks over GET and ad requests over POST. GET reads a numeric click id, asks the
 * ClientManager singleton to record the click-through, and redirects to the URL it returns. POST
 * turns the repeated uid parameter into a list of longs, asks ClientManager to prepare
 * advertisements for the query, remote address and referrer, and writes them as one JSON object
 * keyed by advertisement uid. Both handlers first store the local port in the shared static
 * SERVERPORT_STRING and set the character encodings. Parameter names, log text and JSON keys all
 * come from the strings table that the static block fills at class load, and the static flag
 * changes both request paths.
 */
package com.dalteria.ads.client;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;
import com.dalteria.index.CollectionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class ClientServlet extends HttpServlet {

	/**
	 * Overwritten with the local port on every GET and POST, so it holds the port of the most
	 * recent request across all threads.
	 */
	public static String SERVERPORT_STRING;

	/**
	 * When zero, GET returns early if the click id is missing. When nonzero, POST keeps only the
	 * first uid and returns before writing any JSON.
	 */
	public static int flag;

	private static final Logger logger = Logger.getLogger(ClientServlet.class);

	public static final String QUERY_PARAMETER_NAME = "";

	public static final String REFERRER_PARAMETER_NAME = "";

	/**
	 * This parameter may repeat, and every value is read through getParameterValues.
	 */
	public static final String UID_PARAMETER_NAME = "uid";

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The request encoding is set before any getParameter call, because the servlet container
		// applies it only to parameters that have not yet been parsed. The response encoding is
		// set before getWriter so that the writer uses it.
		try {
			ClientServlet.SERVERPORT_STRING = String.valueOf(request
					.getLocalPort());
			request.setCharacterEncoding(strings[4]);
			response.setCharacterEncoding(strings[4]);
		} catch (UnsupportedEncodingException e2) {
			// An unsupported encoding is only printed, and the request goes on with the
			// container's default encoding.
			e2.printStackTrace();
		}
		String parameter = request.getParameter(strings[14]);
		// If this test is passed with a null parameter, Long.parseLong(null) throws
		// NumberFormatException. The request is then logged and answered with an empty response.
		if (ClientServlet.flag == 0 && parameter == null) {
			return;
		}
		try {
			long id = Long.parseLong(parameter);
			// ClientManager records the click for this id and returns the URL the browser is
			// redirected to.
			response.sendRedirect(ClientManager.getInstance().processClickThrough(id));
		} catch (NumberFormatException e) {
			logger.info(strings[15]
					+ parameter + strings[13] + request.getRemoteAddr());
		} catch (ApplicationException e) {
			logger.error(strings[12]
					+ e.getExplanation(), e);
			// An unknown or failing click is logged with its explanation and answered with 404.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.
	 * HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The static flag is read once, so the whole request sees one value even if another thread
		// changes the field.
		int flag = ClientServlet.flag;
		try {
			ClientServlet.SERVERPORT_STRING = String.valueOf(request
					.getLocalPort());
			request.setCharacterEncoding(strings[4]);
			response.setCharacterEncoding(strings[4]);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String query = request.getParameter(QUERY_PARAMETER_NAME);
		String referrer = request.getParameter(REFERRER_PARAMETER_NAME);
		String uids[] = request.getParameterValues(UID_PARAMETER_NAME);
		// With no uid parameters the list is empty, but prepareAdvertisements is still called.
		if (uids == null) {
			uids = new String[0];
		}
		List list = new ArrayList(uids.length);
		for (int i = 0; i < uids.length; i++) {
			try {
				// A uid that is not a number is skipped with a warning. For example, uid=5, uid=x,
				// uid=7 gives the list [5, 7] when the flag is zero.
				list.add(Long.valueOf(uids[i]));
			} catch (NumberFormatException e1) {
				logger.warn(strings[0]
						+ uids[i]);
			}
			if (flag != 0) {
				CollectionManager.counter++;
				break;
			}
		}

		JSONObject jsonobject = new JSONObject();
		try {
			// The returned map has Advertisement keys and Long impression-id values. The
			// ApplicationException caught below can come only from this call, so on error the JSON
			// holds just the error object.
			Map map = ClientManager.getInstance().prepareAdvertisements(query, request.getRemoteAddr(), referrer, list);
			for (Iterator iterator = map.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Advertisement advertisement = (Advertisement) entry.getKey();
				// Each advertisement is keyed by its uid, so two advertisements with the same uid
				// leave only the later one in the output.
				jsonobject.put(Long.valueOf(advertisement.getUid()),
						buildAdvertisementJson((Long) entry.getValue(),
								advertisement));
				if (flag != 0) {
					return;
				}
			}

		} catch (ApplicationException e) {
			// The message and explanation are nested under one key, so the client gets a JSON body
			// rather than an HTTP error status.
			JSONObject error = new JSONObject();
			error.put(strings[2], e
					.getMessage());
			error.put(strings[1], e
					.getExplanation());
			jsonobject.put(strings[3], error);
		}
		// The content type is set before the body is written, so it reaches the client.
		response.setContentType(strings[5]);
		response.getWriter().write(jsonobject.toString());
	}

	/**
	 * Builds the JSON object describing one advertisement.
	 */
	private JSONObject buildAdvertisementJson(Long impressionId, Advertisement advertisement) {
		// Builds a flat object with the impression id and five properties of the advertisement,
		// each under its own key from the table.
		JSONObject jsonobject = new JSONObject();
		jsonobject.put(strings[6], impressionId);
		jsonobject.put(strings[9],
				advertisement.getType());
		jsonobject.put(strings[10],
				advertisement.getTitle());
		jsonobject.put(strings[8],
				advertisement.getDescription());
		jsonobject.put(strings[11],
				advertisement.getImageUrl());
		jsonobject.put(strings[7],
				advertisement.getUrl());
		return jsonobject;
	}

	static {
		// Fills 16 slots. Each pass XORs every character with one of five key values chosen by
		// position mod 5; for example, index 7 gives 7 % 5 = 2 and uses 0x59. The result is
		// interned and stored at off. Because currentkey starts at -1, the first result goes to
		// the default branch and fills slot 0. Cases 0 to 13 then fill slots 1 to 14, and case 14
		// fills slot 15 and leaves the loop.
		String decoded[] = new String[16];
		int off = 0;
		int currentkey = -1;
		String str = "";

		decode: while (true) {
			char ch[] = str.toCharArray();
			for (int i = 0, len = ch.length; i < len; i++) {
				int x = ch[i];
				switch (i % 5) {
				case 0:
					x ^= 0x1b;
					break;
				case 1:
					x ^= 0x3d;
					break;
				case 2:
					x ^= 0x59;
					break;
				case 3:
					x ^= 0x43;
					break;
				default:
					x ^= 0x56;
				}
				ch[i] = (char) x;
			}
			String result = new String(ch);
			result = result.intern();
			switch (currentkey) {
			case 14:
				decoded[off] = result;
				break decode;
			case 0:
				decoded[off] = result;
				off = 2;
				str = "";
				currentkey = 1;
				break;
			case 1:
				decoded[off] = result;
				off = 3;
				str = "";
				currentkey = 2;
				break;
			case 2:
				decoded[off] = result;
				off = 4;
				str = "";
				currentkey = 3;
				break;
			case 3:
				decoded[off] = result;
				off = 5;
				str = "";
				currentkey = 4;
				break;
			case 4:
				decoded[off] = result;
				off = 6;
				str = "";
				currentkey = 5;
				break;
			case 5:
				decoded[off] = result;
				off = 7;
				str = "";
				currentkey = 6;
				break;
			case 6:
				decoded[off] = result;
				off = 8;
				str = "";
				currentkey = 7;
				break;
			case 7:
				decoded[off] = result;
				off = 9;
				str = "";
				currentkey = 8;
				break;
			case 8:
				decoded[off] = result;
				off = 10;
				str = "";
				currentkey = 9;
				break;
			case 9:
				decoded[off] = result;
				off = 11;
				str = "";
				currentkey = 10;
				break;
			case 10:
				decoded[off] = result;
				off = 12;
				str = "";
				currentkey = 11;
				break;
			case 11:
				decoded[off] = result;
				off = 13;
				str = "";
				currentkey = 12;
				break;
			case 12:
				decoded[off] = result;
				off = 14;
				str = "";
				currentkey = 13;
				break;
			case 13:
				decoded[off] = result;
				off = 15;
				str = "";
				currentkey = 14;
				break;
			default:
				decoded[off] = result;
				off = 1;
				str = "";
				currentkey = 0;
				break;
			}
		}
		strings = decoded;
	}

	/**
	 * Read only by fixed index, so each index must stay within the 16 slots that the static block
	 * fills.
	 */
	private static final String strings[];

}
