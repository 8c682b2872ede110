/*
 * Parses the asset's tab-separated lines into ExpressionItems and lists them. Items up to the
 * stored course index are open, and later ones get a lock prefix. Tapping an open item fills and
 * shows the expression panel and plays its audio. The learned button raises the stored index only
 * when the current item is the newest unlocked one, then hides the panel and redraws the list.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.ExpressionItem
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R

/** The expressions course: expressions/expressions.txt in order; UserPrefs' expression course counts the learned ones. */
class ExpressionMapForm : EdgeToEdgeActivity() {

    private val items = ArrayList<ExpressionItem>()
    private var current = 0
    private val mediaPlayer = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expression_map_form)
        for ((i, line) in ContentLoader.readAssetText(this, "expressions/expressions.txt").lines().withIndex()) {
            val parts = line.split("\t")
            // Lines with fewer than four fields are skipped, but i counts every line, skipped ones
            // included.
            if (parts.size >= 4) items.add(ExpressionItem(parts[0], parts[1], parts[2], i, parts[3]))
        }
        val list = findViewById<ListView>(R.id.expressionList)
        // Taps on locked rows are ignored: with progress 2, positions 0 to 2 open and position 3
        // onward does nothing.
        list.setOnItemClickListener { _, _, position, _ -> if (position <= UserPrefs.getExpressionCourse(this)) showExpression(position) }
        findViewById<View>(R.id.learnedBtn).setOnClickListener {
            // Learning an earlier item again leaves progress unchanged. Only the frontier item at
            // index progress moves it up by one.
            if (current == UserPrefs.getExpressionCourse(this)) UserPrefs.setExpressionCourse(this, current + 1)
            findViewById<View>(R.id.expressionPanel).visibility = View.GONE
            showMap()
        }
        findViewById<View>(R.id.playBtn).setOnClickListener { ContentLoader.playAudioAsset(this, items[current].audioName, mediaPlayer) }
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        showMap()
    }

    private fun showMap() {
        val progress = UserPrefs.getExpressionCourse(this)
        val labels = items.mapIndexed { i, item -> (if (i <= progress) "" else "\uD83D\uDD12 ") + "${i + 1}. ${item.subExpression}" }
        findViewById<ListView>(R.id.expressionList).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, labels)
        // Progress can pass the item count once the last item is learned, so the displayed count
        // is capped.
        findViewById<TextView>(R.id.progressText).text = "${minOf(progress, items.size)} / ${items.size}"
    }

    private fun showExpression(position: Int) {
        current = position
        val item = items[position]
        findViewById<TextView>(R.id.expressionText).text = item.expression
        findViewById<TextView>(R.id.subExpressionText).text = item.subExpression
        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.expressionImage), "images/expressions/${item.imageName}.png", 200, 200)
        findViewById<View>(R.id.expressionPanel).visibility = View.VISIBLE
        ContentLoader.playAudioAsset(this, item.audioName, mediaPlayer)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }
}
