/*
 * Assembles a dialog from the custom_dialog layout. Builder collects the title, message, optional
 * message gravity and up to two button texts with listeners, and create binds them to the layout's
 * views. A button whose text was never set is hidden, and the divider shows only when both buttons
 * are set. Each create call builds a new dialog and does not show it.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * 通用提示对话框：标题、内容和最多两个按钮，由Builder创建
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * -1 means "not set", which leaves the layout's own gravity on the message.
         */
        private int gravity = -1;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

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

        /**
         * 内容文字的对齐方式
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Must come before setContentView, because Android refuses a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(title);
            TextView messageTv = (TextView) dialog.findViewById(R.id.custom_dialog_message);
            messageTv.setText(message);
            if (gravity != -1) {
                messageTv.setGravity(gravity);
            }
            bindButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // Example: with only a positive button, one button is visible and no divider.
            if (positiveButtonText == null || negativeButtonText == null) {
                dialog.findViewById(R.id.custom_dialog_button_divider).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open unless the listener dismisses it.
                    // Without one, the click simply closes it.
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
