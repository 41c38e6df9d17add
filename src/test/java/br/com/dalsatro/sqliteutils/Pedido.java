/*
 * Plain bean for the library's tests: an id, a code, a total and a list of Item, each with a bare
 * getter and setter.
 */
package br.com.dalsatro.sqliteutils;

import br.com.dalsatro.sqliteutils.annotation.*;

/** An entity for the library's tests. */
public class Pedido {
    @SQLiteId private Long id;
    @SQLitePK private Long codigo;
    private Double total;
    /**
     * mappedBy holds the name of Item's pedido field, a Long like this class's id.
     */
    @SQLiteOneToMany(mappedBy = "pedido") private java.util.List<Item> itens;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCodigo() { return codigo; }
    public void setCodigo(Long codigo) { this.codigo = codigo; }
    public Double getTotal() { return total; }
    public void setTotal(Double total) { this.total = total; }
    public java.util.List<Item> getItens() { return itens; }
    public void setItens(java.util.List<Item> itens) { this.itens = itens; }
}
