/*
 * Holds one successful CultureLand payment result: the SDK's control code and amounts, plus the
 * product code and price known locally.
 */
package com.telsanor.payment;

public class CultureLandResultPay {
    public String controlCode;
    public String cashAmount;
    public String safeAmount;

    public String productCode;
    public String price;

    public CultureLandResultPay(String _controlCode, String _cashAmount, String _safeAmount, String _productCode, String _price) {
        controlCode = _controlCode;
        cashAmount = _cashAmount;
        safeAmount = _safeAmount;

        productCode = _productCode;
        price = _price;

    }
}
