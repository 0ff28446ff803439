/*
 * Starts the whole web application once per class in embedded Jetty, from a temporary copy of
 * src/main/webapp. Each test then sends single HTTP requests to servlet paths and checks the
 * status, body, Location header and Set-Cookie header. startWebApplication must finish before any
 * test runs: it copies the folder, closes the shared CollectionManager so start-up builds it
 * again, starts Jetty on a free port and records the base URL that request prefixes to every path.
 * The two assert helpers capture the two outcomes most servlets give: an empty 200, or a 500
 * naming IllegalCharsetNameException.
 */
package com.dalteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web application as web.xml joins it, in Jetty, from a copy of src/main/webapp. The servlets' string tables
 * are blank: most stop at their blank character encoding, the others where a blank name or path takes them.
 */
public class WebApplicationTest {

	/**
	 * A class rule keeps the folder alive for every test and removes it after stopWebApplication.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File webapp;
	private static Server server;
	private static String url;

	@BeforeClass
	public static void startWebApplication() throws Exception {
		webapp = folder.newFolder("webapp");
		// Working on a copy keeps the logs folder and index files the application writes out of
		// src.
		FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
		// the start-up servlet makes the node anew under the copy's base folder
		CollectionManager.getInstance().close();
		// Port 0 lets the operating system choose a free port, which is read back once the server
		// has started.
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext context = new WebAppContext(webapp.getPath(), "/");
		// Loading classes from the test's class path first gives the servlets and this test the
		// same static CollectionManager, which the start-up test depends on.
		context.setParentLoaderPriority(true);
		// A servlet that fails on start-up then makes server.start throw, so the whole class fails
		// instead of testing a half-started application.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopWebApplication() throws Exception {
		server.stop();
	}

	/**
	 * One response: status code, Location and Set-Cookie headers (null when absent) and body text.
	 */
	private static class Answer {
		int status;
		String location;
		String session;
		String body;
	}

	// One request, redirects not followed; form is sent as a POST body when given
	private static Answer request(String method, String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		// A redirect stays visible as its own status and Location instead of being followed.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		Answer answer = new Answer();
		answer.status = connection.getResponseCode();
		answer.location = connection.getHeaderField("Location");
		answer.session = connection.getHeaderField("Set-Cookie");
		// For statuses of 400 and above HttpURLConnection.getInputStream throws, so the error
		// stream is read; that stream is null when there is no body, which gives "".
		InputStream in = answer.status < 400 ? connection.getInputStream() : connection.getErrorStream();
		answer.body = in == null ? "" : IOUtils.toString(in, "UTF-8");
		return answer;
	}

	/**
	 * What a servlet that writes nothing produces: 200, no body, no redirect and no session
	 * cookie.
	 */
	private static void assertEmpty200WithoutSession(Answer answer) {
		assertEquals(200, answer.status);
		assertEquals("", answer.body);
		assertNull(answer.location);
		assertNull(answer.session);
	}

	/**
	 * Jetty's error page names the exception class in the body.
	 */
	private static void assertBlankCharset500(Answer answer) {
		assertEquals(500, answer.status);
		assertTrue(answer.body, answer.body.contains("java.nio.charset.IllegalCharsetNameException"));
		assertNull(answer.session);
	}

	@Test
	public void startUpServletTakesTheCopysWebInfAsBaseMakesItsLogFolderAndCreatesTheBlankNamedAlertIndex() throws Exception {
		// Canonical paths are compared so that symbolic links in the temporary folder's path don't
		// fail the check.
		assertEquals(new File(webapp, "WEB-INF").getCanonicalFile(), new File(CollectionManager.getRealBasePath()).getCanonicalFile());
		assertTrue(new File(webapp, "WEB-INF/logs").isDirectory());
		assertTrue(CollectionManager.getInstance().getNode().client().admin().cluster().prepareState().execute().actionGet()
				.getState().metaData().hasIndex(""));
	}

	@Test
	public void loginServletStopsAtTheBlankCharsetWithAnEmpty200NoRedirectAndNoSession() throws Exception {
		// "=admin" sends one form field whose name is empty.
		assertEmpty200WithoutSession(request("POST", "/LoginServlet", "=admin"));
	}

	@Test
	public void userServletStopsAtTheBlankCharsetBeforeKeepingTheLicenceFlagInASession() throws Exception {
		assertEmpty200WithoutSession(request("GET", "/UserServlet", null));
	}

	@Test
	public void licenseServletAnswers500ForTheBlankCharsetBeforeMakingASession() throws Exception {
		assertBlankCharset500(request("GET", "/LicenseServlet", null));
	}

	@Test
	public void templateServletStopsAtTheBlankCharsetBeforeListingTheTemplatesInASession() throws Exception {
		assertEmpty200WithoutSession(request("GET", "/TemplateServlet", null));
	}

	@Test
	public void indexerServletStopsAtTheBlankCharsetWithoutRedirect() throws Exception {
		assertEmpty200WithoutSession(request("POST", "/IndexerServlet", "=1"));
	}

	@Test
	public void adServletBehindTheFilterAnswers500ForTheBlankCharset() throws Exception {
		// "?=1" is a query parameter with an empty name.
		assertBlankCharset500(request("GET", "/AdServlet?=1", null));
	}

	@Test
	public void clientServletClickThroughAndAdListBothAnswer500ForTheBlankCharset() throws Exception {
		assertBlankCharset500(request("GET", "/ClientServlet?=1", null));
		assertBlankCharset500(request("POST", "/ClientServlet", "uid=1"));
	}

	@Test
	public void percolatorServletMatchesNoActionAgainstItsBlankActionNamesAndAnswersAnEmpty200() throws Exception {
		assertEmpty200WithoutSession(request("GET", "/Percolator?=1", null));
	}

	@Test
	public void fileServletAnswers500ForTheBlankCharset() throws Exception {
		assertBlankCharset500(request("GET", "/FileServlet?=1", null));
	}

	@Test
	public void categoryServletStopsAtTheBlankCharsetWithAnEmpty200() throws Exception {
		assertEmpty200WithoutSession(request("GET", "/CategoryServlet", null));
	}

	@Test
	public void highlighterServletWithoutLocationForwardsToTheBlankErrorPathWhichListsTheWebappRoot() throws Exception {
		// The blank forward path reaches the root, and Jetty's default servlet lists that folder,
		// including default.xsl from the copy.
		Answer answer = request("GET", "/HighlighterServlet", null);
		assertEquals(200, answer.status);
		assertTrue(answer.body, answer.body.contains("Directory: /"));
		assertTrue(answer.body, answer.body.contains("default.xsl"));
	}

	@Test
	public void dbViewerWithANumericIdReachesTheCollectionLookupWhoseBlankXPathAnswers500() throws Exception {
		Answer answer = request("GET", "/DBViewer?=1", null);
		assertEquals(500, answer.status);
		assertTrue(answer.body, answer.body.contains("org.dom4j.InvalidXPathException"));
	}

	@Test
	public void dbViewerAnswersAnEmpty200WithoutIdOrWithANonNumericId() throws Exception {
		assertEmpty200WithoutSession(request("GET", "/DBViewer", null));
		// Without an id, or with a non-numeric one, no lookup happens.
		assertEmpty200WithoutSession(request("GET", "/DBViewer?=abc", null));
	}
}
