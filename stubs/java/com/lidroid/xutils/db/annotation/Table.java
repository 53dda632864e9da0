/*
 * Stand-in for xUtils 2's database annotation Table (com.lidroid.xutils), which no package registry
 * serves. Read by the stand-in DbUtils when it maps entity classes to SQLite tables.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
