/*
 * Runs a vocabulary review screen for one course. It loads the course's words and shows each one's
 * picture, Thai text, translation and letter tiles, then plays the word aloud or spells it letter
 * by letter. Moving between words wraps around the list, through swipes on the picture or the
 * previous and next controls. Each word change releases the current player and cancels any pending
 * letter before a 200 ms roll-out animation swaps the content. A strip of step buttons (eight at
 * level 2, four at level 1) colours progress stored in UserPrefs and opens the matching game once
 * it is unlocked. Ready or Start plays a monkey animation whose end opens the game for the stored
 * progress.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.SwipeListener
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.WordItem
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Locale

/**
 * Serves as the click listener for every control. onCreate wires the views in a fixed order,
 * onResume repaints progress whenever the screen returns from a game, and onDestroy frees the
 * player, the pending letter and the banner.
 */
class ReviewWordsForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * Created only by loadAd, so it stays null when ads are hidden; every use outside its own
     * listener goes through a null-safe call.
     */
    private var adView: AdView? = null

    /**
     * Filled once by loadWords; currentIndex points into it and is -1 only until onCreate shows
     * the first word.
     */
    private lateinit var words: ArrayList<WordItem>
    private var currentIndex: Int = 0

    /**
     * Holds only the most recently created player; word playback, each spelled letter and each
     * tapped tile replace it, so the release calls elsewhere reach the latest one.
     */
    private var player: MediaPlayer? = null

    private var courseId: Int = 0
    private var level: Int = 0

    /**
     * Set by showNextWord and showPreviousWord, then read by loadCurrentWord to choose roll
     * animations going forward and rotate animations going back.
     */
    private var movingForward: Boolean = false
    /**
     * Read by fillLetterRow: above 4.7 the gap between tiles is 18 px, otherwise 9 px.
     */
    private var screenInches: Double = 0.0

    /**
     * One row per space-separated part of the current word; a word can use at most three rows.
     */
    private var letterRow1: LinearLayout? = null
    private var letterRow2: LinearLayout? = null
    private var letterRow3: LinearLayout? = null

    /**
     * Spelling cursor: partIndex selects the word part and its row, charIndex the letter within
     * that part; the Spell click resets both to 0.
     */
    private var charIndex: Int = 0
    private var partIndex: Int = 0
    /**
     * Keeps the Handler of the latest delayed letter, so a word change or onDestroy can cancel it.
     */
    private var handler: Handler? = null

    /**
     * Read from UserPrefs in onCreate and passed to the localization lookup.
     */
    private var language: String = "en"
    private var labelHear: String = ""
    private var labelSpell: String = ""
    private var labelReady: String = ""
    private var labelTapToSpeak: String = ""
    private var labelSpeak: String = ""
    private var labelLearning: String = ""
    private var labelStart: String = ""

    private lateinit var textWord: TextView
    private lateinit var textSubWord: TextView
    private lateinit var btnImage: ImageButton
    private lateinit var btnSpell: Button
    private lateinit var btnReady: Button
    private lateinit var btnSteps: ArrayList<Button>
    private lateinit var imgMonkeyRight: ImageView
    private var courseTitle: String = ""

    /**
     * One shade per step position, from light to dark; updateSteps paints a completed step i with
     * stepColors[i].
     */
    private val stepColors: Array<Int> = arrayOf(
        Color.parseColor("#63FF7E"), Color.parseColor("#47EC52"), Color.parseColor("#3FD547"),
        Color.parseColor("#36B93E"), Color.parseColor("#169924"), Color.parseColor("#12801E"),
        Color.parseColor("#106E1A"), Color.parseColor("#285B20")
    )

    private val inactiveStepColor: Int = Color.parseColor("#C0C2BE")
    /**
     * Loaded on first read, which happens during onCreate.
     */
    private val fontDosis: Typeface by lazy {
        TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    /**
     * Guards playMonkeyAnimation so that a second tap during the animation cannot start another
     * chain and open a game twice.
     */
    private var monkeyAnimating: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.activityReviewWords)

        // These extras are required: `!!` throws when the intent has no extras or no course_title.
        // A missing course_id or level reads as 0, and level 0 matches none of the level branches.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle =intent.extras!!.getString("course_title")!!
        level = intent.extras!!.getInt("level")

        letterRow1 = findViewById(ViewIds.letterRow1)
        letterRow2 = findViewById(ViewIds.letterRow2)
        letterRow3 = findViewById(ViewIds.letterRow3)

        btnSpell = findViewById(ViewIds.btnSpell)

        // The database is initialised here, before loadWords reads the course further down.
        ContentLoader.initDatabase(this)
        language = UserPrefs.getLanguage(this)
        // The labels must be loaded before they are assigned to the title and the buttons below.
        loadLocalization()

        findViewById<TextView>(ViewIds.txtTitle).typeface =
            TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.txtTitle).text = labelLearning

        findViewById<TextView>(ViewIds.txtScore).typeface = fontDosis

        findViewById<Button>(ViewIds.btnHear).typeface = fontDosis
        findViewById<Button>(ViewIds.btnSpell).typeface = fontDosis

        findViewById<ImageButton>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layoutBack).setOnClickListener(this)

        findViewById<TextView>(ViewIds.btnStart).typeface = fontDosis
        textWord = findViewById(ViewIds.textWord)
        textSubWord = findViewById(ViewIds.textSubWord)
        findViewById<ImageButton>(ViewIds.btnPrevious).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnNext).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnStart).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layoutPrevious).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layoutNext).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.layoutStart).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnHear).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnSpell).setOnClickListener(this)
        val layoutClick = findViewById<View>(ViewIds.layoutClick)
        ContentLoader.applyRoundedColorBackground(layoutClick, 30f, 0f,0f,30f, "#0C7BCF")

        imgMonkeyRight = findViewById(ViewIds.imgMonkeyRight)
        imgMonkeyRight.visibility = View.INVISIBLE

        // Order matters: index i is step i+1, and updateSteps uses that index both for the colour
        // and for the step it shakes.
        btnSteps = arrayListOf(
            findViewById(ViewIds.btnStep1),
            findViewById(ViewIds.btnStep2),
            findViewById(ViewIds.btnStep3),
            findViewById(ViewIds.btnStep4),
            findViewById(ViewIds.btnStep5),
            findViewById(ViewIds.btnStep6),
            findViewById(ViewIds.btnStep7),
            findViewById(ViewIds.btnStep8)
        )

        for (btn in btnSteps) btn.setOnClickListener(this)

        // Paints all eight steps for level-2 progress. At level 1, onResume, which Android runs
        // after onCreate, repaints the four steps that remain.
        updateStepsLevel2()

        btnImage = findViewById(ViewIds.btnImage)
        ContentLoader.applyStrokedBackground(btnImage, 50f, "#FFFFFF")
        // A swipe on the picture moves through the words exactly like the previous and next
        // controls.
        btnImage.setOnTouchListener(object : SwipeListener(this@ReviewWordsForm) {
            override fun onSwipePrevious() = showPreviousWord()
            override fun onSwipeNext() = showNextWord()
        })

        btnReady = findViewById(ViewIds.btnReady)
        btnReady.typeface = fontDosis
        btnReady.setOnClickListener(this)

        // After loading, currentIndex -1 makes showNextWord advance to 0. With an empty list the
        // wrap also gives 0, and onAnimationEnd's bounds check then skips loading any word.
        loadWords()
        updateScore()
        currentIndex = -1
        showNextWord()

        // ====== HIDE 4 STEPS AT LEVEL 1 ======
        if (level == 1) {
            // Hide 0, 2, 3, 6 (zero-size views)
            hideStep(0)
            hideStep(2)
            hideStep(3)
            hideStep(6)

            // Drop the hidden steps from the list
            btnSteps.removeAll { btn -> btn.isDisabledStep() }

            // Number them again
            btnSteps[0].text = "1"
            // removeAll drops the buttons whose text is 1, 3, 4 or 7. If the layout numbers each
            // button by its position, the four left are btnStep2, btnStep5, btnStep6 and btnStep8.
            // In onClick these map at level 1 to scenes 0 to 3.
            btnSteps[1].text = "2"
            btnSteps[2].text = "3"
            btnSteps[3].text = "4"
        }
        // =====================================

        findViewById<Button>(ViewIds.btnHear).text = labelHear
        btnSpell.text = labelSpell
        btnReady.text = labelReady
        findViewById<Button>(ViewIds.btnStart).text = labelStart
        // Each label shrinks in 1 sp steps, from 22 sp down to 12 sp, so that longer translations
        // still fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(ViewIds.btnHear),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnSpell, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnReady, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)

        // The banner loads only when the stored hide-ads value is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }

    }

    /**
     * A finished game may have advanced the stored progress, so the steps are repainted here. The
     * monkey flag is cleared so that Ready works again after an earlier run navigated away. Any
     * failure is swallowed and the screen stays usable.
     */
    override fun onResume() {
        super.onResume()
        try {
            monkeyAnimating = false
            when (level) {
                1 -> {
                    updateStepsLevel1()
                }

                2 -> {
                    updateStepsLevel2()
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the last player created and cancels a pending letter. Earlier players are
            // released on completion or on word change.
            player?.release()
            handler?.removeCallbacksAndMessages(null)
            adView?.destroy()
        } catch (_: Exception) {
        }
    }

    /**
     * Start and Ready share resetSpellAndMonkey; every step button opens its game only when its
     * unlock check passes.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ViewIds.btnBack, ViewIds.layoutBack -> closeScreen()

            ViewIds.btnPrevious, ViewIds.layoutPrevious -> showPreviousWord()

            ViewIds.btnNext, ViewIds.layoutNext -> showNextWord()

            ViewIds.btnStart, ViewIds.layoutStart -> resetSpellAndMonkey()

            ViewIds.btnReady -> resetSpellAndMonkey()
            ViewIds.btnHear -> speakWord()

            // The cursor restarts at the first letter of the first part. Spell stays disabled
            // until playNextLetter finishes the last letter or fails, which also keeps tile taps
            // silent while spelling plays.
            ViewIds.btnSpell -> {
                partIndex = 0
                charIndex = 0
                btnSpell.isEnabled = false
                btnSpell.setBackgroundResource(DrawableRes.bgSpellButtonDisabled)
                buildSpellPlayback()
            }

            // Every step uses the same unlock rule: it opens when this course is already finished
            // (courseId not above the stored course) or when the stored scene equals the step's
            // own scene. Example at level 2, with stored course 3, scene 2 and courseId 5: only
            // Step3 opens, and Step1 and Step2 stay shut.
            ViewIds.btnStep1 -> if (courseId <= UserPrefs.getVocabCourse(this) || UserPrefs.getVocabCourseScene(
                    this
                ) == 0
            )
                openCourse(PicturePickForm::class.java)

            // At level 1 this step is scene 0 and is checked against the Pre values; at level 2 it
            // is scene 1.
            ViewIds.btnStep2 -> {
                if (level == 1) {
                    if (
                        courseId <= UserPrefs.getVocabCoursePre(this)
                        || UserPrefs.getVocabCourseScenePre(this) == 0
                    ) {
                        openCourse(GameMediumForm::class.java)
                    }
                } else if (level == 2) {

                    if (
                        courseId <= UserPrefs.getVocabCourse(this)
                        || UserPrefs.getVocabCourseScene(this) == 1
                    ) {
                        openCourse(GameMediumForm::class.java)
                    }
                }
            }

            ViewIds.btnStep3 -> if (courseId <= UserPrefs.getVocabCourse(this) || UserPrefs.getVocabCourseScene(
                    this
                ) == 2
            )
                openCourse(WordGameNewForm::class.java)

            ViewIds.btnStep4 -> if (courseId <= UserPrefs.getVocabCourse(this) || UserPrefs.getVocabCourseScene(
                    this
                ) == 3
            )
                openCourse(ShuffledWordForm::class.java)

            // The match and memory games receive words_count 6 through openCourse.
            ViewIds.btnStep5 -> {
                if (level == 1) {
                    if (
                        courseId <= UserPrefs.getVocabCoursePre(this)
                        || UserPrefs.getVocabCourseScenePre(this) == 1
                    ) {
                        openCourse(MatchGameNewForm::class.java, 6)
                    }
                } else if (level == 2) {

                    if (
                        courseId <= UserPrefs.getVocabCourse(this)
                        || UserPrefs.getVocabCourseScene(this) == 4
                    ) {
                        openCourse(MatchGameNewForm::class.java, 6)
                    }
                }
            }

            ViewIds.btnStep6 -> {
                if (level == 1) {
                    if (
                        courseId <= UserPrefs.getVocabCoursePre(this)
                        || UserPrefs.getVocabCourseScenePre(this) == 2
                    ) {
                        openCourse(PictureMemoryForm::class.java, 6)
                    }
                } else if (level == 2) {

                    if (
                        courseId <= UserPrefs.getVocabCourse(this)
                        || UserPrefs.getVocabCourseScene(this) == 5
                    ) {
                        openCourse(PictureMemoryForm::class.java, 6)
                    }
                }
            }

            ViewIds.btnStep7 -> if (courseId <= UserPrefs.getVocabCourse(this) || UserPrefs.getVocabCourseScene(
                    this
                ) == 6
            )
                openCourse(MatchTheHalvesForm::class.java)

            // The last step is scene 3 at level 1 and scene 7 at level 2.
            ViewIds.btnStep8 -> {

                if (level == 1) {
                    if (
                        courseId <= UserPrefs.getVocabCoursePre(this)
                        || UserPrefs.getVocabCourseScenePre(this) == 3
                    ) {
                        openCourse(PuzzleGame2Form::class.java)
                    }
                } else if (level == 2) {
                    if (
                        courseId <= UserPrefs.getVocabCourse(this)
                        || UserPrefs.getVocabCourseScene(this) == 7
                    ) {
                        openCourse(PuzzleGame2Form::class.java)
                    }
                }


            }
        }
    }

    /**
     * The picture bounces for 400 ms, and the current word then plays through a fresh player. The
     * bounds check skips playback when the index is -1 or past the list.
     */
    private fun speakWord() {
        try {
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .playOn(btnImage)

            if (currentIndex >= 0 && currentIndex < words.size) {
                player = MediaPlayer()
                ContentLoader.playOrSpeak(this, words[currentIndex], null, player!!)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Parts after the third have no row, so their letters still play but get no highlight.
     */
    private fun rowForPart(partIndex: Int): LinearLayout? {
        return when (partIndex) {
            0 -> letterRow1
            1 -> letterRow2
            2 -> letterRow3
            else -> null
        }
    }

    /**
     * Marks the letter under the cursor with the active background and bounces it for 200 ms. It
     * returns quietly when the part has no row.
     */
    private fun highlightCurrentPart() {
        try {
            val row: LinearLayout = rowForPart(partIndex) ?: return

            row.getChildAt(charIndex)?.setBackgroundResource(DrawableRes.bgLetterActive)

            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(0)
                .playOn(row.getChildAt(charIndex))
        } catch (_: Exception) {
        }
    }

    /**
     * Runs in the completion listener before the cursor moves, so it restores the tile of the
     * letter just spoken.
     */
    private fun resetPartBackground() {
        try {
            rowForPart(partIndex)?.getChildAt(charIndex)?.setBackgroundResource(DrawableRes.bgLetter)
        } catch (_: Exception) {
        }
    }

    /**
     * Plays one letter and chains to the next through the completion listener. Example for "red
     * cat": r, e, d in row 1, then partIndex becomes 1 and charIndex 0 for c, a, t in row 2; after
     * t, Spell is enabled again.
     */
    private fun playNextLetter() {
        try {

            val parts = words[currentIndex].word.split(" ")
            // Stops the chain once the cursor has passed the last part.
            if (partIndex >= parts.size) return

            highlightCurrentPart()

            val part = parts[partIndex]
            val letter = part[charIndex].toString()

            player = MediaPlayer()
            // The asset name is the lowercased letter plus "_2.mp3", so the letter R reads
            // "audio/r_2.mp3". If the asset cannot be opened, the catch below enables Spell again
            // so the user can retry.
            val afd = assets.openFd("audio/" + letter.lowercase(Locale.ROOT) + "_2.mp3")
            player?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()

            // Each finished letter frees its own player, then schedules the next letter 200 ms
            // later, which leaves a short gap between sounds.
            player?.setOnCompletionListener { mp ->
                mp.release()
                resetPartBackground()

                if (charIndex < part.length - 1) {
                    charIndex++
                    handler = Handler()
                    handler?.postDelayed({ playNextLetter() }, 200)
                } else if (partIndex < parts.size - 1) {
                    partIndex++
                    charIndex = 0
                    handler = Handler()
                    handler?.postDelayed({ playNextLetter() }, 200)
                } else {
                    btnSpell.isEnabled = true
                    btnSpell.setBackgroundResource(DrawableRes.bgSpellButton)
                }
            }

            // prepareAsync keeps preparation off the calling thread; playback starts only once the
            // player reports that it is prepared.
            player?.setOnPreparedListener { mp -> mp.start() }
            player?.prepareAsync()
        } catch (_: Exception) {
            btnSpell.isEnabled = true
            btnSpell.setBackgroundResource(DrawableRes.bgSpellButton)
        }
    }


    /**
     * All three rows are cleared first, so a shorter word leaves no tiles from the previous one;
     * only the first three parts are drawn.
     */
    private fun buildLetterRows(text: String) {
        try {
            letterRow1?.removeAllViews()
            letterRow2?.removeAllViews()
            letterRow3?.removeAllViews()

            val parts = text.split(" ")
            fillLetterRow(letterRow1, parts[0])
            if (parts.size >= 2) fillLetterRow(letterRow2, parts[1])
            if (parts.size >= 3) fillLetterRow(letterRow3, parts[2])
        } catch (_: Exception) {
        }
    }

    /**
     * Sizes square tiles from the screen width. Example at 1080 px: "cat" gives 1080/3-10 = 350,
     * capped to 1080/8 = 135. Nine letters give 110, capped to 1080/10-10 = 98. Twelve letters
     * keep the cap at 135 and use 1080/12-10 = 80. Each part must be non-empty, because the width
     * is divided by its length.
     */
    private fun fillLetterRow(layout: LinearLayout?, word: String) {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)

        val letterCount = word.length
        val paddingHorizontal = 10
        // Integer division, so any fraction of a pixel is dropped before the padding is
        // subtracted.
        var itemSize = (size.x / letterCount - paddingHorizontal)
        var maxSize = size.x / 8

        // Smaller letter tiles for long words (>= 8 letters)
        if (letterCount >= 8) {
            maxSize = when (letterCount) {
                8 -> (size.x / 9 - paddingHorizontal)
                9 -> (size.x / 10 - paddingHorizontal)
                10 -> (size.x / 11 - paddingHorizontal)
                11 -> (size.x / 12 - paddingHorizontal)
                else -> maxSize
            }
        }
        // The tile takes the smaller of its share of the width and the cap.
        if (itemSize >= maxSize) itemSize = maxSize

        layout?.removeAllViews()
        for (i in 0 until letterCount) {
            val letterView = TextView(this)
            ContentLoader.applyStrokedBackground(letterView, 20f, "#0F1AFC")
            letterView.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
            letterView.includeFontPadding = false

            letterView.text = word[i].toString().uppercase(Locale.ROOT)
            letterView.gravity = Gravity.CENTER
            letterView.setTextColor(Color.rgb(255, 255, 255))
            // Width and height are equal, so every tile is square.
            val params = LinearLayout.LayoutParams(itemSize, itemSize)
            // The letter autosizes from 1 to 200 dip, so it fills the tile whatever size the tile
            // ends up.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(letterView, 1, 200, 1, TypedValue.COMPLEX_UNIT_DIP)
            // The margin is set only from the second tile on, so the row starts flush.
            if (i > 0) {
                if (screenInches > 4.7f) {
                    params.leftMargin = (18)
                } else {
                    params.leftMargin = (9)
                }
            }
            params.gravity = Gravity.CENTER
            letterView.layoutParams = params
            letterView.gravity = Gravity.CENTER
            letterView.tag = 1
            letterView.setPadding(2, 2, 2, 2)

            // A tap plays that letter's sound and bounces the tile, but only while Spell is
            // enabled, that is, not during spelled playback.
            letterView.setOnClickListener { view: View ->
                if (btnSpell.isEnabled) {
                    player = MediaPlayer()
                    ContentLoader.playAudioAsset(this, letterView.text.toString().lowercase(Locale.ROOT) + "_2", player!!)
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(0)
                        .playOn(view)
                }
            }

            layout?.addView(letterView)
        }
    }

    /**
     * The caller must reset partIndex and charIndex beforehand.
     */
    private fun buildSpellPlayback() = playNextLetter()

    /**
     * The score is read from UserPrefs once, during onCreate.
     */
    private fun updateScore() {
        val txtScore: TextView = findViewById(ViewIds.txtScore)
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Wraps around the list: with 5 words, index 4 goes to 0; in showPreviousWord, index 0 goes to
     * 4.
     */
    private fun showNextWord() {
        movingForward = true
        currentIndex = if (currentIndex < words.size - 1) currentIndex + 1 else 0
        loadCurrentWord()
    }

    private fun showPreviousWord() {
        movingForward = false
        currentIndex = if (currentIndex > 0) currentIndex - 1 else words.size - 1
        loadCurrentWord()
    }

    /**
     * Uses an adaptive banner size from ContentLoader. NoClassDefFoundError is an Error, not an
     * Exception, so it needs its own catch to hide the banner when the ads classes cannot be
     * loaded at runtime.
     */
    private fun loadAd() {
        try {
            val adLayout = findViewById<LinearLayout>(ViewIds.adContainer)
            adView = AdView(this).apply {
                setAdUnitId("ca-app-pub-0000000000000000/0000000000")
                // The banner shows only after a successful load and hides on failure, so a failed
                // request leaves no empty space.
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
            }
            adLayout.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun loadCurrentWord() {
        try {
            // Releasing the previous player, and cancelling a pending letter, stops any word or
            // spelling still playing before the next word loads.
            player?.release()
            handler?.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }

        // Cancelling the pending letter would otherwise leave Spell disabled, so it is enabled
        // here for the new word.
        btnSpell.isEnabled = true
        btnSpell.setBackgroundResource(DrawableRes.bgSpellButton)

        val animOut: Techniques = if (movingForward) Techniques.RollOut else Techniques.RotateOutUpLeft
        val animIn: Techniques = if (movingForward) Techniques.RollIn else Techniques.RotateInUpLeft

        YoYo.with(animOut)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(a: Animator) {}

                // The content is swapped only after the roll-out finishes, while the picture is
                // hidden, and then the in-animations play.
                override fun onAnimationEnd(a: Animator) {
                    if (currentIndex < words.size) {

                        val item = words[currentIndex]

                        ContentLoader.loadImage(this@ReviewWordsForm, btnImage,
                            item.imageName, 200, 200)

                        textWord.text = item.thai

                        showTranslation(item) // translation

                        buildLetterRows(item.word)
                        // Each new word plays automatically through a fresh player.
                        player = MediaPlayer()
                        ContentLoader.playOrSpeak(this@ReviewWordsForm, item, null, player!!)
                        YoYo.with(animIn)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(btnImage)

                        YoYo.with(Techniques.BounceInDown)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(textWord)
                    }

                    // Ready shows only on the last word; with 5 words, that is index 4.
                    if (currentIndex == words.size - 1) {
                        btnReady.visibility = View.VISIBLE
                        YoYo.with(Techniques.BounceIn)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(400)
                            .repeat(0)
                            .playOn(btnReady)
                    } else {
                        btnReady.visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(a: Animator) {}
                override fun onAnimationRepeat(a: Animator) {}
            }).playOn(btnImage)
    }


    /**
     * Reads the language again on every call. Thai gives an empty line, because textWord already
     * shows item.thai. An unknown code returns from the method before assigning, so the previous
     * translation stays.
     */
    private fun showTranslation(item: WordItem) {
        val lang = UserPrefs.getLanguage(this)

        // A language not in the list leaves the text as it is
        textSubWord.text = when (lang) {
            "en" -> item.english
            "fr" -> item.french
            "it" -> item.italian
            "es" -> item.spanish
            "de" -> item.german
            "pt" -> item.portuguese
            "nl" -> item.dutch
            "ja" -> item.japanese
            "ko" -> item.korean
            "po" -> item.polish
            "ru" -> item.russian
            "cns" -> item.chineseSimplified
            "cnt" -> item.chineseTraditional
            "gr" -> item.greek
            "tr" -> item.turkish
            "th" -> ""
            "ar" -> item.arabic
            "he" -> item.hebrew
            "sv" -> item.swedish
            "fi" -> item.finnish
            "id" -> item.indonesian
            "hi" -> item.hindi
            "uk" -> item.ukrainian
            "hu" -> item.hungarian
            "cs" -> item.czech
            "ro" -> item.romanian
            "vi" -> item.vietnamese
            "da" -> item.danish
            "bn" -> item.bengali
            "ms" -> item.malay
            "nb" -> item.norwegian
            else -> return
        }
    }


    /**
     * Loaded once, in onCreate, after the database is initialised.
     */
    private fun loadWords() {
        try {
            words = ContentLoader.loadVocabCourse(this, courseId)
        } catch (_: Exception) {
        }
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the game out of the back stack once the user leaves it. Each
     * game receives the level, the course id and title, and called_from_course set to true.
     * words_count is added only when given.
     */
    private fun openCourse(target: Class<*>, wordCount: Int? = null) {
        val intent = Intent(this, target)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", level)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)

        if (wordCount != null) intent.putExtra("words_count", wordCount)

        intent.putExtra("course_title", courseTitle)

        startActivity(intent)
    }

    /**
     * A finished course restarts at GameMediumForm, the first level-1 game; otherwise the stored
     * scene 0 to 3 picks the game, and any other scene opens nothing.
     */
    private fun openNextActivityLevel1() {
        val courseDone = UserPrefs.getVocabCoursePre(this)
        if (courseId > courseDone) {
            val scene = UserPrefs.getVocabCourseScenePre(this)
            when (scene) {
                0 -> {
                    openCourse(GameMediumForm::class.java)
                }

                1 -> {
                    openCourse(MatchGameNewForm::class.java, 6)
                }

                2 -> {
                    openCourse(PictureMemoryForm::class.java, 6)
                }

                3 -> {
                    openCourse(PuzzleGame2Form::class.java)
                }
            }

        } else {
            openCourse(GameMediumForm::class.java)
        }
    }

    /**
     * Same scheme with eight scenes: a finished course restarts at PicturePickForm, and an
     * unmatched scene opens nothing.
     */
    private fun openNextActivityLevel2() {

        val courseDone = UserPrefs.getVocabCourse(this)
        if (courseId > courseDone) {
            val scene = UserPrefs.getVocabCourseScene(this)

            when (scene) {
                0 -> {
                    openCourse(PicturePickForm::class.java)
                }

                1 -> {
                    openCourse(GameMediumForm::class.java)
                }

                2 -> {
                    openCourse(WordGameNewForm::class.java)
                }

                3 -> {
                    openCourse(ShuffledWordForm::class.java)
                }

                4 -> {
                    openCourse(MatchGameNewForm::class.java, 6)
                }

                5 -> {
                    openCourse(PictureMemoryForm::class.java, 6)
                }

                6 -> {
                    openCourse(MatchTheHalvesForm::class.java)
                }

                7 -> {
                    openCourse(PuzzleGame2Form::class.java)
                }
            }

        } else {
            openCourse(PicturePickForm::class.java)
        }
    }

    /**
     * Only levels 1 and 2 open a game.
     */
    private fun navigateNext() {
        // Back during the monkey's animation has closed the screen: no game opens.
        if (isFinishing) return
        when (level) {
            1 -> openNextActivityLevel1()

            2 -> openNextActivityLevel2()
        }
    }

    /**
     * The keys, the defaults and the result indexes share one order, so result[i] holds the
     * translation of key i, or defaults[i] when there is none.
     */
    private fun loadLocalization() {
        val defaults = listOf(
            "Hear",
            "Spell",
            "Ready",
            "Learning",
            "Tap to speak",
            "Speak",
            "Start"
        )

        val result = ContentLoader.loadTranslationsWithDefaults(
            this, "localization/review_word_form.txt",
            language, listOf(
                "hear",
                "spell",
                "ready",
                "learning",
                "tap_to_speak",
                "speak",
                "start"
            ), defaults
        )

        labelHear = result[0]
        labelSpell = result[1]
        labelReady = result[2]
        labelLearning = result[3]
        labelTapToSpeak = result[4]
        labelSpeak = result[5]
        labelStart = result[6]
    }

    /**
     * Timeline: the swing starts at once, the monkey bounces in from 10 ms over 1000 ms, and it
     * slides out at 1500 ms for 300 ms. At the end of the slide-out, about 1800 ms in, the flag
     * clears and the next game opens.
     */
    private fun playMonkeyAnimation() {
        if (monkeyAnimating) return
        monkeyAnimating = true

        imgMonkeyRight.visibility = View.INVISIBLE

        if (imgMonkeyRight.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(15)
                .playOn(imgMonkeyRight)

            Handler(Looper.getMainLooper()).postDelayed({ monkeyBounceIn() }, 10)
            Handler(Looper.getMainLooper()).postDelayed({ slideOutMonkey() }, 1500)
        }
    }

    private fun monkeyBounceIn() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart {
                // The monkey becomes visible only when the bounce-in starts, so it is not seen
                // before it enters.
                imgMonkeyRight.visibility = View.VISIBLE
            }
            .playOn(imgMonkeyRight)
    }

    private fun slideOutMonkey() {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onEnd {
                // Hides the monkey and releases the guard before navigating, so the screen is
                // ready again when the user comes back.
                imgMonkeyRight.visibility = View.INVISIBLE
                monkeyAnimating = false
                navigateNext()
            }
            .playOn(imgMonkeyRight)
    }

    /**
     * Example with total 8 and completed 3: steps 0 to 2 take stepColors[0..2], steps 3 to 7 turn
     * grey, and step 3 shakes as the next to play. When completed equals total, no step shakes.
     */
    private fun updateSteps(total: Int, completed: Int) {
        for (i in 0 until total) {
            btnSteps[i].setBackgroundColor(
                if (i < completed) stepColors[i] else inactiveStepColor
            )
        }

        if (completed < total) {
            YoYo.with(Techniques.Shake)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(30)
                .playOn(btnSteps[completed])
        }

        // The corners go on the first and last entries of the current list, so at level 1, after
        // removal, they land on the visible end steps.
        if (btnSteps.isNotEmpty()) {
            ContentLoader.setCornerRadii(btnSteps[0], 20f, 0f, 0f, 20f)
            ContentLoader.setCornerRadii(
                btnSteps[btnSteps.size - 1],
                0f,
                20f,
                20f,
                0f
            )
        }
    }

    /**
     * A finished course shows every step as completed; otherwise the stored scene counts the steps
     * already done.
     */
    private fun updateStepsLevel1() {
        val courseDone = UserPrefs.getVocabCoursePre(this)
        updateSteps(4, if (courseId > courseDone) UserPrefs.getVocabCourseScenePre(this) else 4)
    }

    private fun updateStepsLevel2() {
        val courseDone = UserPrefs.getVocabCourse(this)
        updateSteps(8, if (courseId > courseDone) UserPrefs.getVocabCourseScene(this) else 8)
    }

    /**
     * Only the width in the layout params changes; the button stays in the layout.
     */
    private fun hideStep(index: Int) {
        btnSteps[index].layoutParams.width = 0
    }

    /**
     * Matches steps by their current text, not by their view id.
     */
    private fun Button.isDisabledStep(): Boolean {
        return this.text == "1" || this.text == "3" || this.text == "4" || this.text == "7"
    }

    /**
     * Shared by Start and Ready: frees the player, enables Spell again and starts the monkey,
     * whose end opens the next game.
     */
    private fun resetSpellAndMonkey() {
        try {
            player?.release()
        } catch (_: Exception) {
        }
        btnSpell.isEnabled = true
        btnSpell.setBackgroundResource(DrawableRes.bgSpellButton)
        playMonkeyAnimation()
    }

    private fun closeScreen() = finish()

    /**
     * Back closes the screen the same way as the back controls; navigateNext then sees isFinishing
     * and opens no game.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        closeScreen()
    }
}
