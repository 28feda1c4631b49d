/*
 * Shows the messages of one conversation, read from a cursor, as list rows. Each row gets a left
 * or right bubble layout according to the direction column, and its content depends on the message
 * type: picture, voice, real-time call invite, system notice or plain text. getView reads one row,
 * reuses or inflates a view, and schedules incoming new messages to be marked read through the
 * content resolver. bindViewData then fills the holder and decides whether to show a timestamp by
 * looking at the previous row. Long presses find the row through a position tag and offer actions
 * by type. Voice playback state is shared by all rows, and every accessor moves the shared cursor.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider.ChatConstants;
import com.ralmenix.communitystaff.ui.mycircle.ImageViewerActivity;
import com.ralmenix.communitystaff.ui.mycircle.TransferChatActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.util.AvatarHelper;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.SyncImageLoader;
import com.ralmenix.communitystaff.util.TimeUtils;
import com.ralmenix.communitystaff.xmpp.XMPPHelper;
import com.ralmenix.iit.IMController;

import java.io.File;
import java.io.IOException;

public class ChatAdapter extends SimpleCursorAdapter {
	public static final String TAG = "ChatAdapter";
	/**
	 * One minute in milliseconds. A time header is shown only when a message is more than this
	 * after the previous row.
	 */
	private static final int MSG_DATE_INTERVAL = 1 * 60 * 1000;
	/**
	 * Delay in milliseconds before an incoming new message is marked read.
	 */
	private static final int DELAY_NEWMSG = 10;

	long preChatDate = 0;
	boolean isChatRoom = false;
	/**
	 * Read once from ChatDAO and only for chat rooms, so one-to-one chats never show nicknames.
	 */
	boolean isShowNickname = false;
	private String mJid = null;

	private String myNickName = null;
	SharedPreferences mUserInfoSettings;

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * getView inflates and binds rows itself, which is why the superclass gets layout 0 and a null
	 * array of target view ids.
	 */
	public ChatAdapter(Context context, Cursor c, String[] from, boolean isChatRoom, String jid) {
		super(context, 0, c, from, null);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.isChatRoom = isChatRoom;
		mJid = jid;
		// Read once here and used as the displayed alias for this user's own messages in rooms.
		myNickName = PrefUtils.getPersonalString(mContext, "NickName", "");
		if (isChatRoom) {
			ChatDAO chatDAO = ChatDAO.getInstance(mContext);
			isShowNickname = chatDAO.isShowNicknameOn(jid);
		}
	}

	@Override
	public void onContentChanged() {
		preChatDate = 0;
		super.onContentChanged();
	}

	/**
	 * Each accessor moves the shared cursor to position and reads one column. getView and
	 * bindViewData move the same cursor, so its position is never stable between calls.
	 */
	public String getJid(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getString(c.getColumnIndex("jid"));
	}

	public int getChatId(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getInt(c.getColumnIndex("_id"));
	}

	public String getMessage(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getString(c.getColumnIndex("message"));
	}

	public int getType(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getInt(c.getColumnIndex("type"));
	}

	public String getAlias(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getString(c.getColumnIndex("alias"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String message = cursor.getString(cursor.getColumnIndex("message"));
		// Direction 1 marks a message sent by this user; any other value is treated as received.
		int come = cursor.getInt(cursor.getColumnIndex("direction"));
		boolean from_me = come == 1;
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String alias = cursor.getString(cursor.getColumnIndex("alias"));
		String memberJid = null;
		if (isChatRoom) {
			// In rooms the member JID identifies the actual sender, and bindViewData uses it for
			// the avatar.
			memberJid = cursor.getString(cursor.getColumnIndex("memberJID"));
		}

		int delivery_status = cursor.getInt(cursor.getColumnIndex("delivery_status"));

		ViewHolder holder;
		// The holder is stored under a key derived from the direction, so a recycled view is only
		// reused for the same side. For example, come=0 with a view tagged under receive_bg+1
		// finds no holder, and the left layout is inflated instead.
		if (convertView != null && convertView.getTag(R.drawable.receive_bg + come) != null) {
			holder = (ViewHolder) convertView.getTag(R.drawable.receive_bg + come);
		} else {
			if (come == 1) {
				convertView = mInflater.inflate(R.layout.chat_item_right, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
			}

			holder = buildHolder(convertView);
			convertView.setTag(R.drawable.receive_bg + come, holder);
		}

		// 如果是对方的新消息，延迟标记为已读
		if (!from_me && delivery_status == ChatConstants.DS_NEW) {
			// Each getView call for such a row posts another update until the cursor shows the new
			// status.
			markAsReadDelayed(_id, DELAY_NEWMSG);
		}

		bindViewData(position, holder, date, from_me, type, jid, message, delivery_status, _id, memberJid, alias);

		return convertView;
	}

	/**
	 * The Handler is created on the calling thread, which for getView is the UI thread, so the
	 * update runs there after the delay.
	 */
	private void markAsReadDelayed(final int id, int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	/**
	 * 标记该条消息为已读
	 */
	private void markAsRead(int id) {
		// The URI targets the single chat row by appending its id, and the update sets
		// delivery_status to 1.
		Uri rowuri = Uri.parse("content://com.ralmenix.communitystaff.Chats/chats/" + id);
		Log.d(TAG, "markAsRead: " + rowuri);
		ContentValues values = new ContentValues();
		values.put("delivery_status", 1);
		mContext.getContentResolver().update(rowuri, values, null, null);
	}

	/**
	 * Holders are reused across message types, so every optional view is first reset to hidden or
	 * cleared, and then only the views for this type are shown.
	 */
	private void bindViewData(int position, final ViewHolder holder, long date, final boolean from_me, int type,
			final String jid, String message, int delivery_status, final int _id, final String memberJid, String alias) {

		int bgRId = 0;
		// Clearing the tag stops a recycled voice row from playing a stale file path when clicked.
		holder.content.setTag(null);

		// Chooses whose avatar to show. In rooms this is always the member JID. In one-to-one
		// chats it is Global.mJid for this user's own messages and mJid (the peer) for received
		// ones.
		String currentJid;
		if (from_me) {
			if (isChatRoom) {
				currentJid = memberJid;
				if (!TextUtils.isEmpty(myNickName)) {
					alias = myNickName;
				}

			} else {
				currentJid = Global.mJid;
			}
			// Text messages use the text balloon selectors, and every other type uses the plain
			// balloon.
			if (type == ChatConstants.TYPE_TEXT)
				bgRId = R.drawable.balloon_text_r_selector;
			else
				bgRId = R.drawable.balloon_r_selector;
		} else {
			if (isChatRoom) {
				currentJid = memberJid;
			} else {
				currentJid = mJid;
			}

			if (type == ChatConstants.TYPE_TEXT)
				bgRId = R.drawable.balloon_text_l_selector;
			else
				bgRId = R.drawable.balloon_l_selector;
		}

		if (isShowNickname) {
			holder.nicknameView.setText(alias);
			holder.nicknameView.setVisibility(View.VISIBLE);
		} else {
			holder.nicknameView.setVisibility(View.GONE);

		}

		// These position tags are what contentLongClicklistener reads back to find the row that
		// was pressed.
		holder.container.setTag(R.drawable.avatar_placeholder, position);
		holder.picIv.setTag(R.drawable.avatar_placeholder, position);
		holder.content.setTag(R.drawable.avatar_placeholder, position);

		holder.container.setOnLongClickListener(contentLongClicklistener);
		holder.picIv.setOnLongClickListener(contentLongClicklistener);
		holder.content.setOnLongClickListener(contentLongClicklistener);

		// 头像

		AvatarHelper.refreshCached(mContext, currentJid, holder.avatar);
		holder.container.setBackgroundResource(bgRId);
		holder.container.setVisibility(View.VISIBLE);

		holder.diyContainer.setVisibility(View.GONE);
		holder.container.setOnClickListener(null);

		holder.talbackIv.setVisibility(View.GONE);

		holder.voiceIv.setVisibility(View.GONE);

		holder.picIv.setVisibility(View.GONE);

		holder.messageContainer.setVisibility(View.VISIBLE);
		holder.systemMessage.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);
		// A picture message is semicolon-separated. Field 0 is the local file path, and a received
		// message with exactly 3 fields carries a source URL in field 2. The picIv tag decides
		// what a click opens.
		if (type == ChatConstants.TYPE_PICTURE) {
			String[] properties = message.split(";");
			String localPic = properties[0];
			if (from_me) {// 本地图片
				holder.picIv.setTag(localPic);
			} else {
				holder.picIv.setTag(null);
				if (properties.length == 3) {
					String sourcePicUrl = properties[2];
					holder.picIv.setTag(sourcePicUrl);
				}
			}

			// The thumbnail is always loaded from the local path, even when the tag holds a URL.
			SyncImageLoader.getInstance(mContext).displayImage(holder.picIv, Uri.fromFile(new File(localPic)).toString());
			holder.picIv.setVisibility(View.VISIBLE);

			holder.picIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null tag (a received picture without 3 fields) makes the click do nothing.
					// A tag starting with "http" opens ImageViewerActivity; otherwise it is opened
					// as a local file.
					if (v.getTag() != null) {
						String m = (String) v.getTag();
						if (m.startsWith("http")) {
							Intent intent = new Intent(mContext, ImageViewerActivity.class);
							intent.putExtra("url", m);
							mContext.startActivity(intent);
							Log.d("ChatAdapter", "ImageViewerActivity查看");
						} else {
							File fi = new File(m);// 用系统查看器打开对应的图片文件
							if (fi.exists()) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// NEW_TASK is required when starting an activity from a Context
								// that is not an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Uri uri = Uri.fromFile(fi);
								intent.setDataAndType(uri, "image/*");
								mContext.startActivity(intent);
								Log.d("ChatAdapter", "系统图片查看");
							} else {
								Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
							}
						}

					}
				}

			});

		} else if (type == ChatConstants.TYPE_VOICE) {
			// A voice message is semicolon-separated, with field 0 the local audio path and field
			// 2 the duration. getVoiceString turns the duration into a padded label.
			String[] properties = message.split(";");
			if (properties.length >= 3) {
				holder.content.setText(getVoiceString(from_me, properties[2]));
			} else {
				holder.content.setText("语音消息");
			}
			// The click handler reads the audio path back from this tag.
			holder.content.setTag(properties[0]);
			holder.content.setVisibility(View.VISIBLE);
			holder.voiceIv.setVisibility(View.VISIBLE);
			if (from_me) {// 本地语音
				holder.voiceIv.setBackground(mContext.getResources().getDrawable(R.drawable.voice_playing_3));
			} else {
				holder.voiceIv.setBackground(mContext.getResources().getDrawable(R.drawable.voice_playing_l_3));
			}

			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (v.getTag() != null) {

						if (from_me) {
							// The background is swapped to the animation resource before the cast
							// below, which requires an AnimationDrawable.
							holder.voiceIv.setBackground(mContext.getResources().getDrawable(R.drawable.voice_playing_r));
						} else {
							holder.voiceIv.setBackground(mContext.getResources().getDrawable(R.drawable.voice_playing_l));
						}
						final AnimationDrawable animationDrawable = (AnimationDrawable) holder.voiceIv.getBackground();

						// isPlayingVoice is shared by the whole adapter, so a tap on any row
						// during playback only shows the toast.
						if (isPlayingVoice) {
							Toast.makeText(mContext, "正在播放语音消息中，请等待播放结束", Toast.LENGTH_SHORT).show();
						} else {
							String m = (String) v.getTag();
							mPlayer = new MediaPlayer();
							try {
								// m是本地音频文件的路径
								File fi = new File(m);
								if (fi.exists()) {
									mPlayer.setDataSource(m);
									mPlayer.prepare();
									// When playback ends, the animation returns to frame 0, the
									// flag is cleared so another clip can play, and the player is
									// released.
									mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											animationDrawable.stop();
											animationDrawable.selectDrawable(0);
											isPlayingVoice = false;
											mp.release();
										}
									});
									animationDrawable.start();
									mPlayer.start();
									isPlayingVoice = true;
								} else {
									// When the file is missing or prepare fails, the player is
									// released and isPlayingVoice stays false.
									mPlayer.release();
									Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
								}
							} catch (IOException e) {
								Log.e("", "prepare() failed");
								mPlayer.release();
							}
						}
					}
				}
			});

		} else if (type == ChatConstants.TYPE_REALTIME_VOICE || type == ChatConstants.TYPE_REALTIME_VIDEO) {// 讲讲和视频邀请
			holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, message, false));
			holder.content.setTag(null);
			holder.content.setVisibility(View.VISIBLE);
			// TYPE_REALTIME_VOICE calls with talk type 2 and TYPE_REALTIME_VIDEO with talk type 1.
			final int talkType = type == ChatConstants.TYPE_REALTIME_VOICE ? 2 : 1;
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialled number is the JID text before "@", so "1001@host" gives "1001".
					// A JID without "@" makes indexOf return -1 and substring throw.
					int endIndex = jid.indexOf("@");

					String number = jid.substring(0, endIndex);
					IMController.makeCall(number, talkType, 1);
				}
			});

			holder.talbackIv.setVisibility(View.VISIBLE);
		}
		else if (type != ChatConstants.TYPE_SMARTBILL) {// 类型100不显示内容
			// Types above 1000 hide the bubble container and show the text in systemMessage
			// instead. Type 1000 itself falls through to the text branch.
			if (type > 1000) {// 系统消息
				holder.messageContainer.setVisibility(View.GONE);
				holder.systemMessage.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, message, false));
				holder.systemMessage.setVisibility(View.VISIBLE);
			} else {// 其他类型消息以文本展示
				holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext, message, false));
				holder.content.setTag(null);
				holder.content.setVisibility(View.VISIBLE);
			}
		}

		// The shared cursor is moved to the previous row to compare dates. With a previous date of
		// 0 and this date of 60001, the sum 60000 < 60001 shows the header; a date of exactly
		// 60000 does not.
		Cursor cursor = getCursor();
		boolean isShowDate = false;

		if (position == 0) {
			isShowDate = true;

		} else {
			cursor.moveToPosition(position - 1);
			long dateBefore = cursor.getLong(cursor.getColumnIndex("date"));
			if ((MSG_DATE_INTERVAL + dateBefore) < date)
				isShowDate = true;
		}

		if (isShowDate) {
			String sDate = TimeUtils.getChatTime(date);
			holder.time.setText(sDate);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up every child view once per inflated layout, so later binds skip findViewById.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.container = (RelativeLayout) convertView.findViewById(R.id.chat_container);
		holder.diyContainer = (RelativeLayout) convertView.findViewById(R.id.diy_container);
		holder.messageContainer = (View) convertView.findViewById(R.id.message_container);
		holder.voiceIv = (ImageView) convertView.findViewById(R.id.voice_imageView);
		holder.picIv = (ImageView) convertView.findViewById(R.id.pic_imageView);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
		holder.content = (TextView) convertView.findViewById(R.id.chat_content);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.systemMessage = (TextView) convertView.findViewById(R.id.system_message);
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.talbackIv = (ImageView) convertView.findViewById(R.id.chat_talback);
		holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
		return holder;
	}

	/**
	 * 转发消息
	 */
	private void transferChat(String message, int type) {

		// Passes the raw message string and its type to TransferChatActivity, which receives the
		// same format the row was built from.
		Intent fIntent = new Intent(mContext, TransferChatActivity.class);
		fIntent.putExtra("content", message);
		fIntent.putExtra("type", type);
		mContext.startActivity(fIntent);
	}

	private static class ViewHolder {
		ImageView avatar;
		RelativeLayout container;
		RelativeLayout diyContainer;
		View messageContainer;
		TextView systemMessage;
		ImageView voiceIv;
		ImageView picIv;
		ImageView talbackIv;
		String avatarURL;
		ProgressBar progressBar;
		TextView content;
		TextView time;
		TextView nicknameView;
	}

	/**
	 * One listener serves all rows. Dialog indexes mean: for text, 0 copy, 1 forward, 2 delete;
	 * for pictures, 0 forward, 1 delete; for other types below 1000, 0 delete. Types of 1000 and
	 * above get no dialog and leave the long click unconsumed.
	 */
	View.OnLongClickListener contentLongClicklistener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag(R.drawable.avatar_placeholder);
			Log.d(TAG, "position" + position);
			// These accessor calls move the shared cursor to the pressed row.
			final int type = getType(position);
			Log.d(TAG, "type" + type);

			final int _id = getChatId(position);
			final String message = getMessage(position);
			if (type == ChatConstants.TYPE_TEXT) {

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Uses the android.text ClipboardManager, whose setText stores plain
							// text.
							ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(message);
							Toast.makeText(mContext, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
						} else if (which == 1) {
							// 转发
							transferChat(message, type);
						} else if (which == 2) {
							// 删除
							ChatDAO chatDAO = ChatDAO.getInstance(mContext);
							chatDAO.deleteChatById(_id);
						}

					}
				};

				String[] actions = new String[] { "复制", "转发", "删除" };
				DialogMaker.getInstance(mContext).showListDialog("选项", actions, onClickListener);

			} else if (type == ChatConstants.TYPE_PICTURE) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {

							transferChat(message, type);

						} else if (which == 1) {
							ChatDAO chatDAO = ChatDAO.getInstance(mContext);
							chatDAO.deleteChatById(_id);
						}

					}
				};

				String[] actions = new String[] { "转发", "删除" };
				DialogMaker.getInstance(mContext).showListDialog("选项", actions, onClickListener);

			} else if (type < 1000) {
				// 其他类型消息，不包括系统消息，只能删除
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ChatDAO chatDAO = ChatDAO.getInstance(mContext);
							chatDAO.deleteChatById(_id);
						}

					}
				};

				String[] actions = new String[] { "删除" };
				DialogMaker.getInstance(mContext).showListDialog("选项", actions, onClickListener);

			}
			// The long click is reported as consumed whenever a menu was shown.
			return type < 1000;
		}
	};

	/**
	 * Shared by all rows: a new player is created for each tap, and the flag blocks a second clip
	 * while one is playing.
	 */
	MediaPlayer mPlayer;
	boolean isPlayingVoice = false;

	/**
	 * Builds a label whose width grows with the duration. After two leading spaces, the loop adds
	 * two spaces for each i < f, with f capped at 10. Sent messages put N'' before the padding,
	 * received ones after it. For example, "3.5" sent gives "  3.5''" followed by 8 spaces. If
	 * parsing fails the exception is swallowed: a sent label keeps its text, while a received one
	 * is just the two leading spaces.
	 */
	private String getVoiceString(boolean from_me, String number) {
		StringBuilder builder = new StringBuilder("  ");
		try {
			if (from_me) {// 本地
				builder.append(number + "''");
			}

			float f = Float.parseFloat("" + number);
			if (f > 10) {
				f = 10.0f;
			}
			for (int i = 0; i < f; i++) {
				builder.append("  ");
			}

			if (!from_me) {
				builder.append(number + "''");
			}

		} catch (Exception e) {

		}
		return builder.toString();
	}

}
