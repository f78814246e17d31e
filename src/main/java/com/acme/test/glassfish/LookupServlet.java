/*
 * Servlet that, on a GET to any path, looks up the CDI BeanManager through JNDI, resolves a MyBean
 * reference through it and writes each step as an HTML line. Any exception from lookup, cast or
 * resolution is caught and its message written instead, and the writer is closed whether or not it
 * succeeds.
 */
package com.acme.test.glassfish;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "lookup", urlPatterns = { "/*" })
public class LookupServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		
		final String beanManagerJndiName = "java:comp/BeanManager";
		resp.setContentType("text/html");
		final PrintWriter writer = resp.getWriter();
		
		try {
			writer.write("Trying to lookup: " + beanManagerJndiName + "<br/>");
			
			final InitialContext initialContext = new InitialContext();
			final Object lookUp = initialContext.lookup(beanManagerJndiName);
			
			writer.write("Found: " + lookUp + "<br/>");
			
			// A lookup result that is not a BeanManager throws ClassCastException here, which the
			// catch block reports.
			final BeanManager beanManager = (BeanManager) lookUp;
			
			
			writer.write("Trying find bean: " + MyBean.class + "<br/>");
			final MyBean instanceByType = getInstanceByType(beanManager, MyBean.class, new Annotation[] {});
			
			writer.write("sucess: " + instanceByType.getName() + "<br/>");
			
		} catch (final Exception e) {
			writer.write("Exception: " + e.getMessage() + "<br/>");
		} finally {
			writer.close();
		}

	}
	
	private <T> T getInstanceByType(BeanManager bm, Class<T> type, Annotation... bindings) {
	    // Takes the first matching bean; with no match, next() throws NoSuchElementException,
	    // which doGet reports.
	    Bean<?> bean = bm.getBeans(type, bindings).iterator().next();
	    CreationalContext<?> ctx = bm.createCreationalContext(bean);
	    // getReference returns Object, so the result is cast to the requested type.
	    return (T) bm.getReference(bean, type, ctx);
	}

}
