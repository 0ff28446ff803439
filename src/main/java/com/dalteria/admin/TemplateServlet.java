/*
 * Serves the admin page for result templates: GET and POST both go to doGetOrPost, which sets the
 * request and response character encoding and reads an action parameter. When the action matches a
 * set table entry, it saves result-display settings and then a new default template through the
 * CollectionManager singleton. Every request then lists the template directory with
 * TemplateFileFilter and puts that list and the current default template into the session. The
 * directory path is resolved in init, which must run before any request.
 */
package com.dalteria.admin;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for managing templates.
 */
public class TemplateServlet extends HttpServlet {

	/**
	 * Empty until init swaps in the filesystem path; doGetOrPost lists this directory on every
	 * request.
	 */
	private String templateDir = "";

	@Override
	public void init() throws ServletException {

		templateDir = getServletContext().getRealPath(strings[0]);

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doGetOrPost(request, response);
	}

	/**
	 * Any exception, including one from saving, is printed and swallowed, so the session
	 * attributes below are then left unchanged.
	 */
	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		try {
			try {
				request.setCharacterEncoding(strings[10]);
				response.setCharacterEncoding(strings[10]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CollectionManager cm = CollectionManager.getInstance();

			HttpSession session = request.getSession(true);

			String action = request.getParameter(strings[9]);
			if (action == null) {
				action = "";
			}
			// Settings are saved before the template, so an exception while saving settings also
			// skips the template save.
			if (action.equals(strings[13])) {
				saveResultSettings(request);
				saveTemplate(request);
			}

			// File.list returns null when the path is not a readable directory, and that null is
			// what the session then receives.
			String[] files = new File(templateDir).list(new TemplateFileFilter());

			String defaultTemplate = cm.getDefaultTemplate();

			// Read after any save, so the session shows the default just chosen.
			session.setAttribute(strings[11], defaultTemplate);
			session.setAttribute(strings[12], files);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Title, results and col get no default, and Properties rejects null values, so these three
	 * parameters must be present or setProperty throws. A missing summary becomes empty, while
	 * showCached and highlight fall back to the same table entry.
	 */
	private void saveResultSettings(HttpServletRequest request) {
		CollectionManager cm = CollectionManager.getInstance();
		request.getParameter(strings[5]);
		String summary = request.getParameter(strings[8]);
		if (summary == null) {
			summary = "";
		}
		String title = request.getParameter(strings[3]);
		String results = request.getParameter(strings[4]);
		String col = request.getParameter(strings[7]);
		String showCached = request.getParameter(strings[6]);
		if (showCached == null) {
			showCached = strings[2];
		}
		String highlight = request.getParameter(strings[1]);
		if (highlight == null) {
			highlight = strings[2];
		}

		Properties p = new Properties();
		p.setProperty(strings[8], summary);
		p.setProperty(strings[3], title);
		p.setProperty(strings[4], results);
		p.setProperty(strings[7], col);
		p.setProperty(strings[6], showCached);
		p.setProperty(strings[1], highlight);
		cm.updateResultSettings(p);

	}

	/**
	 * A missing or empty name returns without changes; otherwise ConfigFile is updated first and
	 * then CollectionManager, so both hold the same default.
	 */
	private void saveTemplate(HttpServletRequest request) {
		CollectionManager cm = CollectionManager.getInstance();
		/*get default template name */
		String def = request.getParameter(strings[14]);
		if (def == null) {
			def = "";
		}

		if (def.equals("")) {
			return;
		}
		ConfigFile.setTemplate(def);
		cm.setDefaultTemplate(def);

	}

	private static final String[] strings;
	static {
		// Fifteen constants built once at class load; the key for each character comes from its
		// position mod 5, e.g. position 7 gives 7 % 5 = 2 and key 25.
		final String[] strs = new String[15];
		for (int strsIdx = 0; strsIdx < strs.length; strsIdx++) {
			// each entry is XOR-decoded with a five-character repeating key
			final char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				final char c = chars[i];
				chars[i] = (char)(c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 127 : 114) : 25) : 52) : 79));
			}
			// Interning makes equal entries share one instance.
			strs[strsIdx] = new String(chars).intern();
		}
		strings = strs;
	}
}
