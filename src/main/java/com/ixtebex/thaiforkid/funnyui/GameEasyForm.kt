/*
 * Each round shuffles the topic's words and deals the first three to the three picture views,
 * tagging each view with its WordItem. One of those three is played as the answer. pick compares
 * the tapped view's tag with the answer by reference. A miss marks that picture and keeps the
 * round. A hit adds 3 to score and points, saves, records the word under game "5" and deals again.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R

/** Listen and pick: the word is heard, one of three pictures shows it (game "5"). */
class GameEasyForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    private lateinit var words: ArrayList<WordItem>
    private lateinit var answer: WordItem
    private lateinit var pictures: List<ImageView>
    private val player = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_easy)
        topic = intent.extras!!.getString("Topic")!!
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        pictures = listOf(R.id.picture1, R.id.picture2, R.id.picture3).map { findViewById<ImageView>(it) }
        pictures.forEach { p -> p.setOnClickListener { pick(p) } }
        findViewById<View>(R.id.btnPlay).setOnClickListener { ContentLoader.playOrSpeak(this, answer, null, player) }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextRound()
    }

    private fun nextRound() {
        words.shuffle()
        // The index lies between 0 and pictures.size - 1 after the shuffle, so the answer is one
        // of the words shown. The topic needs at least three words for the dealing loop.
        answer = words[ContentLoader.randomInt(0, pictures.size - 1)]
        pictures.forEachIndexed { i, p ->
            p.tag = words[i]
            p.setBackgroundResource(R.drawable.buttonNormal)
            ContentLoader.loadImage(this, p, words[i].imageName, 200, 200)
        }
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
        ContentLoader.playOrSpeak(this, answer, null, player)
    }

    private fun pick(picture: ImageView) {
        // Comparing by reference works because the tags hold the same WordItem objects taken from
        // words.
        if (picture.tag !== answer) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            picture.setBackgroundResource(R.drawable.buttonWrong)
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        UserPrefs.addScore(this, 3)
        ContentLoader.setPoints(ContentLoader.getPoints() + 3)
        ContentLoader.saveProgress(this)
        ContentLoader.getDatabase()!!.addWordIfAbsent(answer, topic.lowercase(), "5")
        nextRound()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
