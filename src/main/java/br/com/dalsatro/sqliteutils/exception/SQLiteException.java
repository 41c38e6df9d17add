/*
 * Checked exception declaring no fields or constructors of its own.
 */
package br.com.dalsatro.sqliteutils.exception;

import java.io.Serializable;

public class SQLiteException extends Exception implements Serializable {

	private static final long serialVersionUID = 4462208672997269653L;

}
