/*
 * Method annotation kept at run time that names the ResponseAdapter class used for the response
 * body.
 */
package com.didichuxing.foundation.rpc.annotation;

import com.didichuxing.foundation.converter.ResponseAdapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Decoder of the response body.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResponseAdapterClass {
    /**
     * This names a class, not an instance, and has no default, so each annotated method must name
     * one.
     */
    Class<? extends ResponseAdapter> value();
}
