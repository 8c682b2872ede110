/*
 * Runs a matching game. A grid shows pictures of words from the topic, and the Thai text of one of
 * them is shown at a time; tapping the right picture hides it. The queue "left" holds the words
 * still to match, shuffled apart from the grid's order, and its first element is the one
 * displayed. When the queue empties, nextSet() refills the grid and the queue with a new shuffle.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R

/** Match words_count words to their pictures: each word shown in turn, tap its picture (game "21"). */
class WordMatchingForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    private lateinit var words: ArrayList<WordItem>
    /**
     * Words not yet matched in the current set; its first element is the word shown.
     */
    private val left = ArrayList<WordItem>()
    private val pictures = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_matching)
        topic = intent.extras!!.getString("Topic")!!
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        val grid = findViewById<GridLayout>(R.id.pictureGrid)
        // The picture count is the "words_count" extra, capped at the number of words in the
        // topic. For example, 6 requested from a topic of 4 words gives 4 pictures.
        repeat(minOf(intent.extras!!.getInt("words_count"), words.size)) {
            val picture = layoutInflater.inflate(R.layout.matching_picture, grid, false) as ImageView
            picture.setOnClickListener { pick(picture) }
            pictures.add(picture)
            grid.addView(picture)
        }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextSet()
    }

    private fun nextSet() {
        words.shuffle()
        pictures.forEachIndexed { i, p ->
            p.tag = words[i]
            p.visibility = View.VISIBLE
            ContentLoader.loadImage(this, p, words[i].imageName, 150, 150)
            // The queue is empty here, since nextSet() runs only at start and after the last
            // match, so it ends up holding exactly the pictured words.
            left.add(words[i])
        }
        // Shuffled separately so the words are asked in a different order than the grid shows
        // them.
        left.shuffle()
        showWord()
    }

    private fun showWord() {
        findViewById<TextView>(R.id.wordText).text = left[0].thai
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
    }

    private fun pick(picture: ImageView) {
        // The picture's tag and left[0] are the same word object when they match. A wrong tap only
        // plays a sound and leaves the picture in place.
        if (picture.tag !== left[0]) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        picture.visibility = View.INVISIBLE
        UserPrefs.addScore(this, 2)
        ContentLoader.setPoints(ContentLoader.getPoints() + 2)
        ContentLoader.saveProgress(this)
        // removeAt(0) both records the matched word under game "21" and moves the queue on to the
        // next word.
        ContentLoader.getDatabase()!!.addWordIfAbsent(left.removeAt(0), topic.lowercase(), "21")
        if (left.isEmpty()) nextSet() else showWord()
    }
}
