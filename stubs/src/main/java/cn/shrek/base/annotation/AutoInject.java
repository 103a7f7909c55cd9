/*
 * Stand-in for the cn.shrek.base AutoInject annotation: marks a field the Injector fills (a view by id,
 * a fragment, the application or a shared instance); clickSelector names the target's click listener field.
 */
package cn.shrek.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoInject {
    String idFormat() default "";

    String clickSelector() default "";
}
