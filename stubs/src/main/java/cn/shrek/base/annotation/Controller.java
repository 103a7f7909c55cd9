/*
 * Stand-in for the cn.shrek.base Controller annotation: on an activity or adapter it names the layout
 * (layoutId) and the pattern (idFormat, "?" = field name) used to find view ids for injected fields.
 */
package cn.shrek.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Controller {
    String idFormat() default "?";

    int layoutId() default 0;
}
