/*
 * Checks that the Validate methods refuse bad input by throwing an exception whose message is the
 * text the user sees, and that PrefUtils keeps personal values apart for each account. The refusal
 * helper turns each check into its exception message, or null when the check passes, so one
 * assertEquals covers both refusing and accepting.
 */
package com.ralmenix.communitystaff.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules that login, register, password and server setting rest on, and the per-account settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Returns the message of any Exception the check throws, or null when it returns normally; an
     * Error, such as a failed assertion, is not caught and still fails the test.
     */
    private static String refusal(Runnable check) {
        try {
            check.run();
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void inputChecksRefuseWithTheMessageShown() {
        assertEquals("请输入帐号", refusal(() -> Validate.validateAccount(" ")));
        assertEquals("请输入密码", refusal(() -> Validate.validatePassword("")));
        // This ten-digit number starting with 2 and the twelve-digit one below are both refused,
        // while the eleven-digit number after them passes.
        assertEquals("请输入正确的手机号码", refusal(() -> Validate.validatePhone("2380000000")));
        assertEquals("请输入正确的手机号码", refusal(() -> Validate.validatePhone("138000000011")));
        assertEquals(null, refusal(() -> Validate.validatePhone("13800000001")));
        assertEquals("两次输入的密码不一致", refusal(() -> Validate.validatePasswordAgain("abc123", "abc124")));
        // The message is the given label followed by 格式不正确, so the label's trailing space shows in
        // it; 65536 and "8o", with a letter o, are refused, and 8099 passes.
        assertEquals("端口号 格式不正确", refusal(() -> Validate.validatePort("端口号 ", "65536")));
        assertEquals("端口号 格式不正确", refusal(() -> Validate.validatePort("端口号 ", "8o")));
        assertEquals(null, refusal(() -> Validate.validatePort("端口号 ", "8099")));
        assertEquals(null, refusal(() -> Validate.validateURL("http://127.0.0.1")));
        // A scheme with no host is refused, while a numeric host passes.
        assertEquals("服务器地址格式不正确", refusal(() -> Validate.validateURL("http://")));
    }

    @Test
    public void personalValuesAreKeptPerAccount() {
        Context c = RuntimeEnvironment.getApplication();
        // The account stored under USER_ACCOUNT decides which set of personal values is read and
        // written, so switching it is all that changes sets here.
        PrefUtils.putString(c, "USER_ACCOUNT", "80001");
        PrefUtils.putPersonalBoolean(c, "notify", false);
        PrefUtils.putPersonalString(c, "nickName", "张三");
        // Nothing was written while 80002 was current, so both reads return the defaults given.
        PrefUtils.putString(c, "USER_ACCOUNT", "80002");
        assertTrue(PrefUtils.getPersonalBoolean(c, "notify", true));
        assertEquals("", PrefUtils.getPersonalString(c, "nickName", ""));
        // Switching back to 80001 brings back its values, which shows they were kept and not
        // overwritten.
        PrefUtils.putString(c, "USER_ACCOUNT", "80001");
        assertFalse(PrefUtils.getPersonalBoolean(c, "notify", true));
        assertEquals("张三", PrefUtils.getPersonalString(c, "nickName", ""));
    }
}
