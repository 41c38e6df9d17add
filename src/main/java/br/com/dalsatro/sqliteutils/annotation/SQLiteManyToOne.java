/*
 * Runtime annotation for fields only, carrying an optional referencedColumn string that is empty
 * when omitted.
 */
package br.com.dalsatro.sqliteutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacao para mapear relacoes N:1.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLiteManyToOne {

	String referencedColumn() default "";
	
}
