package com.ixtebex.thaiforkid

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/** A small dialog that shows a word's information text. */
class WordInfoDialog(context: Context, private val word: String) : Dialog(context) {
    init {
        setContentView(TextView(context).apply {
            text = word
            textSize = 22f
            setPadding(48, 48, 48, 48)
        })
    }
}
