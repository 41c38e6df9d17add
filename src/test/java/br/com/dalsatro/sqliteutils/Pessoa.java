/*
 * Plain bean for the library's tests with eight fields and bare accessors. Of these entities it
 * carries the most kinds of annotation, including a class-level one from the androidcrudutils
 * library.
 */
package br.com.dalsatro.sqliteutils;

import br.com.dalsatro.sqliteutils.annotation.*;
import br.com.dalsatro.androidcrudutils.annotation.PropertieSQL;

/** An entity for the library's tests. */
@PropertieSQL(nome = "sql")
public class Pessoa {
    @SQLiteId private Long id;
    @SQLitePK private Long codigo;
    /**
     * This is the only field in these entities given an explicit column name, and that name
     * differs from the field name nome.
     */
    @SQLiteColumn(name = "nome_pessoa") private String nome;
    private java.util.Date nascimento;
    private Boolean ativo;
    private Integer idade;
    @SQLiteOneToOne private Endereco endereco;
    /**
     * mappedBy names Tag's pessoa field, a Long like this class's id. If that field is renamed,
     * this string must change with it.
     */
    @SQLiteIndexColumn(mappedBy = "pessoa") private java.util.List<Tag> tags;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCodigo() { return codigo; }
    public void setCodigo(Long codigo) { this.codigo = codigo; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public java.util.Date getNascimento() { return nascimento; }
    public void setNascimento(java.util.Date nascimento) { this.nascimento = nascimento; }
    public Boolean getAtivo() { return ativo; }
    public void setAtivo(Boolean ativo) { this.ativo = ativo; }
    public Integer getIdade() { return idade; }
    public void setIdade(Integer idade) { this.idade = idade; }
    public Endereco getEndereco() { return endereco; }
    public void setEndereco(Endereco endereco) { this.endereco = endereco; }
    public java.util.List<Tag> getTags() { return tags; }
    public void setTags(java.util.List<Tag> tags) { this.tags = tags; }
}
