/*
 * Builds one ChoicePool round for each word of the topic up front, in shuffled order, then steps
 * roundIndex through them. showRound tags six image buttons with their choices' words, loads the
 * pictures and plays the round's answer. checkAnswer compares a tapped tag with the answer word. A
 * right pick locks the round through answered, scores, and shows the next round after 1.5 seconds.
 * A wrong pick marks and shakes the button and lets the child try again. After the last round, a
 * non-cancelable dialog finishes the activity.
 */
package com.ixtebex.thaiforkid.funnyui

import android.app.AlertDialog
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.topics.ChoicePool
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R

/**
 * Hard quiz: listen to a word and pick the matching image out of six. Right answers add 3 to the
 * score and record the word under game "7".
 */
class GameHardForm : EdgeToEdgeActivity(), View.OnClickListener {
    private val optionIds = intArrayOf(R.id.imgbtnOption1, R.id.imgbtnOption2, R.id.imgbtnOption3,
        R.id.imgbtnOption4, R.id.imgbtnOption5, R.id.imgbtnOption6)
    private var rounds = ArrayList<ChoicePool>()
    private var roundIndex = 0
    /**
     * Set on a right pick so that taps during the 1.5-second delay cannot score the same round
     * twice.
     */
    private var answered = false
    private var topic = ""
    private lateinit var scoreView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_level_hard)
        topic = intent.extras!!.getString("Topic")!!
        ContentLoader.initDatabase(this)

        val txtTopic = findViewById<TextView>(R.id.txtTopic)
        txtTopic.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Topic names containing a hyphen are not Topic constants, and valueOf would throw for
        // them, so they get a fixed title.
        txtTopic.text = if (topic.contains("-")) "Hard" else Topic.valueOf(topic).title
        scoreView = findViewById(R.id.txtStarScore)
        scoreView.text = UserPrefs.getScore(this).toString()

        val words = ContentLoader.wordsForTopic(this, topic)
        words.shuffle()
        // others is a separate list, so shuffling it leaves the round order in words unchanged.
        val others = ArrayList(words)
        for (w in words) {
            // A fresh shuffle a round, so each round deals other wrong pictures.
            others.shuffle()
            val pool = ChoicePool()
            pool.buildDistinctChoices(optionIds.size, others, w)
            rounds.add(pool)
        }
        for (id in optionIds) findViewById<View>(id).setOnClickListener(this)
        findViewById<View>(R.id.imgListen).setOnClickListener(this)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        showRound()
    }

    private fun showRound() {
        if (roundIndex >= rounds.size) {
            AlertDialog.Builder(this)
                .setMessage("You've finished this test.")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ -> finish() }
                .show()
            return
        }
        answered = false
        val choices = rounds[roundIndex].choices!!
        for (i in optionIds.indices) {
            val btn = findViewById<ImageButton>(optionIds[i])
            // The loop reads choices 0 to 5, so each pool must hold at least six choices.
            btn.tag = choices[i].word
            btn.setBackgroundResource(R.drawable.button_normal)
            ContentLoader.loadImage(this, btn, choices[i].imageName, 150, 150)
        }
        playAnswer()
    }

    private fun playAnswer() {
        // The guard stops the listen button from indexing past the end after the last round. Each
        // play creates a new MediaPlayer.
        if (roundIndex < rounds.size) ContentLoader.playOrSpeak(this, rounds[roundIndex].answer!!, null, MediaPlayer())
    }

    private fun checkAnswer(v: View) {
        if (answered) return
        val answer = rounds[roundIndex].answer!!
        if (ContentLoader.isCorrectAnswer(v.tag.toString(), answer.word)) {
            answered = true
            v.setBackgroundResource(R.drawable.button_correct)
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.soundCorrect))
            UserPrefs.addScore(this, 3)
            ContentLoader.setPoints(ContentLoader.getPoints() + 3)
            ContentLoader.saveProgress(this)
            ContentLoader.getDatabase()?.addWordIfAbsent(answer, topic.lowercase(), "7")
            scoreView.text = UserPrefs.getScore(this).toString()
            // roundIndex moves at once, so pressing listen during the delay already plays the next
            // round's word.
            roundIndex++
            Handler(Looper.getMainLooper()).postDelayed({ showRound() }, 1500)
        } else {
            v.setBackgroundResource(R.drawable.button_wrong)
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.soundWrong))
            YoYo.with(Techniques.Shake).duration(500).playOn(v)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.imgListen -> playAnswer()
            else -> checkAnswer(v)
        }
    }
}
