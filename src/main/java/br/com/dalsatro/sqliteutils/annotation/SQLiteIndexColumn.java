package br.com.dalsatro.sqliteutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacao que identifica uma coluna de uma tabela de junçao.
 * 
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLiteIndexColumn {

	/**
	 * No default, so every use must give mappedBy explicitly or compilation fails.
	 */
	String mappedBy();
}
