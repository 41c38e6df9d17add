package br.com.dalsatro.sqliteutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacao que identifica o nome real da coluna da tabela associada.
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLiteJoinColumn {

	// Optional, reading back as an empty string when not given; retained for reflection at
	// runtime.
	String name() default "";
	
}
