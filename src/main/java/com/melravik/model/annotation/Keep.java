package com.melravik.model.annotation;

/*
 * 标记注解
 * */
public @interface Keep {

}
