/*
 * A process-wide fixed thread pool, sized by Settings.sip_thread_num when getInstance is first
 * called, that handles received SIP messages. excute wraps each message with its SipProvider in a
 * task whose run calls processReceivedMessage, so handling moves off the receiving thread and may
 * run concurrently on several threads.
 */
package com.ralmenix.talkback.sip.sipua;

import com.ralmenix.talkback.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

/** 
 * 线程池，把收到的sip消息交给SipProvider在线程池中处理
 */
public class SipExcutor
{
	public static final String TAG = "SipExcutor";
    private static ExecutorService es = null;
    private static SipExcutor instance = null;

    @SuppressWarnings("deprecation")
	private SipExcutor(int threadNum)
    {
        // The pool size is set once here; a later change to Settings.sip_thread_num has no effect
        // on an existing instance.
        es = Executors.newFixedThreadPool(threadNum);
    }

    public static SipExcutor getInstance()
    {
        if (instance == null)
        {
            instance = new SipExcutor(Settings.sip_thread_num);
        }
        return instance;
    }

    /**
     * Queues the message and returns at once; the message is processed later on a pool thread.
     */
    public void excute(Message sipMessage, SipProvider sipProvider)
    {
        SipTask sipTask = new SipTask(sipMessage, sipProvider);
        es.execute(sipTask);
    }


    private class SipTask implements Runnable
    {
        private Message message;
        private SipProvider sipProvider;

        public SipTask(Message message, SipProvider sipProvider)
        {
            super();
            this.message = message;
            this.sipProvider = sipProvider;
        }


        @Override
        public void run() {
            sipProvider.processReceivedMessage(message);
        }
    }


}
