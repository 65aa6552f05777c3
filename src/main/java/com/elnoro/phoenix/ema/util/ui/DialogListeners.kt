package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface

interface DialogButtonListener {
    /**
     * @param buttonId the platform button (DialogInterface.BUTTON_*), id the [AlertDialogContent.id]
     */
    fun onClick(dialog: DialogInterface, buttonId: Int, id: Int)
}

interface DialogCancelListener {
    fun onCancel(dialog: DialogInterface, id: Int)
}
