/*
 * Keeps flagged characters out of an EditText and shows a short toast whenever some are found. Its
 * TextWatcher saves the text and cursor before each change it did not make itself. When two or
 * more inserted chars hold flagged characters, it puts the saved text back. After each change it
 * also deletes flagged characters from the changed range and moves the cursor to the end.
 * containsEmoji flags any char outside the ranges isEmojiCharacter accepts, which covers each half
 * of a surrogate pair.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class NoEmojiEditText extends EditText {
	/**
	 * Static and replaced by each constructor with the application context, which containsEmoji
	 * uses for its toast.
	 */
	private static Context mContext = null;
	/**
	 * Set while the watcher restores text itself, so the nested change neither overwrites the
	 * saved text nor is checked again; onTextChanged clears it.
	 */
	private boolean resetText;
	private String inputAfterText;
	private int cursorPos;

	/**
	 * Static, so all instances share the start of the last changed range.
	 */
	private static int mStart;
	private int mEnd;
	private static String TAG = "ContainsEmojiEditText";

	public NoEmojiEditText(Context context) {
		super(context);
		initEditText(context);
	}

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEditText(context);
	}

	public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initEditText(context);
	}

	private void initEditText(Context c) {
		mContext = c.getApplicationContext();
		mStart = 0;
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				if (!resetText) {
					cursorPos = getSelectionEnd();
					inputAfterText = s.toString();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mStart = start;
				mEnd = start + count;
				Log.v(TAG, "onTextChanged count="+count);
				if (!resetText) {
					Log.v(TAG, "resetText == false");
					if (count >= 2) {//表情符号的字符长度最小为2
						Log.v(TAG, "   start="+start+" before="+before+" count="+count+" CharSequence.length="+s.length()+" cursorPos="+cursorPos);
						// Example: typing one emoji at offset 3 gives start 3 and count 2. With
						// cursorPos 3, the checked slice is chars 3 to 5, which is the surrogate
						// pair.
						if (cursorPos + count <= s.length()) {
							Log.v(TAG, "cursorPos + count <= s.length()");
							CharSequence input = s.subSequence(cursorPos, cursorPos + count);
							if(containsEmoji(input.toString())){
								Log.v(TAG, "containsEmoji(input.toString())");
								resetText = true;
								setText(inputAfterText);
								CharSequence text = NoEmojiEditText.this.getText();
								if (text instanceof Spannable) {
									Log.v(TAG, "text instanceof Spannable");
									Spannable spanText = (Spannable)text;
									Selection.setSelection(spanText, text.length());
								}
							}
						}
					}
				} else {
					resetText = false;
					Log.v(TAG, "resetText == true");
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				//每次输入后，判断本次输入的内容中是否含有emoji表情
				CharSequence input = editable.subSequence(mStart, mEnd);
				if(containsEmoji(input.toString())){
					// Deleting fires the watcher again with count 0, so mEnd equals mStart and the
					// empty range ends the cycle.
					editable.delete(mStart, mEnd);
					CharSequence text = NoEmojiEditText.this.getText();
					if (text instanceof Spannable) {
						Log.v(TAG, "text instanceof Spannable");
						Spannable spanText = (Spannable)text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});
	}

	
	/**
	 * 检测是否有emoji表情，有则提示
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		
		for (int i = 0; i < len; i++) {
			// Works per char, so a character above U+FFFF arrives as two surrogate chars in 0xD800
			// to 0xDFFF, which isEmojiCharacter rejects.
			char codePoint = source.charAt(i);

			if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				// The toast is a side effect of every positive check, including checks made from
				// afterTextChanged.
				Toast.makeText(mContext, "不能输入表情", Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断是否是非Emoji的普通字符
	 * @param codePoint 比较的单个字符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	
}
