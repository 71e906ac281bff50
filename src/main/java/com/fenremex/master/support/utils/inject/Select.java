/*
 * Marks a field at runtime with a required selected string and an optional noSelected string that
 * defaults to empty.
 */
package com.fenremex.master.support.utils.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Select tag:
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
    String selected();
    String noSelected() default "";
}
