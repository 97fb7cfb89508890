/*
 * Field annotation that describes how a model field is shown and edited: sort key, label, input
 * type, editor and its parameters, and a tree-node flag.
 */
package com.melravik.model.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection read these settings from the annotated fields.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FieldModelConfig {
	
	public String sort() default "z";
	
	public String name() default "";
	
	public String inputType() default "string";
	
	public String editor() default "text";
	
	public String editorParams() default "";
	
	public boolean isTreeNode() default false;

}
