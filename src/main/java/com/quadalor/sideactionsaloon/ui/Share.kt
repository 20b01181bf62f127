package com.quadalor.sideactionsaloon.ui

import android.content.Context
import android.content.Intent

/** Opens the system share sheet for plain text, with [title] on the chooser. */
fun shareText(context: Context, text: String, title: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(Intent.createChooser(send, title))
}
