/*
 * Marker annotation for fields; it is kept at runtime so that reflection can find the fields it
 * tags.
 */
package com.melravik.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNode {

}
