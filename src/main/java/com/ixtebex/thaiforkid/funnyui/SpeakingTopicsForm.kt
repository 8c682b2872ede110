/*
 * Builds one row per text file in the speaking assets folder, sorted by file name. Each row's two
 * buttons open the phrases screen or the recording practice for that topic. Both screens receive
 * the same two extras: the file name without its extension as "topic_id", and a display title.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R

/** The speaking topics (assets/speaking/<topic>.txt): each opens its phrases, or the record-yourself practice. */
class SpeakingTopicsForm : EdgeToEdgeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speaking_topics_form)
        val topicList = findViewById<LinearLayout>(R.id.topicList)
        for (topicId in assets.list("speaking")!!.map { it.removeSuffix(".txt") }.sorted()) {
            // For example "food.txt" gives the id "food" and the title "Food"; only the first
            // letter is upper-cased.
            val title = topicId.replaceFirstChar { it.uppercase() }
            val row = layoutInflater.inflate(R.layout.speaking_topic_row, topicList, false)
            row.findViewById<TextView>(R.id.txtTopic).text = title
            row.findViewById<Button>(R.id.btnPhrases).setOnClickListener { open(SpeakingPhrasesForm::class.java, topicId, title) }
            row.findViewById<Button>(R.id.btnRecord).setOnClickListener { open(LearnSpeakingWithRecordingForm::class.java, topicId, title) }
            topicList.addView(row)
        }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * Opens the given screen with "topic_id" and "title" as string extras.
     */
    private fun open(screen: Class<*>, topicId: String, title: String) {
        startActivity(Intent(this, screen).putExtra("topic_id", topicId).putExtra("title", title))
    }
}
