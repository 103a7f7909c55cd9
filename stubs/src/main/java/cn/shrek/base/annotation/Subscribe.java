/*
 * Stand-in for the cn.shrek.base Subscribe annotation: a no-argument method that ZWEventBus calls
 * when an event with this tag is posted.
 */
package cn.shrek.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    String tag();
}
