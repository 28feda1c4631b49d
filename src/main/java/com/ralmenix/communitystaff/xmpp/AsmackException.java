/*
 * Checked exception built from a message alone, or from a message plus a cause kept for getCause
 * and stack traces.
 */
package com.ralmenix.communitystaff.xmpp;

/**
 * 聊天服务异常
 */
public class AsmackException extends Exception
{
    /**
     * 序列化生成的序列ID
     */
    private static final long serialVersionUID = 1L;
    
    public AsmackException(String message)
    {
        super(message);
    }
    
    public AsmackException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
