/*
 * Method annotation kept at run time that names the Converter class used for the request body,
 * read by reflection.
 */
package com.didichuxing.foundation.rpc.annotation;

import com.didichuxing.foundation.converter.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Encoder of the request body.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestConverterClass {
    /**
     * This names a class, not an instance, and has no default, so each annotated method must name
     * one.
     */
    Class<? extends Converter> value();
}
