/*
 * Handles admin login for both GET and POST. Each request sets the request and response encoding,
 * checks the submitted user name and password, stores the outcome as a session attribute, then
 * redirects. The password is trimmed and passed through Helper.encrypt before it is compared with
 * the value from ConfigFile. On success the old session is dropped and a new one gets the success
 * value; otherwise the current session gets the failure value.
 */
package com.dalteria.admin;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.util.Helper;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {

	private static final String[] STRINGS = new String[9];

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	/**
	 * Decodes an entry of the string table with a repeating XOR key.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		// Each character is XORed with one of five keys picked by its index modulo 5, so the key
		// repeats every five characters.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 77;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void init() throws ServletException {
	}

	
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request,
			HttpServletResponse response) {
		try {			
			try {
				request.setCharacterEncoding(STRINGS[8]);
				response.setCharacterEncoding(STRINGS[8]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			authenticate(request);
			// The redirect happens whether or not the login matched; only the session attribute
			// records the result.
			response.sendRedirect(STRINGS[7]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void authenticate(HttpServletRequest request) throws Exception {

		HttpSession session = request.getSession(true);
		CollectionManager.getInstance();
		request.getParameter(STRINGS[3]);

		String username = request.getParameter(STRINGS[5]);
		// A missing parameter becomes an empty string, so the later equals and trim calls never
		// get null.
		username = username==null?"":username;
		String password = request.getParameter(STRINGS[1]);
		password = password == null ? "" : password;
		password = password.trim();
		password = Helper.encrypt(password);

		boolean pwdmatch = Helper.comparePassword(password, ConfigFile.getPassword());

		boolean matched = username.equals(STRINGS[4]);
		if (matched && pwdmatch) {
			// a new session on login, so that an id given out before it is of no use
			session.invalidate();
			session = request.getSession(true);
			session.setAttribute(STRINGS[0], STRINGS[2]);
		} else {
			session.setAttribute(STRINGS[0], STRINGS[6]);
		}

	}
}
