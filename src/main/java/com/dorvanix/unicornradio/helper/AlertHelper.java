package com.dorvanix.unicornradio.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvanix.unicornradio.R;

/**
 * A small alert on android.app.AlertDialog: title, content text, a confirm button and an optional
 * cancel button, or, for PROGRESS_TYPE, a spinner without buttons. Setters chain and also update
 * a dialog already on screen; changeAlertType on a shown dialog shows it again in the new type
 * (e.g. a progress dialog turning into an error with an OK button).
 */
public class AlertHelper {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;
    public static final int PROGRESS_TYPE = 5;

    public interface OnAlertHelperClickListener {
        void onClick(AlertHelper alertHelper);
    }

    private final Context mContext;
    private int mAlertType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private int mCustomImageResId;
    private boolean mCancelable = true;
    private OnAlertHelperClickListener mConfirmClickListener;
    private OnAlertHelperClickListener mCancelClickListener;
    private final ProgressHelper mProgressHelper = new ProgressHelper();
    private AlertDialog mDialog;

    public AlertHelper(Context context) {
        this(context, NORMAL_TYPE);
    }

    public AlertHelper(Context context, int alertType) {
        this.mContext = context;
        this.mAlertType = alertType;
    }

    public AlertHelper setTitleText(String text) {
        mTitleText = text;
        if (mDialog != null) {
            mDialog.setTitle(text);
        }
        return this;
    }

    public AlertHelper setContentText(String text) {
        mContentText = text;
        if (mDialog != null) {
            mDialog.setMessage(text);
        }
        return this;
    }

    public AlertHelper setConfirmText(String text) {
        mConfirmText = text;
        return this;
    }

    public AlertHelper setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    /**
     * With no listener (or null) the button just closes the dialog.
     */
    public AlertHelper setConfirmClickListener(OnAlertHelperClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public AlertHelper setCancelClickListener(OnAlertHelperClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public AlertHelper setCustomImage(int resId) {
        mCustomImageResId = resId;
        return this;
    }

    public AlertHelper setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public void changeAlertType(int alertType) {
        mAlertType = alertType;
        if (isShowing()) {
            mDialog.dismiss();
            show();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitleText)
                .setMessage(mContentText)
                .setCancelable(mCancelable);

        if (mCustomImageResId != 0) {
            builder.setIcon(mCustomImageResId);
        } else if (mAlertType == ERROR_TYPE || mAlertType == WARNING_TYPE) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        if (mAlertType == PROGRESS_TYPE) {
            ProgressBar progressBar = new ProgressBar(mContext);
            mProgressHelper.attach(progressBar);
            builder.setView(progressBar);
        } else {
            mProgressHelper.attach(null);
            builder.setPositiveButton(mConfirmText != null ? mConfirmText : mContext.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onButton(mConfirmClickListener);
                        }
                    });
            if (mCancelText != null || mCancelClickListener != null) {
                builder.setNegativeButton(mCancelText != null ? mCancelText : mContext.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onButton(mCancelClickListener);
                            }
                        });
            }
        }
        mDialog = builder.show();
    }

    private void onButton(OnAlertHelperClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    /**
     * The spinner of a progress alert: its colour, and stopping it when the work is done.
     */
    public static class ProgressHelper {

        private ProgressBar mProgressBar;
        private Integer mBarColor;
        private boolean mSpinning = true;

        private void attach(ProgressBar progressBar) {
            mProgressBar = progressBar;
            apply();
        }

        public void setBarColor(int color) {
            mBarColor = color;
            apply();
        }

        public void stopSpinning() {
            mSpinning = false;
            apply();
        }

        private void apply() {
            if (mProgressBar == null) {
                return;
            }
            if (mBarColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(mBarColor));
            }
            mProgressBar.setVisibility(mSpinning ? View.VISIBLE : View.GONE);
        }
    }
}
