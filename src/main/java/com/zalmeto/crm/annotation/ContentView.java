/*
 * Runtime-retained type annotation carrying one required int value, which reflection can read from
 * the annotated class.
 */
package com.zalmeto.crm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    public int value();
}
