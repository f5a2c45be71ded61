/*
 * Abstract base for repositories: subclasses share one Spring-injected jOOQ DSLContext.
 */
package com.jz.jar.oa.repository;

import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class OABaseRepository {

    @Autowired
    protected DSLContext oaCtx;
}
