/*
 * Builds a themed dialog with an optional title, two message lines, custom content, positive and
 * negative buttons and a close icon. The Builder's setters only record values. create() inflates
 * gs_dialog_with_close_btn and passes it to create(View, dialog), which fills or hides each part
 * depending on whether its value was set. After creation, setDialogMsg, the setPositiveButton...
 * methods and setNegativeButtonTextColor change the live views directly through the stored layout.
 * Each button dismisses the dialog after running its listener.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.utils.ResManager;

public class CustomCloseBtnDialog extends Dialog {

    public CustomCloseBtnDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomCloseBtnDialog(Context context) {
        super(context);
    }

    public static class Builder {
        protected Context context;
        private String message;
        private String message2;
        private String title;
        private boolean isShowCloseBtn;
        private String positiveButtonText;
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, inherited through
         * Dialog.
         */
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        private View contentView;
        private TextView tvMsg;
        private TextView tvMsg2;
        /**
         * Root view from the last create() call; it stays null until then, and the post-create
         * setters use that as their guard.
         */
        private View layout;


        /**
         * create assigns tvMsg only when a message was set, so this works only after such a
         * create.
         */
        public void setDialogMsg(CharSequence msg) {
            tvMsg.setText(msg);
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Resource overloads resolve the text at once, using the Context given to the
            // constructor.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage2(String message2) {
            this.message2 = message2;
            return this;
        }

        public Builder setMessage2(int message2) {
            this.message2 = (String) context.getText(message2);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set whether the close button is shown
         */
        public Builder setIsShowCloseBtn(boolean b) {
            this.isShowCloseBtn = b;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // The button is shown only if the text given here is non-null; a listener alone does
            // not make it appear.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Changes the button on the already inflated layout. Before create() the call is dropped,
         * and the stored positiveButtonText is never updated.
         */
        public void setPositiveButtonText(String text) {
            if (layout == null) {
                return;
            }
            Button btn = (Button) layout
                    .findViewById(ResManager.getId("gs_positiveButton"));
            btn.setText(text);
        }

        public void setPositiveButtonTextColor(int color) {
            if (layout == null) {
                return;
            }
            Button btn = (Button) layout
                    .findViewById(ResManager.getId("gs_positiveButton"));
            btn.setTextColor(color);
        }

        public void setPositiveButtonEnable(boolean enable) {
            if (layout == null) {
                return;
            }
            Button btn = (Button) layout
                    .findViewById(ResManager.getId("gs_positiveButton"));
            // Only toggles clickability; the button's appearance and enabled state stay as they
            // are.
            btn.setClickable(enable);
        }

        public void setNegativeButtonTextColor(int color) {
            if (layout == null) {
                return;
            }
            Button btn = (Button) layout
                    .findViewById(ResManager.getId("gs_negativeButton"));
            btn.setTextColor(color);
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            // A null text hides the negative button in create.
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomCloseBtnDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomCloseBtnDialog dialog = new CustomCloseBtnDialog(context,
                    ResManager.getStyleId("gs_dialog"));
            // Kept in the field so the post-create setters can reach the buttons.
            layout = inflater.inflate(
                    ResManager.getLayoutId("gs_dialog_with_close_btn"), null);
            // Added at full width and wrap-content height before the fields are bound.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return create(layout, dialog);
        }

        /**
         * This public overload lets a caller supply its own layout and dialog. The layout must
         * contain the ids looked up here, since the lookup results are dereferenced without null
         * checks.
         */
        public CustomCloseBtnDialog create(View layout,
                                           final CustomCloseBtnDialog dialog) {
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(ResManager.getId("gs_title")))
                        .setText(title);
            } else {
                // With no title, both the title text and the image above it (gs_iv_top) are
                // hidden, so the dialog starts directly with its message.
                layout.findViewById(ResManager.getId("gs_title")).setVisibility(
                        View.GONE);
                layout.findViewById(ResManager.getId("gs_iv_top")).setVisibility(
                        View.GONE);
            }
            // The icon gets a dismiss handler whether it is shown or not, and no listener is
            // called for it.
            layout.findViewById(ResManager.getId("gs_iv_close_dialog"))
                    .setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
            layout.findViewById(ResManager.getId("gs_iv_close_dialog"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(ResManager.getId("gs_positiveButton")))
                        .setText(positiveButtonText);
                ((Button) layout.findViewById(ResManager.getId("gs_positiveButton")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener field is read at click time, not at build time, so
                                // a later setPositiveButton call swaps the callback of an existing
                                // dialog but not its text. The listener runs before dismiss, so
                                // the dialog is still showing when it is called.
                                if (positiveButtonClickListener != null) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(ResManager.getId("gs_positiveButton"))
                        .setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(ResManager.getId("gs_negativeButton")))
                        .setText(negativeButtonText);
                ((Button) layout.findViewById(ResManager.getId("gs_negativeButton")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (negativeButtonClickListener != null) {
                                    // Reports BUTTON_NEGATIVE to the listener, then dismisses;
                                    // with no listener the click only dismisses.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                dialog.dismiss();
                            }
                        });
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(ResManager.getId("gs_negativeButton"))
                        .setVisibility(View.GONE);
            }

            // The centre divider only belongs between two buttons, so it is hidden when either is
            // missing. For example, a positive button alone leaves one button and no divider.
            if (positiveButtonText == null || negativeButtonText == null) {
                layout.findViewById(ResManager.getId("gs_iv_bottom_center"))
                        .setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                tvMsg = ((TextView) layout.findViewById(ResManager
                        .getId("gs_message")));
                tvMsg.setText(message);
            } else {
                // A null message collapses the view with GONE, so it takes no space.
                layout.findViewById(ResManager.getId("gs_message")).setVisibility(
                        View.GONE);
            }

            // set the second content message
            if (message2 != null) {
                tvMsg2 = ((TextView) layout.findViewById(ResManager
                        .getId("gs_message_2")));
                tvMsg2.setText(message2);
            } else {
                layout.findViewById(ResManager.getId("gs_message_2")).setVisibility(
                        View.GONE);
            }
            // add the contentView to the dialog body
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(ResManager.getId("gs_content")))
                        .removeAllViews();
                ((LinearLayout) layout
                        .findViewById(ResManager.getId("gs_content")))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Any custom content has already replaced the children of gs_content at wrap-content
            // size. The same dialog object that was passed in is returned, holding the filled
            // layout.
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
