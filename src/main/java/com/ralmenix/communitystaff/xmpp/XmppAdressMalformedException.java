/*
 * Checked exception type that carries only a detail message, nothing else.
 */
package com.ralmenix.communitystaff.xmpp;

public class XmppAdressMalformedException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public XmppAdressMalformedException(String msg)
    {
        super(msg);
    }
}
