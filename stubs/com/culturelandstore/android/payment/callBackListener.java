// Stand-in for the CultureLand store SDK's callback listener; results arrive as JSON strings.
package com.culturelandstore.android.payment;

public interface callBackListener {
    void signInCallBack(String authResult);

    void productsCallBack(String productsResult);

    void paymentCallBack(String paymentResult);

    void openCallBack();

    void closeCallBack(String closeResult);

    void alertStatusCallBack(String alertResult);

    void historyCallBack(String historyResult);
}
