/*
 * Runtime-retained field annotation whose int value defaults to -1. setOnclickListenerToThis is an
 * implicit constant that is always true, not an element that users can set.
 */
package com.zalmeto.crm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value() default -1;

    boolean setOnclickListenerToThis = true;
}
