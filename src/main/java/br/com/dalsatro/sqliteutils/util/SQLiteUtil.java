/*
 * Declares an empty class with no fields or methods.
 */
package br.com.dalsatro.sqliteutils.util;

public class SQLiteUtil {

}
