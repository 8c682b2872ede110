/*
 * Reads its mode from the extras, builds the picture list from stickers, the course vocabulary or
 * the Topic's words, and deals it into face-down card pairs through ContentLoader.dealPairs.
 * onCardClick turns cards over: firstCard holds the first card of a pair, and secondCard blocks
 * taps while a mismatched pair stays visible. Each match scores a point at once. When every pair
 * is found, showCompletion deals a new board, shows the replay button, or in a course records the
 * scene and reveals the continue button. Sticker images come from resources, and all other images
 * load through ContentLoader.loadImage.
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
 * A memory game of `words_count` face-down pictures: two taps turn two cards over, the same
 * picture makes a pair and adds a point. Topic "-u-" plays with sticker pictures;
 * `is_unlimited_match` deals a new board after each finished one. In a course a pass sets the next
 * scene and opens the next game (level 1: PuzzleGame2Form, level 2: MatchTheHalvesForm).
 */
class PictureMemoryForm : EdgeToEdgeActivity(), View.OnClickListener {
    private var fromCourse = false
    private var courseId = 0
    private var courseTitle = ""
    private var level = 2
    /**
     * This stays "-" in a course run; the value "-u-" selects the sticker set.
     */
    private var topicStr = "-"
    private var wordsCount = 6
    /**
     * Set from is_unlimited_match and read only outside a course.
     */
    private var unlimited = false
    private val cards = ArrayList<ImageButton>()
    private var firstCard: ImageButton? = null
    /**
     * Non-null only while a mismatched pair waits to turn back, and it blocks every card tap in
     * that time.
     */
    private var secondCard: ImageButton? = null
    private var matchedPairs = 0
    private lateinit var statusText: TextView
    private lateinit var scoreText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picture_memory)
        val extras = intent.extras!!
        fromCourse = extras.getBoolean("called_from_course", false)
        wordsCount = extras.getInt("words_count", 6)
        unlimited = extras.getBoolean("is_unlimited_match", false)
        level = extras.getInt("level", 2)
        ContentLoader.initDatabase(this)
        val title = findViewById<TextView>(R.id.txtTitle)
        if (fromCourse) {
            courseId = extras.getInt("course_id")
            courseTitle = extras.getString("course_title")!!
            title.text = courseTitle
        } else {
            topicStr = extras.getString("Topic")!!
            title.text = if (topicStr.contains("-")) "Picture memory" else Topic.valueOf(topicStr).title
        }
        statusText = findViewById(R.id.txtStatus)
        scoreText = findViewById(R.id.txtScore)
        scoreText.text = UserPrefs.getScore(this).toString()
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.btnReplay).setOnClickListener(this)
        findViewById<View>(R.id.btnCourseNext).setOnClickListener(this)
        dealBoard()
    }

    private fun pictures(): ArrayList<WordItem> {
        // topicStr can only be "-u-" outside a course, since a course run never reads Topic. n
        // runs from 1 to 36, and each sticker's name fills all four WordItem fields, so the name
        // also serves as imageName.
        if (topicStr == "-u-") {
            val stickers = ArrayList<WordItem>()
            for (n in 1..36) {
                val name = "sticker_" + ContentLoader.padNumber3Digits(n)
                stickers.add(WordItem(this, name, name, name, name))
            }
            return stickers
        }
        return if (fromCourse) ContentLoader.loadVocabCourse(this, courseId) else ContentLoader.wordsForTopic(this, topicStr)
    }

    private fun dealBoard() {
        val words = pictures()
        words.shuffle()
        cards.clear()
        cards.addAll(ContentLoader.dealPairs(this, findViewById(R.id.cardsGrid), words, wordsCount) { onCardClick(it) })
        firstCard = null
        secondCard = null
        matchedPairs = 0
        statusText.text = "Find the pairs"
        findViewById<View>(R.id.btnReplay).visibility = View.INVISIBLE
    }

    private fun showPicture(card: ImageButton) {
        val item = card.tag as WordItem
        if (topicStr == "-u-") {
            card.setImageResource(ContentLoader.getStickerResource(this, item.imageName))
        } else {
            ContentLoader.loadImage(this, card, item.imageName, 200, 200)
        }
    }

    private fun onCardClick(card: ImageButton) {
        val item = card.tag as WordItem
        // Taps are ignored on matched cards, on the card already face up, and during the mismatch
        // delay.
        if (item.isSelected || card === firstCard || secondCard != null) return
        showPicture(card)
        val first = firstCard
        if (first == null) {
            firstCard = card
            return
        }
        val firstItem = first.tag as WordItem
        // Cards pair by imageName, so two items that share an image count as a pair.
        if (item.imageName != firstItem.imageName) {
            // The two pictures stay shown a moment before they turn face down again.
            secondCard = card
            statusText.text = "WRONG!"
            // After 800 ms, both cards turn face down and the pending pair state clears.
            Handler(Looper.getMainLooper()).postDelayed({
                first.setImageResource(R.drawable.card_back)
                card.setImageResource(R.drawable.card_back)
                firstCard = null
                secondCard = null
            }, 800)
            return
        }
        firstCard = null
        item.isSelected = true
        firstItem.isSelected = true
        matchedPairs++
        statusText.text = "+1"
        UserPrefs.addScore(this, 1)
        ContentLoader.setPoints(ContentLoader.getPoints() + 1)
        ContentLoader.saveProgress(this)
        scoreText.text = UserPrefs.getScore(this).toString()
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.correctSound))
        // Sticker games and course runs are not recorded; free topic matches are stored under game
        // "22".
        if (!fromCourse && topicStr != "-u-") ContentLoader.getDatabase()?.addWordIfAbsent(item, topicStr.lowercase(), "22")
        // Twelve cards end the board after six matches, since cards.size / 2 is the pair count.
        if (matchedPairs >= cards.size / 2) showCompletion()
    }

    private fun showCompletion() {
        statusText.text = "COMPLETED"
        if (!fromCourse) {
            // Unlimited play deals a new board 1.5 seconds later instead of offering replay.
            if (unlimited) {
                Handler(Looper.getMainLooper()).postDelayed({ dealBoard() }, 1500)
            } else {
                findViewById<View>(R.id.btnReplay).visibility = View.VISIBLE
            }
            return
        }
        // The scene moves only for a course beyond the stored progress: level 1 sets the
        // pre-course scene to 3, and level 2 sets the course scene to 6, one step past the values
        // MatchGameNewForm sets.
        if (level == 1 && courseId > UserPrefs.getVocabCoursePre(this)) UserPrefs.setVocabCourseScenePre(this, 3)
        if (level == 2 && courseId > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(this, 6)
        ContentLoader.setPlayerCallbacks(MediaPlayer.create(this, R.raw.successSound))
        findViewById<View>(R.id.relCourseResult).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txtResult).text = ContentLoader.localizedPass(UserPrefs.getLanguage(this))
        findViewById<TextView>(R.id.btnCourseNext).text = ContentLoader.localizedContinue(UserPrefs.getLanguage(this))
        findViewById<KonfettiView>(R.id.konfettiView).start(ContentLoader.defaultChartConfig())
        Handler(Looper.getMainLooper()).postDelayed({ findViewById<View>(R.id.btnCourseNext).visibility = View.VISIBLE }, 1000)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnReplay -> dealBoard()
            R.id.btnCourseNext -> {
                // Level 1 continues to PuzzleGame2Form and any other level to MatchTheHalvesForm.
                // No words_count is passed.
                val next = if (level == 1) PuzzleGame2Form::class.java else MatchTheHalvesForm::class.java
                val intent = Intent(this, next)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("level", level)
                intent.putExtra("called_from_course", true)
                intent.putExtra("course_id", courseId)
                intent.putExtra("course_title", courseTitle)
                startActivity(intent)
            }
        }
    }
}
