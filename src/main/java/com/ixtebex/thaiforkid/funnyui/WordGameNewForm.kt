/*
 * Runs a spelling game: a picture is shown and its audio played, and the player rebuilds the word
 * by tapping shuffled letter tiles, earning rewardAmount points for each solved word. onCreate
 * reads whether it was opened from a course or for a topic, loads the matching word list and calls
 * resetForNextQuestion. That method's timed rocket-cat animation ends in showNextQuestion, which
 * builds the next set of tiles. Each tile press appends its letter to textAnswer, pushes the tile
 * onto selectedButtons and calls checkAnswer, which on a match saves score and progress and
 * reveals the next button. The next button moves currentIndex forward; in topic mode it wraps
 * around, and in course mode it hands over to ShuffledWordForm after the last word. The fields
 * currentIndex, wordList, selectedButtons and isAudioPlaying tie these steps together and hold
 * useful values only after onCreate has filled them.
 */
package com.ixtebex.thaiforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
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
import com.bumptech.glide.Glide
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.Topic
import app.topics.TypefaceCache
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.WordItem
import app.topics.UserPrefs.addScore
import app.topics.ContentLoader.applyRoundedColorBackground
import app.topics.ContentLoader.applyStrokedBackground
import app.topics.ContentLoader.defaultChartConfig
import app.topics.ContentLoader.getAdaptiveBannerSize
import app.topics.ContentLoader.getPoints
import app.topics.UserPrefs.getHideAds
import app.topics.UserPrefs.getLanguage
import app.topics.UserPrefs.getScore
import app.topics.ContentLoader.getSlideOutLeft
import app.topics.ContentLoader.getDatabase
import app.topics.ContentLoader.getTopicNameForLanguage
import app.topics.UserPrefs.getVocabCourse
import app.topics.UserPrefs.getWordGame
import app.topics.ContentLoader.initDatabase
import app.topics.ContentLoader.isCorrectAnswer
import app.topics.ContentLoader.loadImage
import app.topics.ContentLoader.loadVocabCourse
import app.topics.ContentLoader.localizedContinue
import app.topics.ContentLoader.mergeWordLists
import app.topics.ContentLoader.playTadaAnimation
import app.topics.ContentLoader.saveProgress
import app.topics.ContentLoader.setPlayerCallbacks
import app.topics.ContentLoader.setPoints
import app.topics.UserPrefs.setVocabCourseScene
import app.topics.UserPrefs.setWordGame
import app.topics.ContentLoader.spToPx
import app.topics.ContentLoader.wordsForTopic
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt
import nl.dionsegijn.konfetti.xml.KonfettiView
import org.apmem.tools.layouts.FlowLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The activity is its own click listener: onCreate registers it on the back, next, listen,
 * speaker, clear, help and first-letter views, and onClick dispatches on the view id.
 */
class WordGameNewForm : EdgeToEdgeActivity(), View.OnClickListener {

// Variables-------------------------=-=-=-=-=-=-=-=-=--=---

    private var adView: AdView? = null
    /**
     * Words for this session, in play order; currentIndex points into it, and it is assigned once
     * in onCreate before the first question is shown.
     */
    private lateinit var wordList: ArrayList<WordItem>
    /**
     * Topic enum name passed in the "Topic" extra; stays empty in course mode and is lowercased
     * when used as a database key.
     */
    private var topicStr: String = ""
    private lateinit var textScoreReward: TextView
    /**
     * On-screen score counter: seeded from getScore in onCreate and then raised by one for each
     * coin that arrives in animateCoinToScore.
     */
    private var score: Int = 0
    private lateinit var txtScore: TextView
    private lateinit var relReward: RelativeLayout
    private lateinit var btnNext: Button
    private lateinit var btnListen: ImageButton
    private var btnSpeaker: ImageButton? = null
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var textAnswer: TextView
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var relInfo: RelativeLayout
    /**
     * Index of the word being asked; in course mode it may start from the saved getWordGame value
     * instead of 0.
     */
    private var currentIndex = 0
    /**
     * Points granted for a correct answer; showNextQuestion resets it to 5 before every word,
     * which matches the "+5" label set in onCreate.
     */
    private var rewardAmount = 5
    /**
     * Stack of letter tiles in the order they were pressed, mirroring the characters appended to
     * textAnswer, so the last tile can be re-enabled when its letter is deleted.
     */
    private var selectedButtons: ArrayList<Button>? = null
    /**
     * Answer text colour while the word is unsolved; checkAnswer switches to correctTextColor on a
     * match, and showNextQuestion switches back.
     */
    private val defaultTextColor = Color.rgb(24, 61, 184)
    private val correctTextColor = Color.rgb(40, 174, 51)
    /**
     * Pool of 30 consonants used to pad the tile set up to 16 tiles, so the word's own letters are
     * not the only choices.
     */
    private val thaiConsonants = arrayOf("ก", "ข", "ฃ", "ค", "ฅ", "ฆ",
        "ง", "จ", "ฉ", "ช", "ซ", "ฌ",
        "ญ", "ฎ", "ฏ", "ฐ", "ฑ", "ฒ",
        "ณ", "ด", "ต", "ถ", "ท", "ธ",
        "น", "บ", "ป", "ผ", "ฝ", "พ")
    /**
     * Set while a word's audio plays, so replayWordAudio does not start a second overlapping
     * player.
     */
    private var isAudioPlaying = false
    private var isAnswered = false
    /**
     * Physical screen diagonal, measured once in onCreate; addLetterButton uses it to choose how
     * much padding each tile gets.
     */
    private var screenDiagonalInches: Double = 0.0
    /**
     * Holds the most recent correct-answer or course-complete sound created in checkAnswer; word
     * audio uses its own local player instead.
     */
    private lateinit var player: MediaPlayer
    /**
     * True when the "called_from_course" extra was true; it selects course loading, resume and
     * hand-off over topic loading and wrap-around.
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var courseTitle: String
    private var relHelp: RelativeLayout? = null
    private lateinit var btnHelp: ImageButton
    private lateinit var imgRocketCat: ImageView
    private var langCode: String = "en"

    /**
     * Loads a drawable into an image view through Glide with a placeholder for both loading and
     * error; a width and height of 0 and 0 keep the natural size, and any other pair is passed to
     * override.
     */
    private fun loadImage(view: ImageView, resId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions().placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder))
                    .into(view)
            } else {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions().placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder).override(width, height))
                    .into(view)
            }
        } catch (e: Exception) { }
    }

    /**
     * Builds the screen for wordList[currentIndex]: it resets the answer, tiles, icons and flags,
     * then plays the word audio. In course mode an index past the end does nothing, because only
     * topic mode wraps back to 0 and reshuffles.
     */
    private fun showNextQuestion() {
        if (!fromCourse && currentIndex >= wordList.size) {
            currentIndex = 0
            Collections.shuffle(wordList)
        }

        if (currentIndex <= wordList.size - 1) {
            // The first-letter badge is hidden and re-enabled for each new word, because
            // fillFirstLetter disables it after one use.
            findViewById<Button>(ViewIds.btnFirstLetter).visibility = View.INVISIBLE
            findViewById<Button>(ViewIds.btnFirstLetter).isEnabled = true
            // Must come after resetForNextQuestion has made relHelp visible, because it hides the
            // help again and brings it back only 3 seconds later.
            hideHelpThenShow()
            val animation = YoYo.with(getSlideOutLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Hiding is posted to run after the 300 ms slide-out has finished, so the
                        // previous answer panel leaves the screen before it becomes invisible.
                        Handler().post(object : Runnable {
                            override fun run() {
                                relInfo.visibility = View.INVISIBLE
                            }
                        })
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
            animation.playOn(relInfo)

            relReward.visibility = View.INVISIBLE
            textAnswer.text = ""
            rewardAmount = 5
            val currentWord = wordList[currentIndex]
            // Uses the imported five-argument loadImage, not the private one, to put the word's
            // picture onto the listen button at 200 by 200.
            loadImage(this, btnListen, currentWord.imageName, 200, 200)
            textAnswer.setTextColor(defaultTextColor)
            // Restores the clear icon at natural size, because checkAnswer swaps in the
            // correct-answer icon at 60 by 60 and disables the button.
            loadButtonImage(btnClearAnswer, DrawableRes.icClearAnswer, 0, 0)
            btnClearAnswer.isEnabled = true
            btnClearAnswer.visibility = View.INVISIBLE
            btnNext.text = localizedContinue(langCode)
            btnNext.visibility = View.INVISIBLE
            txtScore.text = getScore(this).toString()
            isAudioPlaying = false
            isAnswered = false
            // The list is created lazily on the first question and only emptied afterwards; the
            // old tiles it referred to are removed from the container further down.
            if (selectedButtons == null) {
                selectedButtons = ArrayList<Button>()
            } else {
                selectedButtons!!.clear()
            }

            // Set the correct text size according to the word length.
            if (currentWord.word.trim().length <= 17) {
                textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f)
            } else {
                textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            }

            val letterAnswerList = ArrayList<String>()
            // One tile per character of the untrimmed word, so a Thai word's vowel and tone marks
            // become tiles of their own, each matching one character of textAnswer.
            for (i in 0 until currentWord.word.length) {
                letterAnswerList.add(currentWord.word[i].toString())
            }

            // add some more random letter to the list
            if (letterAnswerList.size < 16) {
                // For example, a 5-character word gets 11 random consonants, making 16 tiles; a
                // word of 16 or more characters gets no filler and one tile per character. A
                // filler may repeat a letter of the word, and either tile then works because only
                // the text is compared.
                val fillerCount = 16 - letterAnswerList.size
                for (i in 0 until fillerCount) {
                    val randomNumber = Random().nextInt(thaiConsonants.size)
                    letterAnswerList.add(thaiConsonants[randomNumber])
                }
            }

            // Randmly rearrage the letter in the list.
            Collections.shuffle(letterAnswerList)

            buttonsContainer.removeAllViews()

            // add the buttons
            for (i in 0 until letterAnswerList.size) {
                addLetterButton(letterAnswerList[i])
            }

            // The new word's audio starts as soon as its tiles are in place, without a tap.
            playWordSound(wordList[currentIndex], false)
        }
    }

    /**
     * Hides every game view, then runs a rocket-cat interlude before showing the next question.
     * The sequence is a 300 ms delay, a 500 ms slide-in with a bounce, a slide-out posted 500 ms
     * after the slide-in ends, and a 500 ms slide-out. Only after all of that, roughly 1.8 s, are
     * the views restored and showNextQuestion called.
     */
    private fun resetForNextQuestion() {
        relHelp!!.visibility = View.INVISIBLE
        btnSpeaker?.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnFirstLetter).visibility = View.INVISIBLE
        relReward.visibility = View.INVISIBLE
        btnNext.visibility = View.INVISIBLE
        btnClearAnswer.visibility = View.INVISIBLE
        relInfo.visibility = View.INVISIBLE
        buttonsContainer.visibility = View.INVISIBLE
        // Clearing the text at once keeps the old answer from flashing while the views are hidden.
        textAnswer.text = ""

        Handler(Looper.getMainLooper()).postDelayed({
            val slideInAnimation = YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart {
                    imgRocketCat.visibility = View.VISIBLE
                }
                .onEnd {
                    // The bounce runs on its own; the slide-out below is timed from the end of the
                    // slide-in, not from the end of the bounce.
                    val bounceAnimation = YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                    bounceAnimation.playOn(imgRocketCat)

                    Handler(Looper.getMainLooper()).postDelayed({

                        val slideOutAnimation = YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd {

                                relHelp!!.visibility = View.VISIBLE
                                btnSpeaker?.visibility = View.VISIBLE
                                // imgRocketCat is set visible and then invisible in the same pass,
                                // so it ends hidden once the interlude is over.
                                imgRocketCat.visibility = View.VISIBLE
                                btnListen.visibility = View.VISIBLE
                                imgRocketCat.visibility = View.INVISIBLE
                                findViewById<Button>(ViewIds.btnFirstLetter).visibility = View.VISIBLE
                                relReward.visibility = View.VISIBLE
                                btnNext.visibility = View.VISIBLE
                                btnClearAnswer.visibility = View.VISIBLE
                                relInfo.visibility = View.VISIBLE
                                buttonsContainer.visibility = View.VISIBLE

                                // Runs last so that its own visibility choices (hidden badge,
                                // clear and next buttons, help panel) override the blanket VISIBLE
                                // calls above.
                                showNextQuestion()
                            }
                        slideOutAnimation.playOn(imgRocketCat)
                    }, 500)
                }
            slideInAnimation.playOn(imgRocketCat)
        }, 300)
    }

    /**
     * Handles a tile tap. The answer is capped at 35 characters and taps beyond that are ignored.
     * A pressed tile is recorded and disabled so it can be used only once per attempt, and every
     * press re-checks the answer.
     */
    private fun onLetterButtonPressed(b:Button) {
        try {
            if (textAnswer.text.toString().length < 35) {
                textAnswer.text = "${textAnswer.text}${b.text}"
                selectedButtons!!.add(b)
                btnClearAnswer.visibility = View.VISIBLE
                setLetterButtonState(b, false)
                checkAnswer()
            }
        } catch (ex: Exception) { }
    }

    /**
     * Creates one letter tile and appends it to the flow layout. Its side length is spToPx(30)
     * plus 26 px on screens of 4.7 inches or less, or plus 50 px otherwise. For example, if 30 sp
     * is 90 px, the tile is 140 px square on a larger phone.
     */
    private fun addLetterButton(s:String) {
        val extraPadding = if (screenDiagonalInches <= 4.7) 26 else 50
        val b = Button(this)
        b.text = s
        // Auto-sizing between 1 and 200 dip in 1 dip steps lets the letter scale to fill the fixed
        // square tile.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(b, 1, 200, 1, TypedValue.COMPLEX_UNIT_DIP)
        b.setTextColor(Color.rgb(52, 53, 54))
        b.setPadding(0, 0, 0, 0)
        b.setBackgroundResource(DrawableRes.bgLetterButton)
        val buttonDimenPx = spToPx(30f, this) + extraPadding.toFloat()
        val params: FlowLayout.LayoutParams = FlowLayout.LayoutParams(buttonDimenPx.toInt(), buttonDimenPx.toInt())
        // Margins are in raw pixels: 10 px on the left and top only, which spaces the tiles as the
        // flow layout wraps them.
        params.setMargins(10, 10, 0, 0)
        b.layoutParams = params
        b.gravity = Gravity.CENTER
        b.setOnClickListener { v ->
            onLetterButtonPressed (v as Button)
        }

        // add button to the layout
        buttonsContainer.addView(b)
    }

    /**
     * Flies coins from imgCoin to coinTarget after a correct answer. Each arrival raises the
     * on-screen score by one, while the stored score was already raised by addScore in
     * checkAnswer, so this only moves the display along.
     */
    private fun animateCoinToScore() {
        val sourceView: ImageView = findViewById(ViewIds.imgCoin)
        val targetView = findViewById<View>(ViewIds.coinTarget)
        val coinAnimation = FlyingCoinAnimation(sourceView, targetView, rewardAmount, (100.0f))
        coinAnimation
            .setDuration(1000)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {
                }
                override fun onEnd() {
                }
                override fun onCancel() {
                }
                override fun onRepeat() {
                }
                override fun onCoinArrived(coinNumber: Int) {
                    score++
                    txtScore.text = score.toString()
                }
            })
            .start()
    }

    /**
     * Applies the first-letter hint by prepending the word's first trimmed character, uppercased,
     * to the current answer. An empty or blank word makes first() throw, and the catch leaves the
     * answer unchanged.
     */
    private fun fillFirstLetter() {
        try {
            btnClearAnswer.visibility = View.VISIBLE
            val firstLetter = wordList[currentIndex].word.trim().first().toString().uppercase()
            // The hint letter is prepended once: the badge is disabled until the next word. No
            // button is recorded or disabled for it, so the answer text and selectedButtons stop
            // matching one to one from here on.
            findViewById<Button>(ViewIds.btnFirstLetter).isEnabled = false
            textAnswer.text = "$firstLetter${textAnswer.text}"
            // The answer is re-checked so that a word finished by the hint is accepted without
            // another tap.
            checkAnswer()
        } catch (ex: Exception) {
        }
    }

    /**
     * Compares the trimmed answer with the trimmed current word through isCorrectAnswer and does
     * nothing on a mismatch. On a match it locks the tiles and clear button, shows the next
     * button, and adds rewardAmount to the stored score and the points total. It also saves
     * progress, starts the coin and reward effects, and records the word for topic mode.
     */
    private fun checkAnswer() {
        if (isCorrectAnswer(textAnswer.text.toString().trim(), wordList[currentIndex].word.trim())) {
            relInfo.setBackgroundResource(DrawableRes.bgAnswerCorrect)
            val animation = YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // The answer panel is made visible from a posted runnable when the
                        // bounce-in starts, since showNextQuestion left it invisible after sliding
                        // it out.
                        Handler().post(object : Runnable {
                            override fun run() {
                                try {
                                    relInfo.visibility = View.VISIBLE
                                } catch (ex: Exception) {
                                }
                            }
                        })
                    }
                })
            animation.playOn(relInfo)

            // set the correct text color
            textAnswer.setTextColor(correctTextColor)

            // set the clear button as disabled
            loadButtonImage(btnClearAnswer, DrawableRes.icAnswerCorrect, 60, 60)
            btnClearAnswer.isEnabled = false

            // disable all letters button
            setLetterButtonsEnabled(false)

            // show next button
            btnNext.visibility = View.VISIBLE

            // add score
            addScore(this, rewardAmount)

            // save user progress
            if (fromCourse && (courseId > getVocabCourse(this))) {
                setWordGame(this, currentIndex)
            }
            // Points are kept apart from the score: the shown total is raised here as well, and
            // saveProgress is called after both updates.
            setPoints(
                getPoints() + rewardAmount)
            saveProgress(this)

            animateCoinToScore()

            isAnswered = true

            // enable listen button
            btnListen.isEnabled = true

            // show reward
            relReward.visibility = View.VISIBLE
            player = MediaPlayer.create(applicationContext, DrawableIds.soundCorrect)
            setPlayerCallbacks(player)
            playTadaAnimation(findViewById(ViewIds.relReward))

            // update the state stats
            if (!fromCourse) {
                // In topic mode the solved word is stored under the lowercased topic and the key
                // "9". onCreate reads the same topic and key back through getWordsForTopic when it
                // builds a topic's list. The call is skipped when getDatabase() returns null.
                getDatabase()?.addWordIfAbsent(
                    wordList[currentIndex],
                    topicStr.lowercase(),
                    "9")
            }

            // show congratulation
            if (fromCourse) {
                // Only the last word of a course starts the confetti and swaps in the
                // course-complete sound.
                if (currentIndex >= wordList.size - 1) {
                    findViewById<KonfettiView>(ViewIds.konfettiView).start(defaultChartConfig())
                    player = MediaPlayer.create(
                        this,
                        DrawableIds.soundCourseComplete
                    )
                    setPlayerCallbacks(player)
                }
            }
        }
    }

    /**
     * Undoes the last tile press: it drops the final character, re-enables the most recently
     * pressed tile, and hides the clear button once the answer is empty. If the text still holds
     * only the hint letter and no tile remains, the text is shortened before the lookup throws,
     * and the catch re-enables every tile.
     */
    private fun deleteLastLetter() {
        try {
            if (textAnswer.text.toString().isEmpty()) {
                // do nothing
            } else {
                textAnswer.text = textAnswer.text.toString()
                    .substring(0, textAnswer.text.toString().length - 1)
                val b = selectedButtons!![selectedButtons!!.size - 1]
                setLetterButtonState(b, true)
                selectedButtons!!.removeAt (selectedButtons!!.size-1)
                if (textAnswer.text.toString().isEmpty()) {
                    btnClearAnswer.visibility = View.INVISIBLE
                }
            }
        } catch (ex: Exception) {
            setLetterButtonsEnabled(true)
        }
    }

    /**
     * Shows the badge naming the first letter and hides the help panel; the letter is only entered
     * when the badge itself is tapped, which leads to fillFirstLetter.
     */
    private fun showFirstLetterHint() {
        try {
            findViewById<Button>(ViewIds.btnFirstLetter).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.btnFirstLetter).text =
                "'${wordList[currentIndex]
                    .word.trim().first().toString().uppercase()}' is the first letter"
            relHelp!!.visibility = View.INVISIBLE
        } catch (ex: Exception) { }
    }

    /**
     * Applies one enabled state to every Button child of the tile container, which holds only the
     * tiles built by addLetterButton.
     */
    private fun setLetterButtonsEnabled(isEnabled: Boolean) {
        for (i in 0 until buttonsContainer.childCount) {
            if (buttonsContainer.getChildAt(i) is Button) {
                val b = buttonsContainer.getChildAt(i) as Button
                setLetterButtonState(b, isEnabled)
            }
        }
    }

    /**
     * Keeps a tile's background in step with its enabled flag so that used tiles look greyed out.
     */
    private fun setLetterButtonState(b:Button, isEnabled:Boolean) {
        b.isEnabled = isEnabled
        if (isEnabled) {
            b.setBackgroundResource(DrawableRes.bgLetterButton)
        } else {
            b.setBackgroundResource(DrawableRes.bgLetterButtonDisabled)
        }
    }

    /**
     * Converts pixel size to inches per axis using the real xdpi and ydpi, then applies
     * Pythagoras. For example, 1080 by 1920 px at 420 dpi gives 2.57 by 4.57 in, which is about a
     * 5.2-inch diagonal, so tiles get the 50 px padding.
     */
    private fun computeScreenDiagonalInches(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthDpi = displayMetrics.xdpi
        val heightDpi = displayMetrics.ydpi
        val widthInches = displayMetrics.widthPixels / widthDpi.toDouble()
        val heightInches = displayMetrics.heightPixels / heightDpi.toDouble()
        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    /**
     * Adds a banner to adContainer and requests an ad; a failed load hides the banner and a
     * successful one shows it. A missing ads class or any other exception hides the view if it was
     * created. onCreate calls this only when getHideAds returns 0.
     */
    private fun loadAd() {
        try {
            val adContainer: LinearLayout = findViewById(ViewIds.adContainer)
            adView = AdView(this);
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd, since the ads library needs both the unit id and
            // the size in place before a request.
            adView!!.setAdSize(getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch(e:NoClassDefFoundError) {
            if (adView != null)
                adView!!.setVisibility(View.GONE)
        } catch(ex: Exception) {
            if (adView != null)
                adView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Opens the next course activity with the course id and title. FLAG_ACTIVITY_NO_HISTORY keeps
     * that new activity out of the back stack once the user leaves it.
     */
    private fun openShuffledWordForm() {
        val intent = Intent(this, ShuffledWordForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Replays the current word only while no word audio is playing, so repeated taps on the
     * speaker or picture do not stack players.
     */
    private fun replayWordAudio() {
        try {
            if (!isAudioPlaying) {
                val currentWord = wordList[currentIndex]
                playWordSound(currentWord, false)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Plays "audio/" plus the lowercased audioName plus ".mp3" from the assets, so an audioName of
     * "Cat" plays audio/cat.mp3. Words marked isReviewed get no audio and the flag is cleared at
     * once.
     */
    private fun playWordSound(word: WordItem, isListening: Boolean) {
        try {
            isAudioPlaying = true
            if (!word.isReviewed) {
                // play the word audio only
                val assetFileDescriptor = this.assets.openFd("audio/"+word.audioName.lowercase()+".mp3")
                val startOffset = assetFileDescriptor.startOffset
                val endOffset = assetFileDescriptor.length
                // A fresh local player for each playback; it is released in its completion
                // listener, which also clears isAudioPlaying.
                val player = MediaPlayer()
                player.setDataSource(assetFileDescriptor.fileDescriptor, startOffset, endOffset)
                // The asset descriptor can be closed once setDataSource has returned, because the
                // player keeps its own reference to the data.
                assetFileDescriptor.close()
                player.prepare()
                player.start()
                player.setOnCompletionListener { mediaPlayer ->
                    isAudioPlaying = false
                    mediaPlayer.release()
                }
            } else {
                isAudioPlaying = false
            }
        } catch (ex: Exception) { }
    }

    /**
     * Hides the help panel and brings it back 3 seconds later with a bounce; the delayed runnable
     * runs even if the panel was hidden by the hint in the meantime.
     */
    private fun hideHelpThenShow() {
        relHelp!!.visibility = View.INVISIBLE
        val handler = Handler(Looper.getMainLooper())

        handler.postDelayed({
            relHelp!!.visibility = View.VISIBLE
            val animation = YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
            animation.playOn(relHelp)
        }, 3000)
    }

    /**
     * Same Glide loading rule as loadImage, but for image buttons: a width and height of 0 and 0
     * mean natural size, and any other pair sets an override size.
     */
    private fun loadButtonImage(button: ImageButton, resId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions().placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder))
                    .into(button)
            } else {
                Glide.with(this)
                    .load(resId)
                    .apply(RequestOptions().placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder).override(width, height))
                    .into(button)
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * Routes every registered click by view id; back and its row close the activity, and the help
     * panel and help button both show the first-letter hint.
     */
    override fun onClick(v:View) {
        when (v.id) {
            ViewIds.btnBack, ViewIds.relBack -> {
                finish()
            }
            ViewIds.btnNext -> {
                if (!fromCourse) {
                    // Topic mode wraps around: with 10 words, index 9 goes back to 0 and index 4
                    // moves to 5.
                    currentIndex = if (currentIndex < wordList.size - 1) currentIndex + 1 else 0
                    resetForNextQuestion()
                } else {
                    if (currentIndex < wordList.size - 1) {
                        currentIndex++
                        resetForNextQuestion()
                    } else {
                        // After the last course word, the course scene is set to 3 and the saved
                        // word index to 0, but only under the same courseId test used for saving
                        // progress; ShuffledWordForm opens either way.
                        if (courseId > getVocabCourse(this)) {
                            setVocabCourseScene(this, 3)
                            setWordGame(this, 0)
                        }
                        openShuffledWordForm()
                    }
                }
            }
            ViewIds.btnSpeaker, ViewIds.btnListen -> {
                replayWordAudio()
            }
            ViewIds.btnClearAnswer -> {
                deleteLastLetter()
            }
            ViewIds.relHelp, ViewIds.btnHelp -> {
                showFirstLetterHint()
            }
            ViewIds.btnFirstLetter -> {
                fillFirstLetter()
            }
        }
    }
// Events handling ---====------=====------------------------=-=-=-=-=-=-=-=-=-=-=-------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // An extras bundle is required: its absence makes the !! checks throw. Course mode needs
        // "course_id" and "course_title", and topic mode needs "Topic".
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.activityWordGameNew)

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        // Done before any getDatabase call that follows, including the one that merges stored
        // words into a topic list.
        initDatabase(this)
        langCode = getLanguage(this)

        // Measured before any tile is built, because addLetterButton reads it.
        screenDiagonalInches = computeScreenDiagonalInches()

        val txtTitle = findViewById<TextView>(ViewIds.txtTitle)
        txtTitle.setTypeface(TypefaceCache.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this))
        if (!fromCourse) {
            // A topic of "-" gets the fixed title "Word and picture"; any other value must exactly
            // match a Topic enum name, or valueOf throws.
            txtTitle.text = if (!topicStr.equals("-", ignoreCase = true)) {
                val topic: Topic = Topic.valueOf(topicStr)
                getTopicNameForLanguage(topic, langCode)
            } else {
                "Word and picture"
            }
        } else {
            txtTitle.text = intent.extras!!.getString("course_title")
        }

        findViewById<ImageButton>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.relBack).setOnClickListener(this)

        loadImage(findViewById<ImageView>(ViewIds.imgHeader), DrawableRes.icHeader, 60, 60)

        // reward image
        relReward = findViewById<RelativeLayout>(ViewIds.relReward)
        textScoreReward = findViewById<TextView>(ViewIds.textScoreReward)
        // Fixed label that matches the rewardAmount of 5 set for each question.
        textScoreReward.text = "+5";
        txtScore = findViewById<TextView>(ViewIds.txtScore)

        // buttons
        btnNext = findViewById<Button>(ViewIds.btnNext)
        btnNext.text = localizedContinue(langCode)
        btnListen = findViewById<ImageButton>(ViewIds.btnListen)
        applyStrokedBackground(btnListen, 50f, "#FFFFFF")
        btnClearAnswer = findViewById<ImageButton>(ViewIds.btnClearAnswer)

        textAnswer = findViewById<TextView>(ViewIds.textAnswer)
        buttonsContainer = findViewById<FlowLayout>(ViewIds.buttonsContainer)
        relInfo = findViewById<RelativeLayout>(ViewIds.relInfo)
        findViewById<TextView>(ViewIds.txtInfoLabel).typeface =
            TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        relInfo.visibility = View.INVISIBLE

        applyRoundedColorBackground(
            findViewById<View>(ViewIds.roundedPanel),
            30f,
            0f,
            0f,
            30f,
            "#0C7BCF")

        // initial score
        score = getScore(this)
        txtScore.text = score.toString()

        // rocket image
        imgRocketCat = findViewById<ImageView>(ViewIds.imgRocketCat)

        // the help button and layout
        relHelp =
            findViewById<RelativeLayout>(ViewIds.relHelp)
        btnHelp =
            findViewById<ImageButton>(ViewIds.btnHelp)
        relHelp!!.setOnClickListener(this)
        btnHelp.setOnClickListener(this)

        // the first letter badge
        findViewById<Button>(ViewIds.btnFirstLetter).setOnClickListener(this)

        btnNext.setOnClickListener(this)
        btnListen.setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.visibility = View.INVISIBLE

        // Resumes the course at the saved word index when courseId exceeds the stored
        // getVocabCourse value; every other case starts at 0.
        currentIndex = if (fromCourse && (courseId > getVocabCourse(this))) {
            getWordGame(this)
        } else {
            0
        }

        // sound icon
        btnSpeaker = findViewById<ImageButton>(ViewIds.btnSpeaker)
        loadImage(this, btnSpeaker!!, DrawableRes.icSpeaker, 150, 150)
        btnSpeaker!!.setOnClickListener(this)

        // load word list
        if (!fromCourse) {
            // The topic words are shuffled first and then passed to mergeWordLists together with
            // the stored words for the topic and key "9"; if the merge fails, the shuffled list is
            // kept.
            wordList = wordsForTopic(this, topicStr)
            Collections.shuffle(wordList)
            try {
                wordList = mergeWordLists(
                    getDatabase()!!.getWordsForTopic(
                        topicStr.trim().lowercase(), "9"),
                    wordList)
            } catch (e: Exception) { }
        } else {
            wordList = loadVocabCourse(this, courseId)
        }

        // Must run after every view field and wordList have been assigned, because
        // showNextQuestion reads them once the interlude ends.
        resetForNextQuestion()

        if (getHideAds(this) == 0) {
            loadAd()
        }
    }
}
