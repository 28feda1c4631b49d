/*
 * Builds a general dialog from the dialog_custom layout: the Builder only stores settings, and
 * create() inflates a new dialog and applies them. The dialog runs in one of two modes. If an
 * input listener is set, the input box is shown and the positive button reports the typed text.
 * Otherwise the positive button is an ordinary dialog button. The negative button is set up the
 * same way in both modes, the bottom bar is hidden when neither button is visible, and the window
 * is sized to 80% of the screen width.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

/**
 * 通用对话框：标题、消息、确定/取消按键，或一个输入框带一个按键
 */
public class CustomDialog extends Dialog {

    /**
     * The Builder always passes R.style.Dialog as the theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 输入框按键的回调，对话框不会自己关闭
     */
    public interface OnInputClickListner {
        /**
         * Called with the dialog and the box's current text when the input button is clicked.
         * Nothing dismisses the dialog here, so the listener must call dismiss() once the input is
         * accepted.
         */
        void onClick(Dialog dialog, String input);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText, negativeText, inputButtonText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private OnInputClickListner inputListener;
        private String inputDefaultText, inputHintText;
        /**
         * create() compares against exactly -1, so any other value, including 0, is applied to the
         * input box.
         */
        private int inputType = -1;
        /**
         * Only values above 0 add a filter, so a negative value also means no limit.
         */
        private int inputMaxLength;
        private boolean singleLine;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setInputButton(String text, OnInputClickListner listener) {
            inputButtonText = text;
            inputListener = listener;
            return this;
        }

        public Builder setInputDefaultText(String text) {
            inputDefaultText = text;
            return this;
        }

        public Builder setInputHintText(String text) {
            inputHintText = text;
            return this;
        }

        /** -1 为默认的文本输入 */
        public Builder setInputType(int type) {
            inputType = type;
            return this;
        }

        /** 0 为不限长度 */
        public Builder setInputMaxLength(int maxLength) {
            inputMaxLength = maxLength;
            return this;
        }

        public Builder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the builder's current fields, so one builder can
         * create several dialogs.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = View.inflate(context, R.layout.dialog_custom, null);
            dialog.setContentView(layout);

            TextView titleView = (TextView) layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = (TextView) layout.findViewById(R.id.message);
            // Unlike the title, the message is hidden only when null, so an empty string leaves a
            // visible but empty message view.
            if (message == null) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
            final EditText input = (EditText) layout.findViewById(R.id.input);
            // Input mode is chosen by the listener alone, not by the button text. In this mode
            // positiveText and positiveListener are ignored.
            if (inputListener != null) {
                input.setVisibility(View.VISIBLE);
                // before the input type, whose transformation (a password's) it would replace
                input.setSingleLine(singleLine);
                // For example, TYPE_TEXT_VARIATION_PASSWORD alone is 0x80 and has no class bits,
                // so it becomes 0x81 (TYPE_CLASS_TEXT | password). A value that already carries a
                // class is passed through unchanged.
                if (inputType != -1) {
                    // 只给了变体（如密码）时补上文本类
                    input.setInputType((inputType & InputType.TYPE_MASK_CLASS) == 0
                            ? inputType | InputType.TYPE_CLASS_TEXT : inputType);
                }
                if (inputMaxLength > 0) {
                    // setFilters replaces the whole filter array, so any filters the layout gave
                    // this EditText are dropped.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                }
                if (inputDefaultText != null) {
                    input.setText(inputDefaultText);
                    // Puts the caret after the default text so typing appends to it.
                    input.setSelection(input.getText().length());
                }
                if (inputHintText != null) {
                    input.setHint(inputHintText);
                }
                positiveButton.setText(inputButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputListener.onClick(dialog, input.getText().toString());
                    }
                });
                // Asks for the soft keyboard to be shown when the dialog window gets focus.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                setButton(dialog, positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            // Runs in both modes, so an input dialog can still have a cancel-style button.
            setButton(dialog, negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With no visible button the empty bar is removed, and a touch outside the dialog then
            // cancels it.
            if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
                layout.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                dialog.setCanceledOnTouchOutside(true);
            }

            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // For example, a 1080 px wide screen gives an 864 px dialog, and the cast truncates
            // any fraction.
            p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            dialog.getWindow().setAttributes(p);
            return dialog;
        }

        /**
         * Hides the button when both text and listener are null. If a listener is given, it
         * receives the dialog and which, and must dismiss the dialog itself. Without a listener, a
         * click just dismisses. A null text keeps whatever label the layout has.
         */
        private void setButton(final Dialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null && listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
