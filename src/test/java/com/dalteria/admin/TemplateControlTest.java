/*
 * Each test gets a fresh temporary folder holding one results.xsl written from TEMPLATE, calls a
 * static TemplateControl method with that folder, and then checks the files on disk. Several cases
 * show how blank titles and the blank temporary prefix steer the methods. The upload test feeds a
 * hand-built multipart body through a dynamic proxy request. The last test counts the process's
 * open file descriptors to show that saveTemplate releases its input.
 */
package com.dalteria.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import com.dalteria.ads.adapter.DelegatingServletInputStream;
import com.sun.management.UnixOperatingSystemMXBean;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateControlTest {

	/**
	 * A plain rule, so each test starts with a new folder and a new template.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The smallest stylesheet with a title element whose text later checks look for after a
	 * rewrite.
	 */
	private static final String TEMPLATE = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><title>Old</title></xsl:stylesheet>";

	private String dir;
	private File template;

	@Before
	public void makeTemplate() throws Exception {
		dir = folder.newFolder("templates").getPath();
		template = new File(dir, "results.xsl");
		Files.write(template.toPath(), TEMPLATE.getBytes("UTF-8"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void createTmpTemplateEmptiesTheTemplateBecauseTheBlankTmpPrefixNamesTheTemplateItself() throws Exception {
		// With a blank prefix, the temporary name equals the template's name, so writing the
		// temporary copy truncates the template, and the folder still holds only one file.
		assertTrue(TemplateControl.createTmpTemplate(dir, "results.xsl"));
		assertEquals("", read(template));
		assertEquals(Arrays.asList("results.xsl"), Arrays.asList(new File(dir).list()));
	}

	@Test
	public void saveTemplateRewritesTheTemplateOnlyWhenTitleHeaderAndSubtitleAreBlank() throws Exception {
		// Non-blank values are refused, and the file stays byte for byte as written.
		assertFalse(TemplateControl.saveTemplate("results.xsl", "New", dir, "Header", "Sub"));
		assertEquals(TEMPLATE, read(template));

		assertTrue(TemplateControl.saveTemplate("results.xsl", "", dir, "", ""));
		// The rewrite passes through an XML serializer, so the file now opens with a declaration
		// but keeps the old title.
		assertTrue(read(template).startsWith("<?xml"));
		assertTrue(read(template).contains("<title>Old</title>"));
		// A template that does not exist answers false.
		assertFalse(TemplateControl.saveTemplate("none.xsl", "", dir, "", ""));
	}

	@Test
	public void saveTemplateAsCopiesTheTemplateItselfOnlyWhenTitleHeaderAndSubtitleAreBlank() throws Exception {
		// A refused copy leaves no target file behind.
		assertFalse(TemplateControl.saveTemplateAs("results.xsl", "refused.xsl", "New", dir, "Header", "Sub"));
		assertFalse(new File(dir, "refused.xsl").exists());

		assertTrue(TemplateControl.saveTemplateAs("results.xsl", "copy.xsl", "", dir, "", ""));
		assertTrue(read(new File(dir, "copy.xsl")).contains("<title>Old</title>"));
		assertEquals(TEMPLATE, read(template));
	}

	@Test
	public void namesOutsideTheTemplateFolderAreRefused() throws Exception {
		// The file would sit next to the templates folder, which "../outside.xsl" reaches from
		// dir.
		File outside = new File(folder.getRoot(), "outside.xsl");
		assertFalse(TemplateControl.createTmpTemplate(dir, "../outside.xsl"));
		assertFalse(TemplateControl.saveTemplate("../outside.xsl", "", dir, "", ""));
		assertFalse(TemplateControl.saveTemplateAs("results.xsl", "../outside.xsl", "", dir, "", ""));
		assertFalse(outside.exists());
	}

	@Test
	public void deleteTemplateDeletesTheFileAndAnswersFalseWhenItIsMissing() {
		// deleteTemplate takes the full path; a second delete of the same path finds nothing and
		// answers false.
		assertTrue(TemplateControl.deleteTemplate(template.getPath()));
		assertFalse(template.exists());
		assertFalse(TemplateControl.deleteTemplate(template.getPath()));
	}

	@Test
	public void listsNoTemplatesBecauseTheBlankTmpPrefixMarksEveryNameTemporaryButListsAllImagesSorted() {
		HashSet<String> templates = new HashSet<String>(Arrays.asList("/templates/b.xsl", "/templates/a.xsl"));
		assertTrue(TemplateControl.getTemplatesNamesList(templates).isEmpty());
		HashSet<String> images = new HashSet<String>(Arrays.asList("/images/logo2.png", "/images/b.gif", "/images/a.gif"));
		// Images come back in string order: "a.gif" < "b.gif" < "logo2.png".
		assertEquals(Arrays.asList("/images/a.gif", "/images/b.gif", "/images/logo2.png"), TemplateControl.getLogoImagesList(images));
	}

	@Test
	public void uploadFileWritesTheUploadedFileIntoTheFolder() throws Exception {
		// A single part named file, with filename up.xsl, between the boundary XyZ and the closing
		// --XyZ-- marker.
		final byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.xsl\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n" + TEMPLATE + "\r\n--XyZ--\r\n").getBytes("UTF-8");
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		// The proxy answers only the four calls the upload reads; any other method returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getContentType":
						return "multipart/form-data; boundary=XyZ";
					case "getContentLength":
						return body.length;
					case "getMethod":
						return "POST";
					case "getInputStream":
						return new DelegatingServletInputStream(in);
					default:
						return null;
					}
				});
		assertTrue(TemplateControl.uploadFile(dir, request));
		// The stored bytes equal TEMPLATE exactly, so the CRLF before the closing boundary is not
		// written.
		assertEquals(TEMPLATE, new String(Files.readAllBytes(new File(dir, "up.xsl").toPath()), "UTF-8"));
	}

	@Test
	public void saveTemplateClosesTheTemplateItReads() throws Exception {
		// The cast works only on JVMs whose bean is the Unix variant; elsewhere it throws
		// ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) {
			TemplateControl.saveTemplate("results.xsl", "New", dir, "Header", "Sub");
		}
		// Twenty calls that each left the template open would add about 20 descriptors; the margin
		// of 10 allows for unrelated ones.
		assertTrue(os.getOpenFileDescriptorCount() < open + 10);
	}
}
