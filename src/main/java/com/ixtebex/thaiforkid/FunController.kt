/*
 * Shows a list of topics that is rebuilt in onResume, either from the database's bookmarked topics
 * or from every Topic value. A row's position indexes that same list, and the chosen topic's enum
 * name is passed to TopicActionsForm as the "Topic" extra.
 */
package com.ixtebex.thaiforkid

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import app.topics.TopicSummary
import com.ixtebex.thaiforkid.funnyui.TopicActionsForm

/** The topic list: every topic, or with "bookmarked" only the bookmarked ones; a topic opens TopicActionsForm. */
class FunController : EdgeToEdgeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fun_controller)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
    }

    /** The list is built on every return, so a topic un-bookmarked in TopicActionsForm leaves Bookmarks. */
    override fun onResume() {
        super.onResume()
        val bookmarked = intent.getBooleanExtra("bookmarked", false)
        // Must run before getDatabase, which only returns the static database that initDatabase
        // opens.
        ContentLoader.initDatabase(this)
        val topics = if (bookmarked) ContentLoader.getDatabase().bookmarkedTopics.map { (it as TopicSummary).topic } else Topic.values().toList()
        findViewById<TextView>(R.id.txtTitle).text = if (bookmarked) "Bookmarks" else "Topics"
        // Only the bookmarks view can be empty, since Topic always has nine values.
        findViewById<TextView>(R.id.txtEmpty).visibility = if (topics.isEmpty()) View.VISIBLE else View.GONE
        val list = findViewById<ListView>(R.id.topicList)
        // Each row shows the English title and then the Thai subtitle, separated by two spaces;
        // the list's order matches topics, which the click handler indexes by position.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, topics.map { "${it.title}  ${it.subtitle}" })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, TopicActionsForm::class.java).putExtra("Topic", topics[position].name))
        }
    }
}
