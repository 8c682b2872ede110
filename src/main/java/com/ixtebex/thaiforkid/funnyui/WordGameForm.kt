/*
 * Runs a spelling game that shows one picture at a time. Words come from a topic or a numbered
 * course and are filtered to short words. Each word gets one answer slot per letter and twelve
 * lettered tiles in two rows, with the word's letters hidden among random fillers. Tapping a tile
 * moves its letter into the first empty slot, and tapping a filled slot sends the letter back;
 * AnswerObject tags link each slot to its source tile's id. Once every slot is filled, the text is
 * compared with the word ignoring case: a match adds points, stores progress and plays a win
 * sequence, and a mismatch paints the slots red. The skip button runs two slide-out animations
 * whose end listener loads the next word, and running out of words ends in a dialog for topics or
 * a result panel for courses.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import java.util.Collections
import java.util.Locale
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Acts as its own click listener for the close, skip and course-continue controls, while the
 * per-word slots and tiles built in code use lambda listeners.
 */
class WordGameForm : AppCompatActivity(), View.OnClickListener {

    // ── State ─────────────────────────────────────────────────────────────
    private var wordIndex = 0
    /**
     * Set by a correct answer and cleared when the next word loads; placeLetter, answer_click and
     * imgAnswer_Click ignore taps while it is true, so a solved word cannot be edited.
     */
    private var answerLocked = false
    /**
     * Holds the list after filtering and merging; wordIndex points into it and showNextWord
     * advances it one step at a time.
     */
    private lateinit var words: ArrayList<WordItem>
    /**
     * Empty in course mode; the key "-" is shown with a fixed title instead of a Topic lookup.
     */
    private lateinit var topic: String
    /**
     * Filler letters are upper case, and shuffleLetters also upper-cases the word's own letters,
     * which is why checkAnswer compares without case.
     */
    private val alphabet = arrayOf("A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z")
    /**
     * One entry per letter tile: indexes 0 to 5 feed the top row and 6 to 11 the bottom row.
     */
    private val letterChoices = arrayOf("","","","","","","","","","","","")
    /**
     * Chooses between topic words (shuffled and merged with the database) and course words (saved
     * progress and a result panel).
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var courseTitle: String
    /**
     * Replaced by a new player on every tap, answer and result sound, so only the latest one stays
     * referenced.
     */
    private lateinit var mediaPlayer: MediaPlayer

    // ── Views ─────────────────────────────────────────────────────────────
    private lateinit var scoreText:         TextView
    /**
     * Only cleared in the shown code; showNextWord also resets its color to black.
     */
    private lateinit var feedbackText:      TextView
    /**
     * Holds one square slot per letter of the current word and is rebuilt by buildAnswerSlots.
     */
    private lateinit var answerLayout:      LinearLayout
    /**
     * Holds tiles 0 to 5 (ids 99900 to 99905); the bottom row holds 6 to 11.
     */
    private lateinit var letterRowTop:      LinearLayout
    private lateinit var letterRowBottom:   LinearLayout
    /**
     * Win overlay, hidden for each new word and faded in on a correct answer.
     */
    private lateinit var gameLayout:        RelativeLayout
    private lateinit var hintButton:        ImageButton
    private lateinit var starImage:         ImageView
    /**
     * Shown only by showResult and hidden again by showNextWord.
     */
    private lateinit var courseResultLayout:RelativeLayout
    private lateinit var nextCourseButton:  Button

    // ── Layout constants ──────────────────────────────────────────────────
    private var tileSize        = 50
    private var tileSpacing     = 30
    /**
     * Diagonals above 4.7 inches get 18-pixel gaps between tiles; smaller screens get 9.
     */
    private var screenInches    = 0.0

    // ── Lifecycle ─────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters. Extras decide the mode, screenInches must exist before
        // computeTileSize, and views must be found before setupImages and initViews use them. The
        // word list must be final before showNextWord reads it. Every extras read uses !!, so a
        // launch without extras throws; course launches need "course_id" and "course_title", and
        // topic launches need "Topic".
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_game_form)

        topic = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topic = intent.extras!!.getString("Topic")!!
        }

        // Runs before getDatabase is used by the merge below and by checkAnswer.
        ContentLoader.initDatabase(this)
        screenInches = screenDiagonal
        computeTileSize()

        scoreText    = findViewById(R.id.lblScore);    scoreText.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        feedbackText = findViewById(R.id.lblWinnig);   feedbackText.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        answerLayout     = findViewById(R.id.llchar)
        letterRowTop     = findViewById(R.id.ll2)
        letterRowBottom  = findViewById(R.id.ll3)
        gameLayout       = findViewById(R.id.rll)
        gameLayout.setVisibility(View.INVISIBLE)
        findViewById<Button>(R.id.btnSkip).setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        starImage        = findViewById(R.id.img_star)

        setupImages()
        findViewById<View>(R.id.img1).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.close_btn).setOnClickListener(this)
        findViewById<View>(R.id.btnSkip).setOnClickListener(this)

        val lblTop = findViewById<TextView>(R.id.lblentername)
        lblTop.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        if (!fromCourse) {
            lblTop.text = if (!topic.equals("-", ignoreCase = true)) Topic.valueOf(topic).title else "Word and picture"
        } else {
            lblTop.text = intent.extras!!.getString("course_title")
        }

        hintButton = findViewById(R.id.btnEmoj)
        startHintAnimation()

        // Course progress resumes only when courseId is above the stored vocab course value. The
        // stored index is the last solved word, and showNextWord increments first, so play
        // continues with the word after it; otherwise -1 makes the first call land on index 0.
        wordIndex = if (fromCourse && courseId > UserPrefs.getVocabCourse(this))
            UserPrefs.getWordGame(this) else -1

        answerLocked = false
        // Must run before showNextWord, which hides courseResultLayout on its first line.
        initViews()

        words = if (!fromCourse) ContentLoader.wordsForTopic(this, topic)
                else ContentLoader.loadVocabCourse(this, courseId)

        // Keep only short single words that fit the letter tiles
        val filtered = ArrayList<WordItem>()
        for (item in words) {
            // A word passes if it has at most 9 characters and indexOf gives -1 or 0 for space and
            // hyphen. For example, "apple" passes, "ice cream" fails on the space at index 3, and
            // "grandmother" fails at 11 characters.
            if (item.word.length <= 9 && item.word.indexOf(" ") <= 0 && item.word.indexOf("-") <= 0)
                filtered.add(item)
        }
        words = filtered
        // Course lists keep the loader's order, so an index saved by setWordGame refers to the
        // same position on the next launch as long as the loader returns the same order.
        if (!fromCourse) Collections.shuffle(words)

        // Merge the stored words of this topic into the list
        if (!fromCourse) {
            try {
                val state = ContentLoader.getDatabase()!!
                // The key "9" matches the one checkAnswer passes to addWordIfAbsent. Any exception
                // here, including a null database under !!, leaves the filtered list unchanged.
                val learned = state.getWordsForTopic(topic.trim().lowercase(java.util.Locale.ROOT), "9")
                words = ContentLoader.mergeWordLists(learned, words)
            } catch (_: Exception) { }
        }

        feedbackText.text = ""
        // With an empty list, wordIndex -1 is not below size - 1 (also -1), so the game ends at
        // once with the dialog or the result panel.
        showNextWord()
        updateScore()
    }

    override fun onBackPressed() = closeForm()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img1, R.id.close_btn -> closeForm()
            R.id.btnSkip -> onSkipClicked()
            R.id.btnCourseNext -> openShuffledWords()
        }
    }

    // ── Word loading ──────────────────────────────────────────────────────

    private fun showNextWord() {
        // Advances only while another word exists. With 5 words, wordIndex 3 moves to 4, and
        // wordIndex 4 falls through to the end screens. shuffleLetters must follow loadWordTiles
        // because it writes into the tiles that call creates.
        courseResultLayout.setVisibility(View.INVISIBLE)
        if (wordIndex < words.size - 1) {
            answerLocked = false
            feedbackText.setTextColor(Color.BLACK)
            feedbackText.text = ""
            gameLayout.setVisibility(View.INVISIBLE)
            wordIndex++
            loadWordTiles()
            ContentLoader.loadImage(this, hintButton, words[wordIndex].imageName, 180, 180)
            shuffleLetters()
            createOpaqueFade()
            return
        }

        if (!fromCourse) {
            val dialog = ContentLoader.showSingleButtonDialog(this,
                "AWESOME! You've finished all words.", 140)
            dialog.findViewById<TextView>(R.id.dialogButton).setOnClickListener {
                closeForm(); dialog.dismiss()
            }
        } else {
            showResult(true)
        }
    }

    /**
     * Both steps clear their layouts first, so each call replaces the previous word's tiles.
     */
    private fun loadWordTiles() {
        buildAnswerSlots(words[wordIndex].word.length)
        populateLetterRows()
    }

    /**
     * Slot width is screenWidth / count - 10, capped at screenWidth / 8, or at screenWidth /
     * (count + 1) - 10 for 8 to 11 letters. On a 1080-pixel screen, 5 letters give 206 capped to
     * 135, and 9 letters give 110 capped to 98.
     */
    private fun buildAnswerSlots(count: Int) {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val screenWidth = size.x

        var calcWidth = screenWidth / count - 10
        var maxWidth = screenWidth / 8

        if (count >= 8) {
            when (count) {
                8 -> maxWidth = screenWidth / 9 - 10
                9 -> maxWidth = screenWidth / 10 - 10
                10 -> maxWidth = screenWidth / 11 - 10
                11 -> maxWidth = screenWidth / 12 - 10
            }
        }

        if (calcWidth >= maxWidth) calcWidth = maxWidth
        answerLayout.removeAllViews()
        val word = words[wordIndex].word

        for (i in 0 until count) {
            val tile = TextView(this)
            tile.setBackgroundResource(R.drawable.rect)
            tile.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
            tile.includeFontPadding = false
            tile.gravity = Gravity.CENTER
            tile.setTextColor(Color.WHITE)

            val lp = LinearLayout.LayoutParams(calcWidth, calcWidth)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tile, 1, 200, 1, 1)
            if (i > 0) {
                if (screenInches > 4.7f) lp.leftMargin = 18 else lp.leftMargin = 9
            }
            lp.gravity = Gravity.CENTER
            tile.layoutParams = lp
            tile.gravity = Gravity.CENTER
            // Slot tag: viewId 0 means the slot is empty, and a positive value is the id of the
            // tile whose letter it holds; the third value is the correct letter for this position.
            tile.tag = AnswerObject(0, "", word[i].toString())
            tile.setPadding(2, 2, 2, 2)
            tile.setOnClickListener { onAnswerSlotClicked(it) }
            answerLayout.addView(tile)
        }
    }

    private fun onAnswerSlotClicked(v: View) {
        mediaPlayer = MediaPlayer.create(this, R.raw.tap)
        ContentLoader.setPlayerCallbacks(mediaPlayer)
        answer_click(v)
    }

    private fun populateLetterRows() {
        fillLetterRow(letterRowTop, 0)
        fillLetterRow(letterRowBottom, 6)
    }

    /**
     * Builds the tiles for indexes offset to offset + 5. The id 99900 + index is what a filled
     * slot stores, so answer_click can find the tile again through findViewById. Letters and tags
     * stay unset until shuffleLetters fills them.
     */
    private fun fillLetterRow(row: LinearLayout, offset: Int) {
        row.removeAllViews()
        for (i in offset until offset + 6) {
            val tile = TextView(this)
            tile.setBackgroundResource(R.drawable.hexagon)
            tile.gravity = Gravity.CENTER
            tile.setTextColor(Color.WHITE)
            val lp = LinearLayout.LayoutParams(tileSize, tileSize)
            if (screenInches > 4.7f) lp.leftMargin = 18 else lp.leftMargin = 9
            lp.gravity = Gravity.CENTER
            tile.layoutParams = lp
            tile.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
            tile.includeFontPadding = false
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tile, 1, 200, 1, 1)
            tile.tag = null
            tile.setId(99900 + i)
            tile.setPadding(2, 2, 2, 2)
            tile.setOnClickListener { onLetterClicked(it) }
            row.addView(tile)
            YoYo.with(Techniques.Wobble).duration(500).repeat(1).playOn(tile)
        }
    }

    private fun onLetterClicked(v: View) {
        mediaPlayer = MediaPlayer.create(this, R.raw.tap)
        ContentLoader.setPlayerCallbacks(mediaPlayer)
        placeLetter(v)
    }

    // ── Letter placement / answer check ──────────────────────────────────

    private fun placeLetter(v: View) {
        // Blanks the tapped tile so it cannot be used twice, and ignores blank tiles and locked
        // words. If every slot is full, nothing moves but the answer is still checked. Any
        // exception, such as a failed tag cast, is swallowed.
        try {
            if (answerLocked) return
            val clickedText = (v as TextView).text.toString()
            if (clickedText == "") return

            // Find first empty slot
            var emptySlot: TextView? = null
            for (i in 0 until answerLayout.childCount) {
                val obj = answerLayout.getChildAt(i).tag as AnswerObject
                if (obj.viewId == 0) { emptySlot = answerLayout.getChildAt(i) as TextView; break }
            }

            emptySlot?.let {
                val obj = it.tag as AnswerObject
                // Storing the tile id lets answer_click return the letter later.
                obj.viewId = v.id
                obj.letter = v.text.toString()
                v.text = ""
                it.text = obj.letter
                YoYo.with(Techniques.Bounce).duration(600).repeat(0).playOn(it)
            }

            checkAnswer()
        } catch (_: Exception) { }
    }

    /**
     * Acts only when collectAnswer returns a full-length string. Slots holding "C","A","T" match
     * "cat" because case is ignored. Since only text is compared, a repeated letter may come from
     * either tile that carries it.
     */
    private fun checkAnswer() {
        val answer = collectAnswer()
        if (answer.equals("", ignoreCase = true)) return
        if (answer.length != words[wordIndex].word.length) return

        val correct = words[wordIndex].word.lowercase(java.util.Locale.ROOT)
        if (answer.equals(correct, ignoreCase = true)) {
            // Correct
            answerLocked = true
            mediaPlayer = MediaPlayer.create(this, R.raw.correct)
            ContentLoader.setPlayerCallbacks(mediaPlayer)
            UserPrefs.addScore(this, 5)
            // Uses the same condition as the resume check in onCreate; the index stored here is
            // the word the next launch continues after.
            if (fromCourse && courseId > UserPrefs.getVocabCourse(this))
                UserPrefs.setWordGame(this, wordIndex)

            // ContentLoader keeps its own point count alongside UserPrefs, and both get +5 before
            // saveProgress runs.
            ContentLoader.setPoints(ContentLoader.getPoints() + 5)
            ContentLoader.saveProgress(this)
            findViewById<TextView>(R.id.textdecrisefirst).text = "+5"
            updateScore()

            YoYo.with(Techniques.FadeIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(500).repeat(0)
                .withListener(object:Animator.AnimatorListener{override fun onAnimationStart(p0: Animator) {gameLayout.setVisibility(View.VISIBLE)
                    gameLayout.setAlpha(1.0f)}

                    override fun onAnimationEnd(p0: Animator) {
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }

                }).playOn(gameLayout)

            // Keeps the slots above the overlay that was just faded in.
            answerLayout.bringToFront()
            animateStar()
            resetTileColors()
            createDimAnimation()

            if (!fromCourse) {
                val state = ContentLoader.getDatabase()
                state?.addWordIfAbsent(words[wordIndex], topic.lowercase(java.util.Locale.ROOT), "9")
            }

            try {
                // Keeps imgWin out of sight during the 500 ms delay, until ShowOnStartListener
                // reveals it as its bounce begins.
                findViewById<View>(R.id.imgWin).setVisibility(View.INVISIBLE)
                YoYo.with(ContentLoader.getBounceInLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                    .playOn(findViewById(R.id.lblWin))
                Handler().postDelayed({ playSuccessAnimation(this) }, 500L)
            } catch (_: Exception) { }
        } else {
            // No lock is set, so tapping a slot takes its letter back and resetTileBackgrounds
            // removes the red.
            markWrongTiles()
        }
    }

    /**
     * Second half of the win sequence, started 500 ms after lblWin begins bouncing in.
     */
    private fun playSuccessAnimation(form: WordGameForm) {
        YoYo.with(ContentLoader.getBounceInRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(500).repeat(0)
            .withListener(ShowOnStartListener(form))
            .playOn(form.findViewById(R.id.imgWin))
    }

    /**
     * Empty slots add nothing, so until all are filled the text is shorter than the word and "" is
     * returned. For the word "cat", slots "C","","T" give "CT" of length 2, so the result is "".
     */
    private fun collectAnswer(): String {
        val expectedLen = words[wordIndex].word.length
        var answer = ""
        for (i in 0 until answerLayout.childCount) {
            val tile = answerLayout.getChildAt(i) as TextView
            if (tile.tag != null) answer += (answerLayout.getChildAt(i) as TextView).text
        }
        if (answer.length != expectedLen) return ""
        return answer
    }

    // ── UI helpers ────────────────────────────────────────────────────────

    private fun updateScore() { scoreText.text = UserPrefs.getScore(this).toString() }

    /**
     * Writes twelve random letters, then overwrites the entries at the first word-length indexes
     * of a shuffled 0..11 list with the word's letters. For "cat" with shuffled positions 7, 2 and
     * 10, those entries become C, A and T. A word longer than twelve letters would push
     * positions[i] out of range.
     */
    private fun shuffleLetters() {
        // Fill the letter choices with random letters
        for (i in 1..12) {
            // nextInt(26) yields 0 to 25, so any letter of the array, the last one too, can come
            // up as a filler.
            val idx = Random().nextInt(alphabet.size)
            letterChoices[i - 1] = alphabet[idx]
        }
        // Place correct letters at random positions
        val positions = ArrayList<Int>()
        for (i in 0..11) positions.add(i)
        Collections.shuffle(positions)
        for (i in 0 until words[wordIndex].word.length) {
            letterChoices[positions[i]] = words[wordIndex].word[i].toString().uppercase(java.util.Locale.ROOT)
        }

        // Apply to top row
        var idx = 0
        // The bottom row continues from where idx stops, relying on fillLetterRow having made six
        // tiles per row.
        for (i in 0 until letterRowTop.childCount) {
            val child = letterRowTop.getChildAt(i)
            if (child is TextView) {
                child.text = letterChoices[idx]
                val obj = AnswerObject(0, letterChoices[idx])
                if (letterChoices[idx].equals("", ignoreCase = true)) obj.viewId = -2
                child.tag = obj
                idx++
            }
        }
        // Apply to bottom row
        for (i in 0 until letterRowBottom.childCount) {
            val child = letterRowBottom.getChildAt(i)
            if (child is TextView) {
                child.text = letterChoices[idx]
                val obj = AnswerObject(0, letterChoices[idx])
                if (letterChoices[idx].equals("", ignoreCase = true)) obj.viewId = -2
                child.tag = obj
                idx++
            }
        }
    }

    /**
     * Tile size is an eighth of the screen width minus 10, for example 125 pixels on a 1080-pixel
     * screen.
     */
    private fun computeTileSize() {
        val size = Point(); windowManager.defaultDisplay.getSize(size)
        tileSize = size.x / 8 - 10
        if (screenInches <= 4.7f) tileSpacing = 27 else tileSpacing = 30
    }

    /**
     * Divides pixels by dpi on each axis and applies Pythagoras: 1080 by 2340 pixels at 420 dpi
     * gives about 2.57 and 5.57 inches, a diagonal near 6.14.
     */
    private val screenDiagonal: Double
        get() {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val x = dm.widthPixels.toDouble() / dm.xdpi
            val y = dm.heightPixels.toDouble() / dm.ydpi
            return sqrt(x.pow(2) + y.pow(2))
        }

    private fun closeForm() {
        finish()
    }

    /**
     * Gives every slot the solved background on a correct answer, replacing any normal or red one.
     */
    private fun resetTileColors() {
        for (i in 0 until answerLayout.childCount) {
            val tile = answerLayout.getChildAt(i) as TextView
            tile.setBackgroundResource(R.drawable.deflettre)
        }
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the new activity off the back stack once the user leaves it;
     * this activity is not finished here.
     */
    private fun openShuffledWords() {
        val i = Intent(this, ShuffledWordForm::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.putExtra("called_from_course", true)
        i.putExtra("course_id", courseId)
        i.putExtra("course_title", courseTitle)
        startActivity(i)
    }

    private fun initViews() {
        courseResultLayout = findViewById(R.id.rtlayoutresult)
        courseResultLayout.setVisibility(View.INVISIBLE)
        findViewById<TextView>(R.id.txtResult).setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<TextView>(R.id.txtMsg).setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        nextCourseButton = findViewById(R.id.btnCourseNext)
        nextCourseButton.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        nextCourseButton.setOnClickListener(this)
    }

    /**
     * Needs starImage assigned first; the star image is loaded from the app's assets through
     * Glide.
     */
    private fun setupImages() {
        findViewById<TextView>(R.id.lblWin).setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<TextView>(R.id.textdecrisefirst).setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png")).into(starImage)
        ContentLoader.playTadaAnimation(findViewById(R.id.imgWin))
        ContentLoader.playBounceAnimation(findViewById(R.id.btnSkip))
    }

    private fun animateStar() {
        if (starImage.visibility == View.VISIBLE) {
            starImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.star_out))
        }
        findViewById<View>(R.id.imgWin).bringToFront()
    }

    /**
     * showNextWord calls this with true in course mode when the words run out. On success, the
     * saved word index goes back to -1 so the next launch starts at the first word, and the
     * continue button bounces in after 3000 ms.
     */
    private fun showResult(success: Boolean) {
        courseResultLayout.setVisibility(View.VISIBLE)
        gameLayout.setVisibility(View.INVISIBLE)
        answerLayout.setVisibility(View.INVISIBLE)

        if (success) {
            if (fromCourse && courseId > UserPrefs.getVocabCourse(this))
                UserPrefs.setWordGame(this, -1)
            ContentLoader.loadImage(this, findViewById(R.id.imgStatus), R.drawable.success, 200, 200)
            nextCourseButton.setVisibility(View.INVISIBLE)
            nextCourseButton.setBackgroundResource(R.drawable.successbtn)
            nextCourseButton.text = "CONTINUE"
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(0)
                    .onStart { nextCourseButton.setVisibility(View.VISIBLE) }
                    .playOn(nextCourseButton)
            }, 3000L)
            findViewById<TextView>(R.id.txtResult).text = "WELL-DONE"
            findViewById<TextView>(R.id.txtMsg).text = ""
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(0x2E, 0xC6, 0x46))
            mediaPlayer = MediaPlayer.create(this, R.raw.complete)
            ContentLoader.setPlayerCallbacks(mediaPlayer)
            if (courseId > UserPrefs.getVocabCourse(this))
                UserPrefs.setVocabCourseScene(this, 3)
        } else {
            ContentLoader.loadImage(this, findViewById(R.id.imgStatus), R.drawable.error, 200, 200)
            nextCourseButton.setBackgroundResource(R.drawable.wrongbtn)
            nextCourseButton.text = "Try again"
            findViewById<TextView>(R.id.txtResult).text = "FAIL"
            findViewById<TextView>(R.id.txtMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(0xD7, 0x14, 0x1B))
            mediaPlayer = MediaPlayer.create(this, R.raw.fail)
            ContentLoader.setPlayerCallbacks(mediaPlayer)
        }

        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
            .playOn(findViewById(R.id.imgStatus))
    }

    /**
     * Not blocked by answerLocked, so it also moves on after a correct answer. lblWin slides out
     * for 300 ms, then playFadeOut slides imgWin away and loads the next word, about 600 ms in
     * total.
     */
    fun onSkipClicked() {
        try {
            YoYo.with(ContentLoader.getSlideOutLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
                .playOn(findViewById(R.id.lblWin))
            Handler().postDelayed({ playFadeOut(this) }, 300L)
        } catch (_: Exception) { }
    }

    /**
     * NextWordListener calls showNextWord only when this slide ends; a cancelled slide does not
     * advance.
     */
    private fun playFadeOut(form: WordGameForm) {
        YoYo.with(ContentLoader.getSlideOutRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
            .withListener(NextWordListener(form)).playOn(form.findViewById(R.id.imgWin))
    }

    /**
     * Waits 3000 ms before the first rubber band, and AnimationLoopListener restarts the animator
     * at each end so the hint repeats.
     */
    private fun startHintAnimation() {
        try {
            YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(600).repeat(0)
                .withListener(AnimationLoopListener()).playOn(hintButton)
        } catch (_: Exception) { }
    }

    private fun createOpaqueFade() {
        val anim = AlphaAnimation(1.0f, 1.0f)
        anim.setDuration(0.toLong())
        anim.setFillAfter(true)
    }

    private fun createDimAnimation() {
        val anim = AlphaAnimation(0.5f, 0.5f)
        anim.setDuration(0.toLong())
        anim.setFillAfter(true)
    }

    /**
     * Restores the normal slot background after a letter is taken back, clearing red from a wrong
     * answer.
     */
    private fun resetTileBackgrounds() {
        for (i in 0 until answerLayout.childCount) {
            val tile = answerLayout.getChildAt(i) as TextView
            val obj = tile.tag as AnswerObject
            if (obj.viewId != -1) tile.setBackgroundResource(R.drawable.rect)
        }
    }

    /**
     * Paints the slots red after a full but wrong answer.
     */
    private fun markWrongTiles() {
        for (i in 0 until answerLayout.childCount) {
            val tile = answerLayout.getChildAt(i) as TextView
            val obj = tile.tag as AnswerObject
            if (obj.viewId != -1) tile.setBackgroundResource(R.drawable.recterror)
        }
    }

    // ── Public click handlers ─────────────────────────────────────────────

    fun answer_click(v: View) {
        // A positive viewId means the slot is filled. The letter goes back to the tile with that
        // id, the slot empties and all slot backgrounds reset; empty slots are ignored.
        if (answerLocked) return
        val obj = v.tag as AnswerObject
        if (obj.viewId > 0) {
            findViewById<TextView>(obj.viewId).text = obj.letter
            obj.viewId = 0
            (v as TextView).text = ""
            resetTileBackgrounds()
        }
    }

    /**
     * Gives the tag's letter back to the view with the tag's viewId, then drops the tag and clears
     * the feedback text.
     */
    fun imgAnswer_Click(v: View) {
        if (answerLocked || v.tag == null) return
        val obj = v.tag as AnswerObject
        findViewById<TextView>(obj.viewId).text = obj.letter
        v.tag = null
        (v as TextView).text = ""
        feedbackText.text = ""
    }

    // ── AnswerObject: holds state for one answer slot/tile ────────────────

    private class AnswerObject(
        var viewId: Int,
        var letter: String,
        private var expectedLetter: String = ""
    )

    // ── Listener classes ──────────────────────────────────────────────────

    private class ShowOnStartListener(private val form: WordGameForm) : Animator.AnimatorListener {
        /**
         * Reveals imgWin as its bounce-in starts, after checkAnswer hid it.
         */
        override fun onAnimationStart(p: Animator) { form.findViewById<View>(R.id.imgWin).visibility = View.VISIBLE }
        override fun onAnimationEnd(p: Animator) {}
        override fun onAnimationCancel(p: Animator) {}
        override fun onAnimationRepeat(p: Animator) {}
    }

    private class NextWordListener(private val form: WordGameForm) : Animator.AnimatorListener {
        override fun onAnimationStart(p: Animator) { form.findViewById<View>(R.id.imgWin).visibility = View.VISIBLE }
        override fun onAnimationEnd(p: Animator) { form.showNextWord() }
        override fun onAnimationCancel(p: Animator) {}
        override fun onAnimationRepeat(p: Animator) {}
    }

    /**
     * Restarts the animator on every end so it loops; if a restart throws, the exception is
     * swallowed and the loop stops.
     */
    private class AnimationLoopListener : Animator.AnimatorListener {
        override fun onAnimationCancel(p0: Animator) {}
        override fun onAnimationEnd(p0: Animator) { try { p0.start() } catch (_: Exception) { } }
        override fun onAnimationStart(p0: Animator) {}
        override fun onAnimationRepeat(p0: Animator) {}
        }

}
