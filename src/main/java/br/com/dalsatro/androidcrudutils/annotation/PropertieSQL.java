/*
 * Marks a class at runtime; GeneralBusinessLite reads nome as the asset properties file name,
 * without the .properties suffix.
 */
package br.com.dalsatro.androidcrudutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertieSQL {

    String nome() default "";
}
