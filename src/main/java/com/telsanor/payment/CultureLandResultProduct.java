/*
 * Holds one CultureLand product entry, keeping its code, name, price and activated flag as the
 * SDK's JSON strings.
 */
package com.telsanor.payment;

public class CultureLandResultProduct {
    public String code;
    public String name;
    public String price;
    public String activated;

    public CultureLandResultProduct(String _code, String _name, String _price, String _activated) {
        code = _code;
        name = _name;
        price = _price;
        activated = _activated;
    }
}
