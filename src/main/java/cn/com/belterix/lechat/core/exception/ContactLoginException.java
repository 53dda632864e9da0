/*
 * A checked, message-only exception that ContactService.login declares for a rejected username or
 * password.
 */
package cn.com.belterix.lechat.core.exception;

/**
 * 登录失败（账号或密码错误、账号不可用），消息为给用户看的原因
 */
public class ContactLoginException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContactLoginException(String message) {
        super(message);
    }
}
