package com.telsanor.platform.android.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Client-side checks before login, sign-up and account search.
 */
public class Validator {
    // 영문, 숫자 4~16자
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{4,16}$");
    // 공백 없는 영문, 숫자, 특수문자 6~16자
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    public static boolean validAccount(String account) {
        return ACCOUNT.matcher(account).matches();
    }

    public static boolean validPassword(String password) {
        return PASSWORD.matcher(password).matches();
    }

    public static boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
