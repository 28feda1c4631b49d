/*
 * Hands out process-wide increasing numbers; the atomic increment keeps them unique across
 * threads.
 */
package com.ralmenix.talkback.xml.common;

import java.util.concurrent.atomic.AtomicLong;

/** 消息序列号(MsgSeq)生成器，从1开始递增 */
public class SeqGenerator {
	private static final AtomicLong seq = new AtomicLong(0);

	public static long next() {
		return seq.incrementAndGet();
	}
}
