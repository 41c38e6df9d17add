/*
 * Plain bean for the library's tests: five boxed fields, each with a bare getter and setter. Four
 * of the fields carry the library's annotations.
 */
package br.com.dalsatro.sqliteutils;

import br.com.dalsatro.sqliteutils.annotation.*;

/** An entity for the library's tests. */
public class Item {
    @SQLiteId private Long id;
    @SQLitePK private Long codigo;
    private String produto;
    /**
     * Pedido's itens list names this field in its mappedBy, so renaming it means changing that
     * string too.
     */
    @SQLiteManyToOne private Long pedido;
    @SQLiteManyToOne private Integer loja;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCodigo() { return codigo; }
    public void setCodigo(Long codigo) { this.codigo = codigo; }
    public String getProduto() { return produto; }
    public void setProduto(String produto) { this.produto = produto; }
    public Long getPedido() { return pedido; }
    public void setPedido(Long pedido) { this.pedido = pedido; }
    public Integer getLoja() { return loja; }
    public void setLoja(Integer loja) { this.loja = loja; }
}
