/*
 * Holds a system UI flag value for code that sets window visibility flags.
 */
package com.ralmenix.iit.common;

public class APICompat {
	public static final int SYSTEM_UI_FLAG_SHOW_FULL_SCREEN_41 = 0x00000008;
}
