// Stand-in for the Onestore in-app purchase plugin's Response: result code "0000" is success.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {
    public Result result = new Result();

    public Response(String code, String message, List<Product> product) {
        result.code = code;
        result.message = message;
        result.product = product;
    }

    @Override
    public String toString() {
        return "Response{code=" + result.code + ", message=" + result.message + "}";
    }

    public static class Result {
        public String code;
        public String message;
        public String receipt;
        public String txid;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public String name;
        public Double price;
    }
}
