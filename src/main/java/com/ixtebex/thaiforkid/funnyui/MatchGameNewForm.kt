/*
 * Reads its mode from the extras. A course run loads the course vocabulary and takes its title
 * from course_title, while a free run loads the words of Topic. resetBoard deals the shuffled
 * words into tile pairs through ContentLoader.dealPairs and clears the pairing state. onTileClick
 * plays the word of each tapped tile and pairs tiles through firstTile. When every pair is found,
 * showCompletion adds one point per pair. It then shows the replay button or, in a course, records
 * the scene, shows the pass panel and, a second later, the continue button that opens
 * PictureMemoryForm.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import app.topics.UserPrefs
import app.topics.WordItem
import com.ixtebex.thaiforkid.R
import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * The sound-matching game of MatchGameForm for `words_count` covered tiles: a tile plays its word,
 * two tiles of the same word make a pair. In a course (`called_from_course`) a pass sets the next
 * scene and opens PictureMemoryForm.
 */
class MatchGameNewForm : EdgeToEdgeActivity(), View.OnClickListener {
    private var fromCourse = false
    private var courseId = 0
    private var courseTitle = ""
    private var level = 2
    /**
     * This stays "-" in a course run, where the Topic extra is not read.
     */
    private var topicStr = "-"
    private var wordsCount = 6
    private val tiles = ArrayList<ImageButton>()
    /**
     * The waiting first tile of a pair, or null when no tile is waiting for a partner.
     */
    private var firstTile: ImageButton? = null
    private var matchedPairs = 0
    private lateinit var statusText: TextView
    private lateinit var scoreText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.match_game_new)
        val extras = intent.extras!!
        fromCourse = extras.getBoolean("called_from_course", false)
        wordsCount = extras.getInt("words_count", 6)
        level = extras.getInt("level", 2)
        ContentLoader.initDatabase(this)
        val title = findViewById<TextView>(R.id.txtTitle)
        if (fromCourse) {
            courseId = extras.getInt("course_id")
            courseTitle = extras.getString("course_title")!!
            title.text = courseTitle
        } else {
            topicStr = extras.getString("Topic")!!
            title.text = if (topicStr.contains("-")) "Matching game" else Topic.valueOf(topicStr).title
        }
        statusText = findViewById(R.id.txtStatus)
        scoreText = findViewById(R.id.txtScore)
        scoreText.text = UserPrefs.getScore(this).toString()
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.btnReplay).setOnClickListener(this)
        findViewById<View>(R.id.btnCourseNext).setOnClickListener(this)
        resetBoard()
    }

    private fun resetBoard() {
        val words = if (fromCourse) ContentLoader.loadVocabCourse(this, courseId) else ContentLoader.wordsForTopic(this, topicStr)
        words.shuffle()
        tiles.clear()
        tiles.addAll(ContentLoader.dealPairs(this, findViewById(R.id.tilesGrid), words, wordsCount) { onTileClick(it) })
        firstTile = null
        matchedPairs = 0
        statusText.text = "Tap to hear"
        findViewById<View>(R.id.btnReplay).visibility = View.INVISIBLE
    }

    private fun onTileClick(tile: ImageButton) {
        val item = tile.tag as WordItem
        ContentLoader.playOrSpeak(this, item, null, MediaPlayer())
        // The word still plays for matched tiles or a repeated tap on the waiting tile, but those
        // taps change nothing else.
        if (item.isSelected || tile === firstTile) return
        val first = firstTile
        if (first == null) {
            firstTile = tile
            tile.setImageResource(R.drawable.tile_selected)
            return
        }
        // This is cleared before the check, so after a miss the next tap starts a new pair. Only
        // the first tile was marked, so only it turns back.
        firstTile = null
        if (!ContentLoader.isCorrectAnswer(item.word, (first.tag as WordItem).word)) {
            first.setImageResource(R.drawable.card_back)
            statusText.text = "WRONG!"
            return
        }
        // Marking both tiles' items keeps either tile from being paired again.
        item.isSelected = true
        (first.tag as WordItem).isSelected = true
        ContentLoader.loadImage(this, tile, item.imageName, 200, 200)
        ContentLoader.loadImage(this, first, item.imageName, 200, 200)
        statusText.text = "COMPLETED"
        matchedPairs++
        if (!fromCourse) ContentLoader.getDatabase()?.addWordIfAbsent(item, topicStr.lowercase(), "82")
        // tiles.size / 2 is the pair count: twelve tiles end after six matches.
        if (matchedPairs >= tiles.size / 2) showCompletion()
    }

    private fun showCompletion() {
        // One point per pair, so a 12-tile board adds 6 to both score and points.
        val points = tiles.size / 2
        UserPrefs.addScore(this, points)
        ContentLoader.setPoints(ContentLoader.getPoints() + points)
        ContentLoader.saveProgress(this)
        scoreText.text = UserPrefs.getScore(this).toString()
        statusText.text = "+$points"
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.successSound))
        if (!fromCourse) {
            findViewById<View>(R.id.btnReplay).visibility = View.VISIBLE
            return
        }
        // The scene moves only for a course beyond the stored progress: level 1 sets the
        // pre-course scene to 2, and level 2 sets the course scene to 5.
        if (level == 1 && courseId > UserPrefs.getVocabCoursePre(this)) UserPrefs.setVocabCourseScenePre(this, 2)
        if (level == 2 && courseId > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(this, 5)
        findViewById<View>(R.id.relCourseResult).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtResult).text = ContentLoader.localizedPass(UserPrefs.getLanguage(this))
        findViewById<TextView>(R.id.btnCourseNext).text = ContentLoader.localizedContinue(UserPrefs.getLanguage(this))
        findViewById<KonfettiView>(R.id.konfettiView).start(ContentLoader.defaultChartConfig())
        Handler(Looper.getMainLooper()).postDelayed({ findViewById<View>(R.id.btnCourseNext).visibility = View.VISIBLE }, 1000)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnReplay -> resetBoard()
            R.id.btnCourseNext -> {
                val intent = Intent(this, PictureMemoryForm::class.java)
                // With NO_HISTORY the next game is dropped from the back stack once left.
                // words_count is fixed at 6 for the memory game.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("level", level)
                intent.putExtra("called_from_course", true)
                intent.putExtra("course_id", courseId)
                intent.putExtra("words_count", 6)
                intent.putExtra("course_title", courseTitle)
                startActivity(intent)
            }
        }
    }
}
