/*
 * Each round picks a random word from the topic named in the Topic extra, clears the input and
 * plays the word. check compares the typed text with the word's thai field. A wrong answer plays a
 * sound and marks the field, and the word stays the same. A right answer adds 3 to both UserPrefs'
 * score and ContentLoader's points, saves, records the word and starts a new round. One
 * MediaPlayer serves every replay and is released in onDestroy.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R

/** Dictation: hear a word and type it; a right answer scores (game "15"). */
class DictationForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    private lateinit var words: ArrayList<WordItem>
    private lateinit var answer: WordItem
    private lateinit var answerText: EditText
    private val player = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dictation)
        // Both !! throw if the Topic extra is missing, so callers must always pass it.
        topic = intent.extras!!.getString("Topic")!!
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        answerText = findViewById(R.id.answerText)
        findViewById<View>(R.id.btnCheck).setOnClickListener { check() }
        findViewById<View>(R.id.btnPlay).setOnClickListener { ContentLoader.playOrSpeak(this, answer, null, player) }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextRound()
    }

    private fun nextRound() {
        // Nothing excludes the previous answer, so the same word can come up twice in a row.
        answer = words[ContentLoader.randomInt(0, words.size - 1)]
        answerText.setText("")
        answerText.setBackgroundResource(R.drawable.buttonNormal)
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
        ContentLoader.playOrSpeak(this, answer, null, player)
    }

    private fun check() {
        if (!ContentLoader.isCorrectAnswer(answerText.text.toString(), answer.thai)) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            answerText.setBackgroundResource(R.drawable.buttonWrong)
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        UserPrefs.addScore(this, 3)
        ContentLoader.setPoints(ContentLoader.getPoints() + 3)
        ContentLoader.saveProgress(this)
        // The word is stored under the lowercased topic with game id "15".
        ContentLoader.getDatabase()!!.addWordIfAbsent(answer, topic.lowercase(), "15")
        nextRound()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
