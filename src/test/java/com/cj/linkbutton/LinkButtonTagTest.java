/*
 * Starts an embedded Tomcat on a free port serving src/test/webapp, fetches /page.jsp once before
 * any test runs, and pulls out the href of each anchor whose id is buttonlinktag plus digits. The
 * tests check that rendered HTML, covering styles, ids, href suffixes and escaping, through the
 * shared static page and hrefs. start must run first because those fields are only set there.
 */
package com.cj.linkbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renders src/test/webapp/page.jsp, which uses the tag through its TLD, in embedded Tomcat.
 */
public class LinkButtonTagTest {

	private static Tomcat tomcat;

	private static String page;

	private static List<String> hrefs;

	@BeforeClass
	public static void start() throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		// Port 0 lets the system choose a free port, which get later reads through getLocalPort.
		tomcat.setPort(0);
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
		((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
		tomcat.start();
		page = get("/page.jsp");
		hrefs = hrefs(page);
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static String get(String path) throws Exception {
		URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next returns the whole body
			// as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	private static List<String> hrefs(String html) {
		// Group 1 captures the href value, and matches come in page order, so index i belongs to
		// buttonlinktag i.
		Matcher m = Pattern.compile("<a id=\"buttonlinktag\\d+\" href=\"([^\"]*)\"").matcher(html);
		List<String> hrefs = new ArrayList<String>();
		while (m.find())
			hrefs.add(m.group(1));
		return hrefs;
	}

	@Test
	public void rendersButtonInJspPage() {
		assertTrue(page, page.contains("<style type=\"text/css\">\na#buttonlinktag0,a:link#buttonlinktag0 {"
				+ "float:left;background-color:#3366FF;padding:3px;width:125px;border-top:#FFFFFF 2px solid;"
				+ "border-right:#410000 2px solid;border-bottom:#410000 2px solid;border-left:#FFFFFF 2px solid;"));
		assertTrue(page, page.contains("a:hover#buttonlinktag0 {border-top: #410000 2px solid;"
				+ "border-right: #FFFFFF 2px solid;border-bottom: #FFFFFF 2px solid;border-left: #410000 2px solid;}"));
		assertTrue(page, page.contains("<a id=\"buttonlinktag0\" href=\"/a\" rel=\"nofollow\" target=\"_blank\""
				+ " title=\"T\" onclick=\"f()\">Go</a>"));
	}

	@Test
	public void givesEachButtonItsOwnId() {
		Matcher m = Pattern.compile("<a id=\"(\\w+)\"").matcher(page);
		// The loop expects exactly six anchors with ids 0 through 5 in order, and the last find
		// shows there is no seventh.
		for (int i = 0; i < 6; i++) {
			assertTrue(m.find());
			assertEquals("buttonlinktag" + i, m.group(1));
		}
		assertFalse(m.find());
	}

	@Test
	public void linksToEscapedRequestUriWithoutHref() throws Exception {
		// Index 4 is the button without an href, so its link repeats this request URI, including
		// the path parameter with a quote and an ampersand.
		String href = hrefs(get("/page.jsp;x='&")).get(4);
		// The quote must come out as &#39; and the ampersand as &amp;, followed by ? and 22
		// digits.
		assertTrue(href, href.matches("/page\\.jsp;x=&#39;&amp;\\?\\d{22}"));
	}

	@Test
	public void appendsUniqueIdExceptToJavascript() {
		assertTrue(hrefs.get(1), hrefs.get(1).matches("/b\\?\\d{22}"));
		// The URL already has a query, so the id is joined with & as a buttonlinktag parameter.
		assertTrue(hrefs.get(2), hrefs.get(2).matches("/c\\?x=1&buttonlinktag=\\d{22}"));
		assertEquals("JavaScript:go('x')", hrefs.get(3));
	}

	@Test
	public void givesEmptyTagAnEmptyLabel() {
		assertTrue(page, page.contains("<a id=\"buttonlinktag1\" href=\"" + hrefs.get(1) + "\"></a>"));
		assertFalse(page, page.contains("null"));
	}

	@Test
	public void rendersReusedHandlerAsNew() {
		assertTrue(hrefs.get(4), hrefs.get(4).matches("/page\\.jsp\\?\\d{22}"));
		assertTrue(hrefs.get(5), hrefs.get(5).matches("/page\\.jsp\\?\\d{22}"));
		assertTrue(page, page.contains("a#buttonlinktag5,a:link#buttonlinktag5 {"));
		assertFalse(page, page.contains("18px 18px"));
		// Each of the six buttons carries font:18px exactly once, and the text "18px 18px" would
		// mean a value was doubled.
		assertEquals(6, page.split("font:18px;").length - 1);
	}
}
