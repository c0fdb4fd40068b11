/*
 * Names of request parameter keys, grouped by API call in nested classes; each value is the exact
 * key sent to the server. The fields are static but not final, so assigning one changes that key
 * for every later request.
 */
package com.telsanor.platform.android.net;

public class RequestParams {
    public static String token  = "token";
    
    public static String apiKey = "api_key";
    /**
     * Key for the promotion id when requesting a promotion.
     */
    public static class getPromotion{
        public static String promotionID= "promo_id";
    }
    /**
     * Keys for requesting a transaction id: the user token, the store, the product id and the
     * mode.
     */
    public static class getTransactionID{
        public static String token = "token";
        public static String store = "store";
        public static String pid   = "pid";
        public static String mode  = "mode";
    }
    /**
     * Same transaction_id and state keys as completeConsume; only a completed purchase also sends
     * purchase_data.
     */
    public static class completePurchase{
        public static String transactionID = "transaction_id";
        public static String state         = "state";
        public static String purchaseData  = "purchase_data";
    }
    public static class completeConsume{
        public static String transactionID = "transaction_id";
        public static String state         = "state";
    }
    /**
     * Repeats the top-level token and api_key key names under the user lookup call.
     */
    public static class GetUser{
        public static String token = "token";
        public static String apiKey = "api_key";
    }
    /**
     * Login, Guest and Join all send api_key and did; Login adds uid and pwd, and Guest sends
     * phone instead of credentials.
     */
    public static class Login {
        public static String apiKey     = "api_key";
        public static String did        = "did";
        public static String uid        = "uid";
        public static String pwd        = "pwd";
    }
    public static class Guest {
        public static String apiKey     = "api_key";
        public static String did        = "did";
        public static String phone      = "phone";
    }
    /**
     * Sign-up sends Login's keys plus name and phone.
     */
    public static class Join {
        public static String apiKey     = "api_key";
        public static String did        = "did";
        public static String uid        = "uid";
        public static String pwd        = "pwd";
        public static String name       = "name";
        public static String phone      = "phone";
    }
    /**
     * Keys for sync: the token and the phone list.
     */
    public static class Sync {
        public static String token    = "token";
        public static String phones   = "phones";
    }
}
