/*
 * Input checks for forms, written as static methods that return normally when the input is valid
 * and throw IllegalArgumentException when it is not, with the message meant for the user. Callers
 * catch that exception and show its text. The one exception to this pattern is isNotEmptyAndNull,
 * which returns a boolean instead. defaultNamefilter is an InputFilter that removes disallowed
 * characters while the user types.
 */
package com.ralmenix.communitystaff.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * 校验输入，不合法时抛出异常，异常信息即提示给用户的文字
 */
public class Validate {

    /** 昵称只允许中英文、数字和下划线 */
    public static final InputFilter[] defaultNamefilter = new InputFilter[]{new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Keeps letters, digits and underscores from the inserted range;
            // Character.isLetterOrDigit accepts any Unicode letter, so Chinese characters pass,
            // and pasting "a_b!" leaves "a_b". Returning null keeps the input exactly as typed.
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '_') {
                    sb.append(c);
                }
            }
            return sb.length() == end - start ? null : sb.toString();
        }
    }};

    private static void fail(String msg) {
        throw new IllegalArgumentException(msg);
    }

    /**
     * Rejects only null or "", so a string of spaces passes here but fails validateEmpty.
     */
    public static void notEmpty(String value) {
        if (TextUtils.isEmpty(value))
            fail("不能为空");
    }

    public static boolean isNotEmptyAndNull(CharSequence value) {
        return value != null && value.toString().trim().length() > 0;
    }

    public static void validateEmpty(String label, String value) {
        if (TextUtils.isEmpty(value) || value.trim().length() == 0)
            fail("请输入" + label);
    }

    public static void validateAccount(String account) {
        validateEmpty("帐号", account);
    }

    public static void validatePassword(String password) {
        validateEmpty("密码", password);
    }

    public static void validatePasswordAgain(String password, String passwordAgain) {
        // The first password is checked first, so an empty first field reports that before any
        // mismatch is reported.
        validatePassword(password);
        if (TextUtils.isEmpty(passwordAgain))
            fail("请再次输入密码");
        if (!password.equals(passwordAgain))
            fail("两次输入的密码不一致");
    }

    public static void validateNickName(String label, String nickName) {
        validateEmpty(label, nickName);
        // The length counts UTF-16 chars, so ten Chinese characters pass and an eleventh fails.
        if (nickName.length() > 10)
            fail(label + "不能超过10个字");
    }

    public static void validatePhone(String phone) {
        validateEmpty("手机号码", phone);
        // Exactly eleven digits, the first of them 1; a number with a "+86" prefix or spaces
        // fails.
        if (!phone.matches("^1\\d{10}$"))
            fail("请输入正确的手机号码");
    }

    public static void validatePSTNPhone(String phone) {
        // Accepts an eleven-digit mobile number, an area code of 0 plus two or three digits with
        // an optional dash before 7 or 8 digits (e.g. 010-12345678), or a bare 7- or 8-digit
        // number.
        if (TextUtils.isEmpty(phone) || !phone.matches("^(1\\d{10})|(0\\d{2,3}-?\\d{7,8})|(\\d{7,8})$"))
            fail("请输入正确的电话号码");
    }

    public static void validateURL(String url) {
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches())
            fail("服务器地址格式不正确");
    }

    public static void validatePort(String label, String port) {
        // Any parse failure, including a null port, whose NullPointerException from trim is
        // caught, leaves p at -1, so the range check rejects it; valid ports are 1 to 65535, so
        // "0" and "65536" both fail.
        int p = -1;
        try {
            p = Integer.parseInt(port.trim());
        } catch (Exception e) {
            // falls through to the range check
        }
        if (p < 1 || p > 65535)
            fail(label + "格式不正确");
    }
}
