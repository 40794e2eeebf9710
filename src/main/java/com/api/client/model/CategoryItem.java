/*
 * Holds a numeric category id fixed by the constructor.
 */
package com.api.client.model;

public class CategoryItem {
    private int idCategoria;

    public int getIdCategoria() { return idCategoria; }

    public CategoryItem(int idCategoria) { this.idCategoria = idCategoria; }
}
