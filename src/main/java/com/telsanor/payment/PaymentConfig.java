/*
 * Mutable holder of per-store settings handed to a Payment implementation; its setters store
 * values as given, without validation.
 */
package com.telsanor.payment;

import com.telsanor.platform.android.base.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class PaymentConfig {
    private AppConfig.Store store;
    private AppConfig.Mode mode;
    private String base64PublicKey;
    private String appId;
    private String appCode;
    /**
     * Starts empty, so getProducts returns null only after setProducts(ArrayList) is given null.
     */
    private ArrayList<String> products = new ArrayList<>();

    public void setStore(AppConfig.Store store) {
        this.store = store;
    }

    public AppConfig.Store getStore() {
        return store;
    }

    public void setMode(AppConfig.Mode mode) {
        this.mode = mode;
    }

    public AppConfig.Mode getMode() {
        return mode;
    }

    public String getBase64PublicKey() {
        return base64PublicKey;
    }

    public void setBase64PublicKey(String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void addProduct(String product){
        products.add(product);
    }

    public void removeProduct(String product){
        // Removes only the first equal entry; a value that is absent leaves the list unchanged.
        products.remove(product);
    }

    /**
     * Returns the live list, so edits made through it change this config.
     */
    public ArrayList<String> getProducts() {
        return products;
    }

    public String getProduct(int index) {
        return products.get(index);
    }

    public void setProducts(String... products) {
        // Copies the arguments into a new list, unlike the overload below, which keeps the
        // caller's list itself.
        this.products = new ArrayList<String>(Arrays.asList(products));
    }

    public void setProducts(ArrayList<String> products) {
        this.products = products;
    }
}
