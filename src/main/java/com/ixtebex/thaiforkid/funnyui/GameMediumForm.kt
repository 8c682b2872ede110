/*
 * Runs a listen-and-pick quiz in which each round speaks a target word and shows four pictures,
 * and the child taps one and presses Check. onCreate loads the word list for a topic or a course
 * and builds one ChoicePool per word. It then calls resetRoundUi, which plays a cat animation
 * whose end calls advanceRound; advanceRound moves roundIndex forward, fills the pictures through
 * showRoundOptions and speaks the answer a second later. A correct check waits 1.5 seconds and
 * loops back into resetRoundUi, while a wrong check only colours the pick and leaves the round
 * open. When the rounds run out, a topic quiz offers GameHardForm in a dialog, and a course shows
 * a pass or fail panel whose button either opens the next game, possibly after an interstitial ad,
 * or replays the rounds.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.topics.ContentLoader
import app.topics.ChoicePool
import com.ixtebex.thaiforkid.R
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Locale

import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * Medium quiz: listen to a word and pick the matching image out of four.
 */
class GameMediumForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Words to be asked, one round each; shuffled before the rounds are built, so the order
     * changes on every run.
     */
    private var words = ArrayList<WordItem>()
    /**
     * One ChoicePool per entry of words, indexed by roundIndex; startRounds clears and rebuilds it
     * on a retry.
     */
    private var rounds = ArrayList<ChoicePool>()
    /**
     * Set only inside the loops that build rounds, so afterwards it holds the last word of that
     * loop, not the word being asked.
     */
    private var currentWord: WordItem? = null
    /**
     * List the four choices are drawn from; loaded apart from words and, for courses with fewer
     * than four words, padded up to four entries.
     */
    private var distractors = ArrayList<WordItem>()

    private var score = 0
    /**
     * Index of the round on screen. It starts at -1 so that the first advanceRound, fired at the
     * end of resetRoundUi's animation, lands on 0.
     */
    private var roundIndex = 0
    private var locked = false

    /**
     * True when launched from a course; selects course loading, padding, the pass or fail panel
     * and openNextGame instead of the topic path.
     */
    private var fromCourse = false
    private var courseId = 0
    /**
     * Set by advanceRound when a course ends; onClick reads it to choose between moving on and
     * replaying the rounds.
     */
    private var passed = false
    /**
     * Stops imgPic_Click from moving the selection once a correct answer is shown; advanceRound
     * clears it at the start of each round.
     */
    private var answerLocked = false

    private var topic = ""
    private var courseTitle = ""
    /**
     * Read from the intent; openNextGame and showCourseResult act only on the values 1 and 2.
     */
    private var level = 0

    private var language = "en"
    private var guideText = ""
    private var checkLabel = ""

    private lateinit var scoreView: TextView
    /**
     * Picture frame tapped last; the Check button hands it to checkAnswer, which reads its tag.
     */
    private var selectedView: View? = null
    /**
     * Replaced with a new player for every sound, both the spoken word and the correct, wrong,
     * pass and fail effects.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var imgRocketCat: ImageView
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var btnCourseNext: Button

    private lateinit var btnListen: ImageButton
    private lateinit var btnOption1: ImageButton
    private lateinit var btnOption2: ImageButton
    private lateinit var btnOption3: ImageButton
    private lateinit var btnOption4: ImageButton
    private lateinit var btnCheck: Button

    private lateinit var picLayout1: RelativeLayout
    private lateinit var picLayout2: RelativeLayout
    private lateinit var picLayout3: RelativeLayout
    private lateinit var picLayout4: RelativeLayout

    private var adView: AdView? = null
    /**
     * Holds a loaded interstitial from a successful load until the first callback after showing it
     * clears the field.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Star total on screen; seeded from UserPrefs in onCreate and raised one step at a time as
     * coins land in animateStarCounter.
     */
    private var starCount = 0

    /**
     * True when a course has fewer than four words and the choice pool was padded up to four.
     */
    private var needsPadding = false

    /**
     * Reads the intent extras, with the course flag defaulting to false when absent, then styles
     * the views, loads the word lists, builds the rounds and starts the first round animation. A
     * course needs course_id and course_title, and a topic quiz needs Topic; the !! calls throw if
     * a required extra is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_level_medium)

        level = intent.extras!!.getInt("level")
        topic = ""
        fromCourse = if (intent.extras!!.containsKey("called_from_course")) {
            intent.extras!!.getBoolean("called_from_course")
        } else false

        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topic = intent.extras!!.getString("Topic")!!
        }

        // Must run before the getDatabase calls made later in onCreate and in checkAnswer.
        ContentLoader.initDatabase(this)
        language = UserPrefs.getLanguage(this)

        loadStrings()

        scoreView = findViewById(R.id.txtStarScore)
        scoreView.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        ContentLoader.applyRoundedColorBackground(findViewById<View>(R.id.rlTop), 30f, 0f, 0f, 30f, "#0D7DD1")

        btnListen = findViewById(R.id.imgListen)
        ContentLoader.loadImage(this, btnListen, DrawableRes.icListen, 150, 150)

        btnOption1 = findViewById(R.id.imgbtnOption1)
        btnOption2 = findViewById(R.id.imgbtnOption2)
        btnOption3 = findViewById(R.id.imgbtnOption3)
        btnOption4 = findViewById(R.id.imgbtnOption4)

        picLayout1 = findViewById(R.id.picLayout1)
        picLayout2 = findViewById(R.id.picLayout2)
        picLayout3 = findViewById(R.id.picLayout3)
        picLayout4 = findViewById(R.id.picLayout4)
        ContentLoader.applyStrokedBackground(picLayout1, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout2, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout3, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout4, 50f, "#FFFFFF")

        btnCheck = findViewById(R.id.btnCheck)
        btnCheck.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCheck.setOnClickListener(this)
        btnCheck.text = checkLabel
        ContentLoader.setRoundCorners(btnCheck, 30f)

        starCount = UserPrefs.getScore(this)
        scoreView.text = starCount.toString()

        imgRocketCat = findViewById(R.id.imgRocketCat)

        val btnBack = findViewById<View>(R.id.btnBack)
        btnBack.setOnClickListener(this)
        val btnRefresh = findViewById<View>(R.id.btnRefresh)
        btnRefresh.setOnClickListener(this)

        val txtTopic = findViewById<TextView>(R.id.txtTopic)
        txtTopic.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        if (!fromCourse) {
            var topicDisplay = "Medium"
            // The topic "-" keeps the heading "Medium"; any other value must be a Topic enum name,
            // because valueOf throws on an unknown name.
            if (!topic.equals("-", ignoreCase = true)) {
                val selectedTopic = Topic.valueOf(topic)
                topicDisplay = selectedTopic.title
            }
            txtTopic.text = topicDisplay
        } else {
            txtTopic.text = intent.extras!!.getString("course_title")
        }

        btnListen.setOnClickListener { imgListen_Click(it) }
        picLayout1.setOnClickListener { imgPic_Click(it) }
        picLayout2.setOnClickListener { imgPic_Click(it) }
        picLayout3.setOnClickListener { imgPic_Click(it) }
        picLayout4.setOnClickListener { imgPic_Click(it) }

        initCourseResultView()
        // Reset before the rounds exist; the animation started by resetRoundUi later advances
        // roundIndex from -1 to 0.
        roundIndex = -1
        score = 0
        locked = false
        passed = false

        if (!fromCourse) {
            distractors = ContentLoader.wordsForTopic(this, topic)
            words = ContentLoader.wordsForTopic(this, topic)
        } else {
            distractors = ContentLoader.loadVocabCourse(this, courseId)
            words = ContentLoader.loadVocabCourse(this, courseId)
            distractors = ContentLoader.loadVocabCourse(this, courseId)
            words = ContentLoader.loadVocabCourse(this, courseId)
            needsPadding = false

            // Example: a 2-word course [a, b] gives padRemaining 2, so a and b are appended once
            // each and distractors becomes [a, b, a, b]; a 1-word course gives [a, a, a, a]. The
            // loop reads words[0], so it needs a non-empty words list, and it uses words in loaded
            // order because the shuffle comes after it.
            if (distractors.size < 4) {
                // Fewer than 4 choices: pad by cycling through the words
                needsPadding = true
                var padRemaining = 4 - distractors.size
                var padIndex = 0
                while (padRemaining > 0) {
                    distractors.add(words[padIndex])
                    padIndex++
                    if (padIndex >= words.size) {
                        // Wrapping padIndex lets a course with fewer words than missing slots
                        // cycle through its words again from the start.
                        padIndex = 0
                    }
                    padRemaining--
                }
            }
        }

        rounds = ArrayList()
        words.shuffle()

        // For topic quizzes, words stored in the database for this topic under "6" are merged with
        // the loaded list; checkAnswer stores correct answers under the lowercase topic and the
        // same "6". Any failure here, including a null database, leaves words as loaded.
        if (!fromCourse) {
            try {
                val state = ContentLoader.getDatabase()!!
                val dbWords = state.getWordsForTopic(topic.trim().lowercase(), "6")
                words = ContentLoader.mergeWordLists(dbWords, words)
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Reshuffles distractors before every pool so each pool starts from a different
        // arrangement; padded courses use buildShuffledChoices and all other cases
        // buildDistinctChoices. showRoundOptions later reads four choices and the answer from each
        // pool, so both builders must fill them.
        var w = 0
        while (w < words.size) {
            distractors.shuffle()
            currentWord = words[w]
            val pool = ChoicePool()

            if (fromCourse && needsPadding) {
                pool.buildShuffledChoices(4, distractors, currentWord)
            } else {
                pool.buildDistinctChoices(4, distractors, currentWord)
            }

            rounds.add(pool)
            w++
        }

        // Nothing is asked yet: the first round appears only when the animation in resetRoundUi
        // ends and calls advanceRound.
        resetRoundUi()

        // Both ad kinds are requested only when the hide-ads setting reads 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Launches the next course game with NO_HISTORY, passing the course id and title: level 1 goes
     * to MatchGameNewForm with a words_count of 6 and level 2 to WordGameNewForm; any other level
     * opens nothing.
     */
    private fun openNextGame() {
        if (level == 1) {
            val intent = Intent(this, MatchGameNewForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", level)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("words_count", 6)
            intent.putExtra("course_title", courseTitle)
            startActivity(intent)
        } else if (level == 2) {
            val intent = Intent(this, WordGameNewForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_title", courseTitle)
            startActivity(intent)
        }
    }

    /**
     * Called only from the end of resetRoundUi's animation. While rounds remain, it unlocks
     * selection, moves to the next round, loads its pictures and, after a one-second wait on a
     * background thread, speaks the answer on the UI thread; otherwise it ends the quiz. Example:
     * with 5 rounds, roundIndex 3 moves to 4, while roundIndex 4 ends it. An empty rounds list
     * ends at once, because -1 is not below -1.
     */
    private fun advanceRound() {
        courseResultLayout.visibility = View.INVISIBLE
        answerLocked = false

        if (roundIndex < rounds.size - 1) {
            locked = false
            roundIndex++
            showRoundOptions()
            Thread {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                runOnUiThread {
                    // Bounds are checked again after the wait, because startRounds can set
                    // roundIndex back to -1 in the meantime.
                    if (roundIndex >= 0 && roundIndex < rounds.size) {
                        mediaPlayer = MediaPlayer()
                        val answer = rounds[roundIndex].answer!!
                        ContentLoader.playOrSpeak(this@GameMediumForm, answer, null, mediaPlayer)
                    }
                }
            }.start()
        } else {
            if (!fromCourse) {
                showFinishedDialog()
            } else {
                passed = true
                // Counts the pools that checkAnswer flagged with isReady, and fewer than three
                // fails the course. A round only moves on after a correct check, so every finished
                // pool is flagged: 6 rounds give 6 and pass, while a 2-word course gives 2 and
                // fails.
                var correctCount = 0
                for (pool in rounds) {
                    if (pool.isReady) {
                        correctCount++
                    }
                }
                if (correctCount < 3) {
                    passed = false
                }
                showCourseResult(passed)
            }
        }
    }

    /**
     * Hides the round's controls and resets the frame colours, then chains animations on the main
     * looper. After 500 ms the cat slides in for 500 ms and bounces, then 500 ms later it slides
     * out for 500 ms, so about two seconds pass. Only when the slide-out ends are the controls
     * shown again and advanceRound called, so each call moves the quiz exactly one round forward.
     */
    private fun resetRoundUi() {
        btnOption1.visibility = View.INVISIBLE
        btnOption2.visibility = View.INVISIBLE
        btnOption3.visibility = View.INVISIBLE
        btnOption4.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE
        picLayout1.visibility = View.INVISIBLE
        picLayout2.visibility = View.INVISIBLE
        picLayout3.visibility = View.INVISIBLE
        picLayout4.visibility = View.INVISIBLE
        btnCheck.visibility = View.INVISIBLE

        ContentLoader.applyStrokedBackground(picLayout1, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout2, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout3, 50f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(picLayout4, 50f, "#FFFFFF")

        imgRocketCat.visibility = View.INVISIBLE
        // Also hides the course result panel, which is how a retry through startRounds clears the
        // fail screen.
        courseResultLayout.visibility = View.INVISIBLE

        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart { animator -> imgRocketCat.visibility = View.VISIBLE }
                .onEnd { animator ->
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                        .playOn(imgRocketCat)

                    Handler(Looper.getMainLooper()).postDelayed({
                        YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd { animator1 ->
                                btnOption1.visibility = View.VISIBLE
                                btnOption2.visibility = View.VISIBLE
                                btnOption3.visibility = View.VISIBLE
                                btnOption4.visibility = View.VISIBLE
                                btnListen.visibility = View.VISIBLE
                                btnCheck.visibility = View.VISIBLE
                                picLayout1.visibility = View.VISIBLE
                                picLayout2.visibility = View.VISIBLE
                                picLayout3.visibility = View.VISIBLE
                                picLayout4.visibility = View.VISIBLE
                                imgRocketCat.visibility = View.INVISIBLE
                                advanceRound()
                            }
                            .playOn(imgRocketCat)
                    }, 500)
                }
                .playOn(imgRocketCat)
        }, 500)
    }

    /**
     * Retry path for a failed course: resets the counters, reshuffles words and rebuilds every
     * pool the same way onCreate does, without reloading or re-padding, then restarts the round
     * animation. New ChoicePool objects replace the old ones, so the isReady flags from the failed
     * attempt are dropped.
     */
    private fun startRounds() {
        roundIndex = -1
        score = 0
        locked = false
        passed = false

        words.shuffle()
        rounds.clear()

        var w = 0
        while (w < words.size) {
            distractors.shuffle()
            currentWord = words[w]
            val pool = ChoicePool()

            if (fromCourse && needsPadding) {
                pool.buildShuffledChoices(4, distractors, currentWord)
            } else {
                pool.buildDistinctChoices(4, distractors, currentWord)
            }

            rounds.add(pool)
            w++
        }
        resetRoundUi()
    }

    /**
     * Looks up the result panel once and hides it; clicks on btnCourseNext go to onClick, where
     * passed decides what they do.
     */
    private fun initCourseResultView() {
        courseResultLayout = findViewById(R.id.courseResultLayout)
        courseResultLayout.visibility = View.INVISIBLE

        val txtTitle = findViewById<TextView>(R.id.txtCourseTitle)
        txtTitle.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val txtRemark = findViewById<TextView>(R.id.txtCourseRemark)
        txtRemark.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Replaces the quiz controls with the pass or fail panel. On a pass, the next button stays
     * hidden for three seconds before bouncing in, progress in UserPrefs may be raised, and
     * confetti plays; on a fail, the same button becomes a retry with a red FAIL title.
     */
    private fun showCourseResult(isPassed: Boolean) {
        courseResultLayout.visibility = View.VISIBLE

        picLayout1.visibility = View.INVISIBLE
        picLayout2.visibility = View.INVISIBLE
        picLayout3.visibility = View.INVISIBLE
        picLayout4.visibility = View.INVISIBLE
        btnCheck.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE

        if (isPassed) {
            ContentLoader.loadImage(this, findViewById<ImageView>(R.id.picBadge), DrawableRes.imgCoursePassed, 200, 200)
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(DrawableRes.bgButtonNext)
            btnCourseNext.text = ContentLoader.localizedContinue(language)

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { animator -> btnCourseNext.visibility = View.VISIBLE }
                    .playOn(btnCourseNext)
            }, 3000)

            findViewById<TextView>(R.id.txtCourseTitle).text = ContentLoader.localizedPass(language)
            findViewById<TextView>(R.id.txtCourseRemark).text = ""
            findViewById<TextView>(R.id.txtCourseTitle).setTextColor(Color.WHITE)

            mediaPlayer = MediaPlayer.create(this, DrawableIds.soundCoursePassed)
            ContentLoader.setPlayerCallbacks(mediaPlayer)

            // Progress is written only when this course is beyond the stored value: level 1
            // compares with getVocabCoursePre and writes 1 through setVocabCourseScenePre, and
            // level 2 compares with getVocabCourse and writes 2 through setVocabCourseScene.
            // Example: a stored 3 with courseId 4 writes, while courseId 2 leaves it unchanged.
            if (level == 1) {
                val pre = UserPrefs.getVocabCoursePre(this)
                if (courseId > pre) {
                    UserPrefs.setVocabCourseScenePre(this, 1)
                }
            } else if (level == 2) {
                val course = UserPrefs.getVocabCourse(this)
                if (courseId > course) {
                    UserPrefs.setVocabCourseScene(this, 2)
                }
            }

            findViewById<KonfettiView>(R.id.viewKonfetti).start(ContentLoader.defaultChartConfig())
        } else {
            ContentLoader.loadImage(this, findViewById<ImageView>(R.id.picBadge), DrawableRes.imgCourseFailed, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableRes.bgButtonRetry)
            btnCourseNext.text = ContentLoader.getRetryLabel(language)

            findViewById<TextView>(R.id.txtCourseTitle).text = "FAIL"
            findViewById<TextView>(R.id.txtCourseRemark).text = "You must complete at least 3 words. Come on!"
            findViewById<TextView>(R.id.txtCourseTitle).setTextColor(Color.rgb(215, 20, 27))

            mediaPlayer = MediaPlayer.create(this, DrawableIds.soundCourseFailed)
            ContentLoader.setPlayerCallbacks(mediaPlayer)
        }

        // The badge bounces in on both outcomes, after the pass or fail image has been loaded into
        // it.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.picBadge))
    }

    /**
     * Loads the four choice images and marks the frame of the correct one with tag "1" and the
     * rest with "0"; checkAnswer judges by these tags alone. It needs choices to hold at least
     * four entries and needs answer to be set.
     */
    private fun showRoundOptions() {
        ContentLoader.loadImage(this, btnOption1, rounds[roundIndex].choices!![0].imageName, 180, 180)
        ContentLoader.loadImage(this, btnOption2, rounds[roundIndex].choices!![1].imageName, 180, 180)
        ContentLoader.loadImage(this, btnOption3, rounds[roundIndex].choices!![2].imageName, 180, 180)
        ContentLoader.loadImage(this, btnOption4, rounds[roundIndex].choices!![3].imageName, 180, 180)

        picLayout1.tag = "0"
        picLayout2.tag = "0"
        picLayout3.tag = "0"
        picLayout4.tag = "0"

        // Words are compared without case. The else-if chain tags only the earliest position whose
        // word matches the answer, even when a padded pool repeats the answer word.
        if (rounds[roundIndex].choices!![0].word.lowercase(Locale.ROOT)
                .equals(rounds[roundIndex].answer!!.word.lowercase(Locale.ROOT), ignoreCase = true)) {
            picLayout1.tag = "1"
        } else if (rounds[roundIndex].choices!![1].word.lowercase(Locale.ROOT)
                .equals(rounds[roundIndex].answer!!.word.lowercase(Locale.ROOT), ignoreCase = true)) {
            picLayout2.tag = "1"
        } else if (rounds[roundIndex].choices!![2].word.lowercase(Locale.ROOT)
                .equals(rounds[roundIndex].answer!!.word.lowercase(Locale.ROOT), ignoreCase = true)) {
            picLayout3.tag = "1"
        } else if (rounds[roundIndex].choices!![3].word.lowercase(Locale.ROOT)
                .equals(rounds[roundIndex].answer!!.word.lowercase(Locale.ROOT), ignoreCase = true)) {
            picLayout4.tag = "1"
        }

        // Check stays hidden until imgPic_Click records a selection for this round.
        btnCheck.visibility = View.INVISIBLE

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(btnOption1)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(btnOption2)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(btnOption3)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(btnOption4)
    }

    /**
     * Judges the selected frame by its tag. A correct pick locks selection, flies stars, turns the
     * frame green, plays the success sound, adds 3 to the stored score and to ContentLoader's
     * points, saves progress, and after 1.5 s runs resetRoundUi to move on. A wrong pick turns the
     * frame red and plays the error sound, leaving the round open for another try. Any exception
     * is swallowed.
     */
    private fun checkAnswer(v: View?) {
        try {
            btnCheck.visibility = View.INVISIBLE

            // With no selection v is null, so the tag text reads "null" and the wrong-answer
            // branch runs.
            if (v?.tag.toString().equals("1", ignoreCase = true)) {
                answerLocked = true
                animateStarCounter()
                ContentLoader.applyStrokedBackground(v, 50f, "#9CFFAA")

                val viewKonfetti = findViewById<KonfettiView>(R.id.viewKonfetti)
                ContentLoader.launchKonfettiFromView(viewKonfetti, v!!)

                mediaPlayer = MediaPlayer.create(this, DrawableIds.soundCorrect)
                ContentLoader.setPlayerCallbacks(mediaPlayer)

                score++
                UserPrefs.addScore(this, 3)
                ContentLoader.setPoints(ContentLoader.getPoints() + 3)
                ContentLoader.saveProgress(this)

                // Topic quizzes store the answered word under the lowercase topic and "6", which
                // onCreate merges back into the list next time; courses instead flag the pool for
                // the pass count in advanceRound.
                if (!fromCourse) {
                    val state = ContentLoader.getDatabase()
                    if (state != null) {
                        state.addWordIfAbsent(rounds[roundIndex].answer!!, topic.lowercase(), "6")
                    }
                } else {
                    rounds[roundIndex].isReady = true
                }

                // Waits off the UI thread so the green frame and confetti stay on screen, then
                // goes back to the UI thread because resetRoundUi changes views.
                Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread { resetRoundUi() }
                }.start()
            } else {
                ContentLoader.applyStrokedBackground(v, 50f, "#FFC2BA")
                mediaPlayer = MediaPlayer.create(this, DrawableIds.soundWrong)
                ContentLoader.setPlayerCallbacks(mediaPlayer)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Flies coins from the star icon to the score text; each onCoinArrived adds one to starCount
     * and redraws it, while the saved score was already raised in checkAnswer.
     */
    private fun animateStarCounter() {
        val iconView = findViewById<ImageView>(R.id.imgStarResult)
        val targetView = findViewById<View>(R.id.txtStarScore)

        FlyingCoinAnimation(iconView, targetView, 3, 100f)
            .setDuration(1000)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {}
                override fun onEnd() {}
                override fun onCancel() {}
                override fun onRepeat() {}
                override fun onCoinArrived(index: Int) {
                    starCount++
                    scoreView.text = starCount.toString()
                }
            })
            .start()
    }

    /**
     * Fetches the guide and Check labels for the current language from the localization file; the
     * returned list follows the key order, and the second list gives the English default for each
     * key in that same order.
     */
    private fun loadStrings() {
        val translations = ContentLoader.loadTranslationsWithDefaults(
            this, "localization/game_easy_form.txt", language,
            listOf("guide", "check"),
            listOf("Listen & Pick the right image", "Check")
        )
        guideText = translations[0]
        checkLabel = translations[1]
    }

    /**
     * Replays the current round's word with a new player. Before the first round starts,
     * roundIndex is -1, so the lookup throws and the catch ignores the tap.
     */
    fun imgListen_Click(v: View) {
        try {
            mediaPlayer = MediaPlayer()
            val answer = rounds[roundIndex].answer!!
            ContentLoader.playOrSpeak(this, answer, null, mediaPlayer)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Moves the highlight: all four frames go back to white, the tapped one turns yellow, becomes
     * selectedView and makes Check visible. Taps are ignored once answerLocked is set after a
     * correct answer.
     */
    fun imgPic_Click(v: View) {
        try {
            if (!answerLocked) {
                ContentLoader.applyStrokedBackground(picLayout1, 50f, "#FFFFFF")
                ContentLoader.applyStrokedBackground(picLayout2, 50f, "#FFFFFF")
                ContentLoader.applyStrokedBackground(picLayout3, 50f, "#FFFFFF")
                ContentLoader.applyStrokedBackground(picLayout4, 50f, "#FFFFFF")
                ContentLoader.applyStrokedBackground(v, 50f, "#FCF27C")
                selectedView = v
                btnCheck.visibility = View.VISIBLE
                YoYo.with(Techniques.Pulse)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .playOn(v)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * Back closes the screen straight away, without showing the result panel or the dialog.
     */
    override fun onBackPressed() {
        finishActivity()
    }

    /**
     * Back and refresh both close the screen. After a pass, the course button moves on, through
     * the interstitial when one has loaded; after a fail, it replays the rounds. Check judges the
     * frame picked last.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.btnRefresh -> finishActivity()

            R.id.btnCourseNext -> {
                if (passed) {
                    if (interstitialAd != null) {
                        showInterstitialThenNext()
                    } else {
                        openNextGame()
                    }
                } else {
                    startRounds()
                }
            }

            R.id.btnCheck -> {
                checkAnswer(selectedView)
            }

            else -> {
                // No-op
            }
        }
    }

    /**
     * Adds a banner to ad_container; its listener shows the banner when an ad arrives and hides it
     * on failure. NoClassDefFoundError is caught apart because it is an Error, not an Exception,
     * so a missing ads library also only hides the banner.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.ad_container)
            val av = AdView(this)
            adView = av
            av.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            av.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            av.visibility = View.VISIBLE
            adContainer.addView(av)

            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd, because AdView needs a size before it can load.
            av.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            av.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Requests one interstitial and keeps it in interstitialAd on success; after a failed load the
     * field stays null, and onClick then calls openNextGame directly.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(loadedAd: InterstitialAd) {
                        interstitialAd = loadedAd
                    }
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                })
        } catch (e: NoClassDefFoundError) {
            // Ignore
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Shows the loaded interstitial and opens the next game only when the user dismisses it. Every
     * callback clears interstitialAd, so the same ad object is not reused; after a failed show, a
     * later tap on the course button finds no ad and calls openNextGame directly.
     */
    private fun showInterstitialThenNext() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openNextGame()
                }
                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    interstitialAd = null
                }
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Shown when a topic quiz runs out of rounds: Try next closes this screen and starts
     * GameHardForm with the same Topic extra, and Go back only closes it.
     */
    private fun showFinishedDialog() {
        val dialog = ContentLoader.showMessageDialog(
            this, "English 4 kids",
            "You've finished this test.\nWould you like to test the next level?",
            160
        )

        val btnTryNext = dialog.findViewById<Button>(R.id.btnTryNext)
        btnTryNext.setOnClickListener { v ->
            finish()
            val intent = Intent(this, GameHardForm::class.java)
            intent.putExtra("Topic", topic)
            startActivity(intent)
            dialog.dismiss()
        }

        val btnGoBack = dialog.findViewById<Button>(R.id.btnGoBack)
        btnGoBack.setOnClickListener { v ->
            dialog.dismiss()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
