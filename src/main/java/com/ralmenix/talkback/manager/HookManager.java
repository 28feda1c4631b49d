/*
 * Tracks the handset hook and hands-free state of a talkback terminal and turns hook and
 * hands-free key events into call actions and screen changes. onHook, offHook and handsFree each
 * read the call state from CallManager, then answer or hang up calls on a background thread, open
 * or close the dial screen, or broadcast the new hands-free state. Two flags carry state between
 * these calls: isHook, set by onHook and cleared by offHook, and isHandFree; both start true.
 * Broadcasts and activity starts use the Context stored by getInstance.
 */
package com.ralmenix.talkback.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralmenix.communitystaff.R;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.utils.Logger;

public class HookManager {

    public static final String TAG = "HookManager";
    private static Context context;
    private static HookManager hookManager;

    private boolean isHandFree = true;
    private boolean isHook = true;

    public boolean isHandFree() {
        return isHandFree;
    }

    /**
     * Lazily creates the single instance; a context is stored only while none is held, so later
     * calls never replace it.
     */
    public static HookManager getInstance(Context c) {
        if (context == null) {
            context = c;
        }

        if (hookManager == null) {
            hookManager = new HookManager();
        }

        return hookManager;
    }

    /**
     * If the handset was in use (isHandFree false) and a call is still up, every call is hung up
     * on a new thread so this method returns without waiting. Once all calls are idle, the dial
     * screen is closed unless firsttime is set. In hands-free mode an active call is left running.
     * Either way the state ends as hands-free.
     */
    public void onHook(boolean firsttime) {
        Logger.d(TAG, "onHook");

        isHook = true;

        if (!isHandFree) {
            if (firsttime || CallManager.getInstance().isAllIdle()) {
                if (!firsttime) {
                    closeDailPad();
                }
            } else {
                new Thread() {
                    public void run() {
                        CallManager.getInstance().hangupAll();
                    };
                }.start();
            }
        } else {
            if (CallManager.getInstance().isAllIdle()) {
                if (!firsttime) {
                    closeDailPad();
                }
            }

        }

        isHandFree = true;
    }

    /**
     * Clears both flags and broadcasts hands-free false before acting; then an idle terminal opens
     * the dial screen, and a ringing call is answered on a new thread with answer(true, false).
     */
    public void offHook() {
        Logger.d(TAG, "offHook");

        isHook = false;
        isHandFree = false;

        announceHandsFreeState();

        if (CallManager.getInstance().isAllIdle()) {
            openDailPad();
        } else if (CallManager.getInstance().hasRingingCall()) {
            new Thread() {
                public void run() {
                    CallManager.getInstance().answer(true, false);
                };
            }.start();
        }
    }

    /**
     * With isHook set and all calls idle, the key toggles: hands-free off becomes on and closes
     * the dial screen, on becomes off and opens it. A ringing call with no active call is answered
     * on a new thread without touching the flags. Any other case switches hands-free on and
     * announces it. With the handset lifted the same ringing and fallback rules apply, but there
     * is no idle toggle.
     */
    public void handsFree() {
        Logger.d(TAG, "handsFree");

        if (isHook) {
            if (CallManager.getInstance().isAllIdle()) {
                if (!isHandFree) {
                    isHandFree = true;
                    closeDailPad();
                } else {
                    isHandFree = false;
                    openDailPad();
                }
            } else if (CallManager.getInstance().hasRingingCall()
                    && !CallManager.getInstance().hasActiveCall()) {
                new Thread() {
                    public void run() {
                        CallManager.getInstance().answer(false, false);
                    };
                }.start();
            } else {
                isHandFree = true;

                announceHandsFreeState();
            }
        } else {
            if (CallManager.getInstance().hasRingingCall()
                    && !CallManager.getInstance().hasActiveCall()) {
                new Thread() {
                    public void run() {
                        CallManager.getInstance().answer(false, false);
                    };
                }.start();
            } else {
                isHandFree = true;

                announceHandsFreeState();
            }
        }
    }

    /**
     * Broadcasts CMD_ONHOOK on the phone action, then drops the screen wake lock taken by
     * openDailPad.
     */
    private void closeDailPad() {
        Intent intent = new Intent();
        intent.setAction("com.ralmenix.talkback.action.phone");
        intent.putExtra("cmd", Commands.CMD_ONHOOK);
        context.sendBroadcast(intent);

        PhoneManager.getInstance().releaseWakeLock();
    }

    /**
     * Lights the screen first, then picks a screen by terminal type and HoriConstants.hasIms: the
     * management terminal opens HouseHoldActivity only without IMS. Other terminals open MainGroup
     * with flag phone when IMS is present, or HHTMainGroup with flag household otherwise.
     */
    private void openDailPad() {
        PhoneManager.getInstance().acquireWakeLock();

        boolean isManagerTermianl = false;

        String terminal_model = context.getResources().getString(
                R.color.beige);
        if ("管理机".equals(terminal_model)) {
            isManagerTermianl = true;
        }
        if (isManagerTermianl) {
            if (!HoriConstants.hasIms) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.ralmenix.iit",
                        "com.ralmenix.iit.activity.ce.HouseHoldActivity"));
                // NEW_TASK is required because the stored context need not be an Activity;
                // CLEAR_TOP reuses an existing instance instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else {
            if (HoriConstants.hasIms) {
                Intent intent_house = new Intent();
                intent_house.setComponent(new ComponentName("com.ralmenix.iit",
                        "com.ralmenix.iit.activity.ce.MainGroup"));
                intent_house.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_house.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_house.putExtra("flag", "phone");
                context.startActivity(intent_house);
            } else {
                Intent intent_house = new Intent();
                intent_house.setComponent(new ComponentName("com.ralmenix.iit",
                        "com.ralmenix.iit.activity.dj.HHTMainGroup"));
                intent_house.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_house.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_house.putExtra("flag", "household");
                context.startActivity(intent_house);
            }
        }
    }

    /**
     * Sends the current isHandFree value, so callers must update the flag before calling this.
     */
    private void announceHandsFreeState() {
        Intent intent = new Intent();
        intent.setAction("com.ralmenix.talkback.action.phone");
        intent.putExtra("cmd", Commands.CMD_HANDSFREE);
        intent.putExtra("state", isHandFree);
        context.sendBroadcast(intent);
    }
}
