/*
 * Checks a lookup servlet twice: deployed in an embedded GlassFish server and fetched over HTTP,
 * then called directly outside any container. The second test derives its expected error text from
 * a lookup of its own.
 */
package com.acme.test.glassfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Scanner;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.embeddable.GlassFish;
import org.glassfish.embeddable.GlassFishProperties;
import org.glassfish.embeddable.GlassFishRuntime;
import org.glassfish.embeddable.archive.ScatteredArchive;
import org.junit.Test;

public class LookupServletTest {

	@Test
	public void findsMyBeanThroughTheBeanManagerInGlassFish() throws Exception {
		final GlassFishProperties properties = new GlassFishProperties();
		properties.setPort("http-listener", 8283);
		// Port 8283 must match the URL fetched below.
		final GlassFish glassfish = GlassFishRuntime.bootstrap().newGlassFish(properties);
		try {
			glassfish.start();
			final ScatteredArchive archive = new ScatteredArchive("lookup", ScatteredArchive.Type.WAR);
			// The compiled classes become the WAR's contents, so the build must run first.
			archive.addClassPath(new File("target/classes"));
			glassfish.getDeployer().deploy(archive.toURI(), "--contextroot=lookup");

			// The \A delimiter matches only at input start, so next() returns the whole body as
			// one token.
			final String page = new Scanner(new URL("http://localhost:8283/lookup/a/b?c=1").openStream(), "UTF-8").useDelimiter("\\A").next();

			assertTrue(page, page.contains("Found: Weld BeanManager"));
			assertTrue(page, page.contains("sucess: MyBean<br/>"));
		} finally {
			// Disposing in finally stops the server even when an assertion fails.
			glassfish.dispose();
		}
	}

	@Test
	public void writesTheExceptionWhenTheLookupFailsOutsideAContainer() throws Exception {
		// Repeating the servlet's lookup yields the exact NamingException message it should print.
		String message = null;
		try {
			new InitialContext().lookup("java:comp/BeanManager");
		} catch (final NamingException e) {
			message = e.getMessage();
		}
		final StringWriter out = new StringWriter();
		final PrintWriter writer = new PrintWriter(out);
		// Only getWriter is answered; every other response method returns null.
		final HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? writer : null);

		// The request is null, so this relies on doGet not using it.
		new LookupServlet().doGet(null, resp);

		assertEquals("Trying to lookup: java:comp/BeanManager<br/>Exception: " + message + "<br/>", out.toString());
	}
}
