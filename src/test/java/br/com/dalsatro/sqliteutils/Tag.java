/*
 * Plain bean for the library's tests: an id, a word and a Long that Pessoa's tags list names
 * through mappedBy, each with a bare getter and setter.
 */
package br.com.dalsatro.sqliteutils;

import br.com.dalsatro.sqliteutils.annotation.*;

/** An entity for the library's tests. */
public class Tag {
    @SQLiteId private Long id;
    @SQLiteIndexPK(length = 3) private String palavra;
    @SQLiteManyToOne private Long pessoa;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getPalavra() { return palavra; }
    public void setPalavra(String palavra) { this.palavra = palavra; }
    public Long getPessoa() { return pessoa; }
    public void setPessoa(Long pessoa) { this.pessoa = pessoa; }
}
