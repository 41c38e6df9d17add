/*
 * Keeps a minimal local user record (id and name) in the SQLite table "usuario" through
 * DatabaseHelper. Each method opens its own database from a new helper and closes it before
 * returning, so no connection is kept between calls.
 */
package com.cylatix.usuario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatix.dao.DatabaseHelper;

//classe de operacao concreta de gerenciamento de usuario
public class UsuarioDAO {
    private Context context;

    public UsuarioDAO(Context context) {
        this.context = context;
    }

    //busca o primeiro usuario, apenas com o id
    public Usuario select() throws Exception {
        // Reads only id_usuario, so the returned Usuario has just its id set. Only the first row
        // the query yields is used, and the result is null when the table is empty.
        SQLiteDatabase sqlLite = new DatabaseHelper(context).getReadableDatabase();
        String colunas[] = {"id_usuario"};

        Usuario usuario = null;

        Cursor cursor = sqlLite.query("usuario", colunas, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            usuario = new Usuario();
            usuario.setId(cursor.getString(cursor.getColumnIndex("id_usuario")));
        }

        if (cursor != null) cursor.close();
        sqlLite.close();

        return usuario;
    }

    //cria um usuario
    public long insert(Usuario usuario) throws Exception {
        SQLiteDatabase sqlLite = new DatabaseHelper(context).getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("id_usuario", usuario.getId());
        content.put("nome", usuario.getNome());

        try {
            // Returns the new row id, or -1 if SQLite reports an insert error; the finally block
            // closes the database in either case.
            return sqlLite.insert("usuario", null, content);
        } finally {
            sqlLite.close();
        }
    }

    //deleta o usuario
    public int delete(String id) {
        SQLiteDatabase sqlLite = new DatabaseHelper(context).getWritableDatabase();

        String where = "id_usuario = ? ";
        String[] argumentos = new String[]{id};

        try {
            // Returns the number of rows whose id_usuario equals id. The id is bound as a query
            // argument, not concatenated into the where clause.
            return sqlLite.delete("usuario", where, argumentos);
        } finally {
            sqlLite.close();
        }
    }

}
