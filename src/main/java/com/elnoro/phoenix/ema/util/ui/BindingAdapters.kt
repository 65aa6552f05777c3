/*
 * Shows dialogs from data binding and remembers, per view, the dialog it showed so that the next
 * binding can replace it.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import java.util.WeakHashMap

/**
 * Weak keys: an entry goes away with its view, so a dropped view doesn't keep its dialog
 * referenced here.
 */
private val shownDialogs = WeakHashMap<View, AlertDialog>()

/**
 * Shows the content as a dialog, replacing the one this view showed before; null content shows none.
 */
fun bindAlertDialog(view: View, content: AlertDialogContent?, positive: DialogButtonListener?,
                    neutral: DialogButtonListener?, negative: DialogButtonListener?,
                    onDismiss: DialogInterface.OnDismissListener?, onCancel: DialogCancelListener?) {
    // Runs before the null check, so binding null content also dismisses the dialog shown before.
    shownDialogs.remove(view)?.dismiss()
    if (content == null) return
    // Adds the content's id to each button click so that one listener can serve several dialogs.
    fun forward(listener: DialogButtonListener?) = DialogInterface.OnClickListener { dialog, which ->
        listener?.onClick(dialog, which, content.id)
    }
    val dialog = AlertDialog.Builder(view.context)
            .setTitle(content.title)
            .setMessage(content.message)
            .setCancelable(content.cancelable)
            .apply {
                content.positiveButtonText?.let { setPositiveButton(it, forward(positive)) }
                content.neutralButtonText?.let { setNeutralButton(it, forward(neutral)) }
                content.negativeButtonText?.let { setNegativeButton(it, forward(negative)) }
            }
            .setOnDismissListener(onDismiss)
            .setOnCancelListener { onCancel?.onCancel(it, content.id) }
            .show()
    shownDialogs[view] = dialog
}
