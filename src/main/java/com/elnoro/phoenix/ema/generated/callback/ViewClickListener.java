package com.elnoro.phoenix.ema.generated.callback;

import android.content.DialogInterface;

import com.elnoro.phoenix.ema.util.ui.DialogButtonListener;

/**
 * Forwards a dialog button press to its handler with the id this listener was made with.
 */
public final class ViewClickListener implements DialogButtonListener {
    final DialogClickHandler mListener;
    final int mSourceId;

    public ViewClickListener(DialogClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId, int dialogId) {
        mListener.onDialogClick(mSourceId, dialog, buttonId, dialogId);
    }

    public interface DialogClickHandler {
        void onDialogClick(int sourceId, DialogInterface dialog, int buttonId, int dialogId);
    }
}
