package br.com.dalsatro.sqliteutils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotacao que identifica uma pk de uma tabela de junçao.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLiteIndexPK {

	/**
	 * Required: there is no default, so each use must give an int length.
	 */
	int length();
}
