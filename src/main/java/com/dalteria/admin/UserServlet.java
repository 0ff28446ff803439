/*
 * Handles admin account requests: GET and POST share doGetOrPost, which sets the character
 * encoding and dispatches on the action parameter. One action checks the old password and, if it
 * matches, stores a new one, leaving a numeric status in the session. Another signs the license
 * through ConfigFile and redirects. A missing or empty action only copies the license-signed state
 * into the session. Errors are printed and swallowed, and text constants come from a table built
 * at class load.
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

/**
 * Handles the admin user tasks such as changing the password, accepting the
 * license etc.
 */
public class UserServlet extends HttpServlet {

	/**
	 * Nothing to set up; the servlet keeps no per-instance state.
	 */
	@Override
	public void init() throws ServletException {

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			try {
				request.setCharacterEncoding(strings[3]);
				response.setCharacterEncoding(strings[3]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String action = request.getParameter(strings[5]);
			if (action == null) {
				action = "";
			}

			if (action.equals(strings[2])) {
				changePassword(request);
			}
			if (action.equals(strings[6])) {
				acceptLicense(request);
				// Sent only after signing succeeds; if acceptLicense throws, the redirect is
				// skipped and the exception is only printed.
				response.sendRedirect(strings[4]);
				
			}
			// A missing action also lands here, since null was turned into an empty string above.
			if (action.equals("")){
				HttpSession session = request.getSession(true);
				String licenseSigned =ConfigFile.isLicenseSigned();
				session.setAttribute(strings[1], licenseSigned);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Reads the action again and returns early unless it is the password-change action, so nothing
	 * changes without it.
	 */
	private void changePassword(HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession(true);
		CollectionManager cm = CollectionManager.getInstance();
		String action=request.getParameter(strings[5]);
		if (action == null) {
			action = "";
		}
		//get the old password from request
		String oldPass;
		if (action.equals(strings[2])) {
			oldPass = request.getParameter(strings[10]);
		} else {
			return;
		}
		if (oldPass == null) {
			oldPass = "";
		}

		String newPass = request.getParameter(strings[7]);
		if (newPass == null) {
			newPass = "";
		}
		String conPass = request.getParameter(strings[8]);
		if (conPass == null) {
			conPass = "";
		}
		// Only the old password is trimmed; the new and confirmation values are compared as given,
		// so a trailing space makes them differ.
		oldPass=oldPass.trim();
		/*check password status */
		boolean passMatch=Helper.comparePassword(Helper.encrypt(oldPass), ConfigFile.getPassword());
		// Checks run in order: 100 means the old password failed, 101 that the new entries differ,
		// and 102 that the new password was stored. A wrong old password therefore reports 100
		// even if the new entries also differ, and two missing new fields both become empty and
		// count as equal.
		int passStatus=0;
		if (!passMatch) {
			passStatus=100;
		} else  if (!newPass.equals(conPass)) {
			passStatus=101;
		} else {
			passStatus=102;
			ConfigFile.setPassword(Helper.decode(Helper.encrypt(newPass)));
		}
		// Stored as text, e.g. status 101 becomes "101".
		session.setAttribute(strings[9],passStatus+"");

	}
	private void acceptLicense(HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession(true);
		ConfigFile.signLicense();
		// Sets the session flag directly, so the next page sees the new state without reading
		// ConfigFile again.
		session.setAttribute(strings[1],strings[0]);

	}

	private static final String[] strings;
	static {
		// Eleven constants built the same way with a different key, e.g. position 6 gives 6 % 5 =
		// 1 and key 102.
		final String[] strs = new String[11];
		for (int strsIdx = 0; strsIdx < strs.length; strsIdx++) {
			// each entry is XOR-decoded with a five-character repeating key
			final char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final char c = chars[i];
				chars[i] = (char)(c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 116 : 72) : 59) : 102) : 86));
			}
			strs[strsIdx] = new String(chars).intern();
		}
		strings = strs;
	}
}
