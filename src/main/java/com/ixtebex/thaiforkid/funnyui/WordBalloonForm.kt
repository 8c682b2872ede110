/*
 * Runs a listening game: a word's sound plays and the learner taps the balloon showing that word's
 * Thai text. Balloons are created once from the "poscount" extra. Each round relabels them from
 * the start of the shuffled word list and takes the answer from among those shown words. A wrong
 * tap hides that balloon; a right tap scores and starts the next round, which shows all balloons
 * again.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R

/** Words on balloons: tap the balloon of the word heard. poscount 1 shows 3 balloons (game "19"), 2 shows 6 ("20"). */
class WordBalloonForm : EdgeToEdgeActivity() {
    private lateinit var topic: String
    private lateinit var game: String
    private lateinit var words: ArrayList<WordItem>
    private lateinit var answer: WordItem
    private val balloons = ArrayList<Button>()
    private val player = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_balloon)
        topic = intent.extras!!.getString("Topic")!!
        val poscount = intent.extras!!.getInt("poscount")
        // poscount 1 gives game "19" and 3 balloons; poscount 2 gives "20" and 6 balloons.
        game = (18 + poscount).toString()
        ContentLoader.initDatabase(this)
        words = ContentLoader.wordsForTopic(this, topic)
        val sky = findViewById<LinearLayout>(R.id.balloonArea)
        repeat(3 * poscount) {
            val balloon = layoutInflater.inflate(R.layout.balloon, sky, false) as Button
            balloon.setOnClickListener { pick(balloon) }
            balloons.add(balloon)
            sky.addView(balloon)
        }
        findViewById<View>(R.id.btnPlay).setOnClickListener { ContentLoader.playOrSpeak(this, answer, null, player) }
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        nextRound()
    }

    private fun nextRound() {
        words.shuffle()
        // The index is bounded by the balloon count, so the answer is one of the words placed on
        // balloons below.
        answer = words[ContentLoader.randomInt(0, balloons.size - 1)]
        balloons.forEachIndexed { i, b ->
            b.tag = words[i]
            b.text = words[i].thai
            b.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.scoreText).text = UserPrefs.getScore(this).toString()
        ContentLoader.playOrSpeak(this, answer, null, player)
    }

    private fun pick(balloon: Button) {
        // Reference comparison works because the tag and the answer are the same list element. A
        // wrong tap only hides the balloon, so the learner can try the rest.
        if (balloon.tag !== answer) {
            ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.wrongSound))
            balloon.visibility = View.INVISIBLE
            return
        }
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        // A right tap gives 3 points to both the stored score and the ContentLoader points. It
        // saves them and records the word under game "19" or "20".
        UserPrefs.addScore(this, 3)
        ContentLoader.setPoints(ContentLoader.getPoints() + 3)
        ContentLoader.saveProgress(this)
        ContentLoader.getDatabase()!!.addWordIfAbsent(answer, topic.lowercase(), game)
        nextRound()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
