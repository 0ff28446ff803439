/*
 * Tests LicenseManager.getInstance, fed through the static License.instream field and the static
 * LicenseNotFoundException.bypassed switch. Every refusal must be a LicenseNotFoundException with
 * an empty message. When bypassed, getInstance answers null and leaves the stream unread.
 */
package com.normenix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

public class LicenseManagerImplTest {

	@After
	public void noLicense() {
		// Both fields are static, so they are reset after each test to keep one test's licence or
		// bypass from leaking into the next.
		License.instream = null;
		LicenseNotFoundException.bypassed = false;
	}

	private static InputStream stream(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	private static void assertRefused() {
		try {
			LicenseManager.getInstance();
			fail();
		} catch (LicenseNotFoundException expected) {
			assertEquals("", expected.getMessage());
		}
	}

	@Test
	public void aLicenceIsRefusedBecauseTheReadersBlankXPathCannotBeEvaluated() throws Exception {
		License.instream = stream("<license version=\"1\"><certificate user=\"test\" product=\"search\">ABCD</certificate>"
				+ "<expire description=\"trial\" developers=\"1\">2099-12-31</expire><signature>00FF</signature></license>");
		assertRefused();
	}

	@Test
	public void noLicenceStreamAndAnUnreadableLicenceAreRefused() throws Exception {
		assertRefused();
		License.instream = stream("<license><certificate>");
		assertRefused();
	}

	@Test
	public void aBypassedManagerAnswersNoInstanceWithoutReadingTheLicence() throws Exception {
		LicenseNotFoundException.bypassed = true;
		License.instream = stream("<license/>");
		assertNull(LicenseManager.getInstance());
		// The first byte is still '<', which proves getInstance read nothing from the stream.
		assertEquals('<', License.instream.read());
	}
}
