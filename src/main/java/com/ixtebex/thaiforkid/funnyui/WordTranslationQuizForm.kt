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

    private fun translation(w: WordItem): String = when (language) {
        "vi" -> w.sampleText
        "nl" -> w.imageKey
        "hu" -> w.hint
        "pt" -> w.antonym
        "fr" -> w.sentence
        "bn" -> w.syllable
        "ro" -> w.meaningEn
        "fi" -> w.altTopic
        "nb" -> w.wordTypeHint
        "sv" -> w.phoneticHint
        "da" -> w.genre
        "it" -> w.pronunciationSound
        "po" -> w.root
        "uk" -> w.answer
        "es" -> w.example
        "ms" -> w.tone
        "tr" -> w.thaiTopic
        "de" -> w.synonym
        "ar" -> w.usage
        "id" -> w.syllables
        "he" -> w.level
        "gr" -> w.audioTag
        "hi" -> w.roleHint
        "cs" -> w.bodyPart
        "ru" -> w.definition
        "cns" -> w.exampleTranslation
        "cnt" -> w.lesson
        "ja" -> w.thaiMeaning
        "ko" -> w.romanization
        else -> w.phonetic
    }

    private fun nextRound() {
        words.shuffle()
        answer = words[ContentLoader.randomInt(0, choices.size - 1)]
        (findViewById<View>(R.id.titleText) as TextView).text = answer.gender
        choices.forEachIndexed { i, b ->
            b.tag = words[i]
            b.text = translation(words[i])
            b.setBackgroundResource(R.drawable.buttonNormal)
        }
        (findViewById<View>(R.id.scoreText) as TextView).text = UserPrefs.getScore(this).toString()
    }

    private fun pick(choice: Button) {
        if (choice.tag !== answer) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            choice.setBackgroundResource(R.drawable.buttonWrong)
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        UserPrefs.addScore(this, 3)
        ContentLoader.setSelectedIndex(ContentLoader.getSelectedIndex() + 3)
        ContentLoader.saveProgress(this)
        ContentLoader.getState()!!.addWordIfAbsent(answer, topic.lowercase(), "24")
        nextRound()
    }
}
