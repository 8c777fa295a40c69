/*
 * Runtime-retained type annotation naming a single class, which reflection can read from the
 * annotated type.
 */
package com.zalmeto.crm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImplementedBy {
    Class<?> value();
}
