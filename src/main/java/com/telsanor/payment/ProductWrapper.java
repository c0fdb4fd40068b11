/*
 * Holds a store's raw product object; callers cast getProduct() to that store's own type.
 */
package com.telsanor.payment;

public class ProductWrapper {
    private Object product = null;

    public ProductWrapper(Object product) {
        this.product = product;
    }

    public Object getProduct() {
        return product;
    }
}
