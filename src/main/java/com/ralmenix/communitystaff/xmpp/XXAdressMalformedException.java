package com.ralmenix.communitystaff.xmpp;

/**
 * A checked exception that carries only a message.
 */
public class XXAdressMalformedException extends Exception
{
    /**
     * Fixed at 1 for serialization.
     */
    private static final long serialVersionUID = 1L;
    
    public XXAdressMalformedException(String msg)
    {
        super(msg);
    }
}
