/*
 * Annotation kept at run time and allowed on types and methods, so reflection can read the
 * segments it names.
 */
package com.didichuxing.foundation.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Path segments appended to the base URL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Path {
    // This member has no default, so every use must give a value.
    String value();
}
