/*
 * Opens the "applicationdata" SQLite database at a fixed schema version, shared through one lazily
 * built instance from getHelper. Neither lifecycle callback touches the schema: onCreate does
 * nothing and onUpgrade only logs the version change.
 */
package br.com.dalsatro.sqliteutils.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GeneralHelper extends SQLiteOpenHelper {

	private static int DATABASE_VERSION = 6;

	private static final String DATABASE_NAME = "applicationdata";

	private static GeneralHelper instance;

	private boolean debug;
	
	public GeneralHelper(Context context, boolean debug) {
		// SQLiteOpenHelper compares this version with the one stored in the database file to
		// decide whether onCreate or onUpgrade runs on first open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.debug = debug;

	}
	
	/**
	 * Synchronized so concurrent first calls still build a single instance; the context and debug
	 * flag of the first call win, and later arguments are ignored.
	 */
	public synchronized static GeneralHelper getHelper(Context context, boolean debug) {
		 if (instance == null)
		     instance = new GeneralHelper(context, debug);
		 return instance;
		}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(GeneralHelper.class.getName(),
				"Atualizando banco de dados da versao " + oldVersion
						+ " para a versao " + newVersion
						+ ", destruindo todos os dados antigos");
	}

	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}

}
