/*
 * Provides an application-scoped CDI bean whose getName returns its runtime class's simple name.
 */
package com.acme.test.glassfish;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class MyBean {

    public String getName() {
        return getClass().getSimpleName();
    }
}
