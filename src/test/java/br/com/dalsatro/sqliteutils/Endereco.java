/*
 * Test entity with a generated id marked SQLiteId and a key code marked SQLitePK.
 * EntityManagerLiteTest attaches it to a Pessoa and reads its rua back after insert.
 */
package br.com.dalsatro.sqliteutils;

import br.com.dalsatro.sqliteutils.annotation.*;

/** An entity for the library's tests. */
public class Endereco {
    @SQLiteId private Long id;
    @SQLitePK private Long codigo;
    private String rua;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCodigo() { return codigo; }
    public void setCodigo(Long codigo) { this.codigo = codigo; }
    public String getRua() { return rua; }
    public void setRua(String rua) { this.rua = rua; }
}
