/*
 * Runs a quiz: a Thai word is shown with four buttons of translations in the language stored in
 * UserPrefs, and the learner picks the matching one. Each round shuffles the topic's words, puts
 * the first four on the buttons with each word as its button's tag, and chooses the answer among
 * those four. A right pick scores and starts the next round. A wrong pick marks that button and
 * lets the learner try again.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R

/** A Thai word and four translations in the user's language; pick the right one (game "24"). */
class WordTranslationQuizForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    /**
     * Read once in onCreate, so a language change takes effect the next time the screen opens.
     */
    private lateinit var language: String
    private lateinit var words: ArrayList<WordItem>
    private lateinit var answer: WordItem
    private lateinit var choices: List<Button>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_translation_quiz)
        topic = intent.extras!!.getString("Topic")!!
        language = UserPrefs.getLanguage(this)
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        choices = listOf(R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4).map { findViewById<Button>(it) }
        choices.forEach { b -> b.setOnClickListener { pick(b) } }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextRound()
    }

    /**
     * Maps the stored language code to the matching translation field; any code not listed falls
     * back to English.
     */
    private fun translation(w: WordItem): String = when (language) {
        "vi" -> w.vietnamese
        "nl" -> w.dutch
        "hu" -> w.hungarian
        "pt" -> w.portuguese
        "fr" -> w.french
        "bn" -> w.bengali
        "ro" -> w.romanian
        "fi" -> w.finnish
        "nb" -> w.norwegian
        "sv" -> w.swedish
        "da" -> w.danish
        "it" -> w.italian
        "po" -> w.polish
        "uk" -> w.ukrainian
        "es" -> w.spanish
        "ms" -> w.malay
        "tr" -> w.turkish
        "de" -> w.german
        "ar" -> w.arabic
        "id" -> w.indonesian
        "he" -> w.hebrew
        "gr" -> w.greek
        "hi" -> w.hindi
        "cs" -> w.czech
        "ru" -> w.russian
        "cns" -> w.chineseSimplified
        "cnt" -> w.chineseTraditional
        "ja" -> w.japanese
        "ko" -> w.korean
        else -> w.english
    }

    private fun nextRound() {
        words.shuffle()
        // The index is below the number of buttons, so the answer is one of the four words placed
        // on them.
        answer = words[ContentLoader.randomInt(0, choices.size - 1)]
        findViewById<TextView>(R.id.titleText).text = answer.thai
        choices.forEachIndexed { i, b ->
            b.tag = words[i]
            b.text = translation(words[i])
            // Clears any button marked wrong in the previous round.
            b.setBackgroundResource(R.drawable.buttonNormal)
        }
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
    }

    private fun pick(choice: Button) {
        // Compared by reference, since the tag and the answer are the same word object when the
        // pick is right. A wrong button keeps its wrong background until the next round.
        if (choice.tag !== answer) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            choice.setBackgroundResource(R.drawable.buttonWrong)
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        // A right pick gives 3 points to the stored score and to the ContentLoader points, saves
        // them and records the word for game "24".
        UserPrefs.addScore(this, 3)
        ContentLoader.setPoints(ContentLoader.getPoints() + 3)
        ContentLoader.saveProgress(this)
        ContentLoader.getDatabase()!!.addWordIfAbsent(answer, topic.lowercase(), "24")
        nextRound()
    }
}
