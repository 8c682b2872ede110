/*
 * An activity for a word-unscrambling game. Each word's answer text is split on spaces into at
 * most three parts, and each part's characters are shuffled into tappable tiles in its own row;
 * the player swaps two tiles at a time until the joined rows match the answer. onCreate loads and
 * filters the words, sets wordIndex to -1 and calls nextWord. nextWord advances the index, refills
 * the rows and, outside a course, restarts the GameCountdown. A swap in answer_click runs
 * checkAnswer, which calls finishRound on a match; the timer's onFinish reaches finishRound
 * through onTimeUp. In course mode the timer is never started, and nextWord shows a pass screen
 * once enough words are done; that screen's button opens the match game, showing an interstitial
 * first when one has loaded.
 */
package com.ixtebex.thaiforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.thaiforkid.R.anim as AnimationIds
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.FlyingCoinAnimation
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.WordItem
import app.topics.ContentLoader.defaultChartConfig
import app.topics.ContentLoader.getAdaptiveBannerSize
import app.topics.ContentLoader.getPoints
import app.topics.ContentLoader.initDatabase
import app.topics.ContentLoader.isCorrectAnswer as isAnswerCorrect
import app.topics.ContentLoader.loadImage as loadImageInto
import app.topics.ContentLoader.loadTranslationsWithDefaults
import app.topics.ContentLoader.loadVocabCourse
import app.topics.ContentLoader.localizedContinue
import app.topics.ContentLoader.localizedPass
import app.topics.ContentLoader.getRetryLabel as localizedRetry
import app.topics.ContentLoader.mergeWordLists
import app.topics.ContentLoader.playBounceAnimation
import app.topics.ContentLoader.playTadaAnimation
import app.topics.ContentLoader.playAudioAsset as playWordAudio
import app.topics.ContentLoader.setPlayerCallbacks
import app.topics.ContentLoader.setPoints
import app.topics.ContentLoader.showSingleButtonDialog
import app.topics.ContentLoader.getDatabase
import app.topics.ContentLoader.saveProgress as syncScore
import app.topics.ContentLoader.wordsForTopic
import java.util.Collections
import kotlin.math.roundToInt
import nl.dionsegijn.konfetti.xml.KonfettiView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Back, Next, the course Next button and the sound button come through onClick. Letter tiles use
 * their own lambdas, which call answer_click.
 */
class ShuffledWordForm : EdgeToEdgeActivity(), View.OnClickListener {
      
    // Button and row references
    private lateinit var soundButton: ImageButton
    private lateinit var guideText: TextView
    /**
     * computeTileSize sets this to 30 on screens whose diagonal is 4.7 inches or less, and to 40
     * otherwise.
     */
    private var tileTextSize = 30
    /**
     * computeTileSize sets this to one eighth of the screen width minus 10 px; for example, a 1080
     * px width gives 125.
     */
    private var tileSize = 50
    // Index and score tracking
    private var wordIndex = 0
    /**
     * Loaded from UserPrefs in onCreate; animateScoreIncrement raises it by one on each coin
     * arrival.
     */
    private var score = 0
    private var scoreText: TextView? = null
    /**
     * While true, answer_click ignores taps. A correct answer and onTimeUp set it; nextWord clears
     * it for the next word.
     */
    private var wordAnswered = false
    private var adView: AdView? = null
    private lateinit var player: MediaPlayer
    private lateinit var countdown: CountDownTimer
    /**
     * GameCountdown.onFinish calls onTimeUp only while this is false.
     */
    private var timerPaused = false
    // Image and animation
    private lateinit var picture: ImageView
    // State variables
    private var calledFromCourse = false
    // Core game state
    private var timeLimitMs: Long = 90000
    /**
     * The bar updates every 100 ms, so a 120000 ms limit gives about 1200 progress updates.
     */
    private val tickIntervalMs: Long = 100
    private var language: String = "en"
    /**
     * onCreate replaces this list with the filtered, shuffled words, merged with words read from
     * the database.
     */
    private var wordList = ArrayList<WordItem>()
    /**
     * Diagonal in inches from computeScreenDiagonal; compared with 4.7 to choose tile margins and
     * text size.
     */
    private var screenDiagonal = 0.0
    private lateinit var answerArea: RelativeLayout
    private var guideString = ""
    private var wordRow1: LinearLayout? = null
    private var wordRow2: LinearLayout? = null
    private var wordRow3: LinearLayout? = null
    private var topicStr: String = ""
    /**
     * The first tile of a pending swap, or null when no tile is selected.
     */
    private var selectedTile: TextView? = null
    private lateinit var timerBar: ProgressBar
    /**
     * Read by finishRound to pick the completed view or the time-over view.
     */
    private var roundCompleted = false
    private var courseId = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var courseNextButton: Button
    /**
     * Set by the load callback. showInterstitial clears it once the ad is shown, fails to show or
     * is dismissed, so each loaded ad is used once.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var courseTitle: String
    /**
     * Builds the banner, adds it to the container and requests an ad; the listener hides the
     * banner on failure and shows it on success. NoClassDefFoundError is an Error, not an
     * Exception, so it needs its own catch.
     */
    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(ViewIds.adContainer)
            adView = AdView(this)
            adView?.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView?.setAdListener(object : AdListener() {
                /** Called when an ad fails to load  */
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView?.setVisibility(View.GONE)
                }

                /** Called when an ad is received  */
                override fun onAdLoaded() {
                    adView?.setVisibility(View.VISIBLE)
                }
            })
            adView?.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd because the banner needs a size before it loads.
            adView?.setAdSize(getAdaptiveBannerSize(this))
            adView?.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private var starImage: ImageView? = null
    /**
     * Starts the match game with level 2, six words and the current course data.
     * FLAG_ACTIVITY_NO_HISTORY keeps the started screen out of the back stack once the user leaves
     * it. This activity stays open.
     */
    private fun startMatchGame() {
        val intent = Intent(this, MatchGameNewForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("words_count", 6)
        intent.putExtra("course_title", courseTitle)
        this.startActivity(intent)
    }

    /**
     * Moves to the next word, or ends the session: it shows a finish dialog in free play or the
     * pass screen in course mode.
     */
    private fun nextWord() {
        courseResultLayout.visibility = View.INVISIBLE
        // With an empty list, size - 1 is -1, and -1 < -1 is false, so the session ends at once.
        // The same path runs after the last index.
        if (wordIndex < wordList.size - 1) {
            if (calledFromCourse) {
                // Check if passing threshold reached during a course
                var threshold = (wordList.size * 0.4).roundToInt()
                if (threshold < 2) threshold = 2
                if (wordIndex >= threshold) {
                    showResult(true)
                    return
                }
            }
            // Old tiles are removed from all three rows, because a word with fewer parts leaves
            // the unused rows empty.
            wordAnswered = false
            wordRow1?.removeAllViews()
            wordRow2?.removeAllViews()
            wordRow3?.removeAllViews()
            answerArea.visibility = View.INVISIBLE
            wordIndex++
            resetAnimation()
            showTranslation(wordList[wordIndex])
            // The thai field holds the answer. Each space-separated part gets its own tile row,
            // and onCreate has already dropped words with more than 3 parts.
            val parts = wordList[wordIndex].thai.split(" ").toTypedArray()
            // split always returns at least one element, so parts[0] exists even when there is no
            // space.
            fillTileRow(wordRow1, parts[0])
            if (parts.size >= 2) {
                fillTileRow(wordRow2, parts[1])
            }
            if (parts.size >= 3) {
                fillTileRow(wordRow3, parts[2])
            }
            if (!calledFromCourse) {
                // CountDownTimer.start restarts from the full duration. The previous run was
                // cancelled in finishRound, or it already finished.
                countdown.start()
            }
            return
        }
        if (!calledFromCourse) {
            val dialog = showSingleButtonDialog(this, "AWESOME! You've finished all words.", 140)
            val btn = dialog.findViewById<TextView>(ViewIds.dialogButton)
            // The dialog's only button closes the activity.
            btn.setOnClickListener {
                exitActivity()
                dialog.dismiss()
            }
        } else {
            // In course mode, running out of words also counts as a pass.
            showResult(true)
        }
    }

    /**
     * Must run before the first nextWord, which sets the visibility of courseResultLayout.
     */
    private fun bindCourseViews() {
        courseResultLayout = findViewById(ViewIds.courseResult)
        courseResultLayout.visibility = View.INVISIBLE
        var tv = findViewById<TextView>(ViewIds.courseResultTitle)
        tv.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tv = findViewById(ViewIds.courseResultMessage)
        tv.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton = findViewById(ViewIds.btnCourseNext)
        courseNextButton.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.setOnClickListener(this)
    }

    /**
     * starImage must be assigned before this runs, because of the !!; onCreate assigns it on the
     * line just before the call.
     */
    private fun setupStarImage() {
        var tv = findViewById<TextView>(ViewIds.resultStatus)
        tv.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tv = findViewById(ViewIds.resultPoints)
        tv.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/star1_1.png"))
                .into(starImage!!)
        playTadaAnimation(findViewById<View>(ViewIds.starPanel))
        playBounceAnimation(findViewById<View>(ViewIds.btnNext))
    }

    private fun playStarAnimation() {
        // The zoom plays only when the star is visible, which finishRound arranges only after a
        // correct answer.
        if (starImage?.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, AnimationIds.starZoom)
            starImage?.startAnimation(anim)
        }
        val starView = findViewById<View>(ViewIds.starPanel)
        // Brought to the front so the star panel draws above the tile rows and the answer area.
        starView.bringToFront()
    }

    /**
     * Replaces the tile area with the course result panel. The three rows must already be set,
     * because of the !!.
     */
    private fun showResult(isSuccess: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        answerArea.visibility = View.INVISIBLE
        wordRow1!!.visibility = View.INVISIBLE
        wordRow2!!.visibility = View.INVISIBLE
        wordRow3!!.visibility = View.INVISIBLE
        val resultImage = findViewById<ImageView>(ViewIds.courseResultImage)
        if (isSuccess) {
            resultImage.let { loadImageInto(this, it, DrawableRes.courseSuccess, 200, 200) }
            // The button is hidden here and bounces into view 3000 ms later; its onStart callback
            // makes it visible when the animation begins.
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(DrawableRes.btnPassBackground)
            courseNextButton.text = localizedContinue(language)
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart(YoYo.AnimatorCallback { courseNextButton.visibility = View.VISIBLE })
                        .playOn(courseNextButton)
            }, 3000)
            findViewById<TextView>(ViewIds.courseResultTitle).text = localizedPass(language)
            findViewById<TextView>(ViewIds.courseResultMessage).text = ""
            findViewById<TextView>(ViewIds.courseResultTitle).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, DrawableIds.levelComplete)
            setPlayerCallbacks(player)
            // The course scene is saved only when this course is further along than the stored
            // vocab course.
            if (courseId > UserPrefs.getVocabCourse(this)) {
                UserPrefs.setVocabCourseScene(this, 4)
            }
            val konfettiView = findViewById<KonfettiView>(ViewIds.konfettiView)
            konfettiView.start(defaultChartConfig())
        } else {
            resultImage.let { loadImageInto(this, it, DrawableRes.courseFail, 200, 200) }
            // The fail branch shows the retry label and a red title in place of the pass styling.
            courseNextButton.setBackgroundResource(DrawableRes.btnFailBackground)
            courseNextButton.text = localizedRetry(language)
            findViewById<TextView>(ViewIds.courseResultTitle).text = "FAIL"
            findViewById<TextView>(ViewIds.courseResultMessage).text = "You have to pass all words"
            findViewById<TextView>(ViewIds.courseResultTitle).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, DrawableIds.wrong)
            setPlayerCallbacks(player)
        }
        YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(findViewById<View>(ViewIds.courseResultImage))
    }

    /**
     * Dismissal and a failed show go on to the match game. Every callback drops the reference so
     * the same ad is not shown again.
     */
    private fun showInterstitial() {
        // Does nothing when no ad has loaded; onClick checks for null before calling this anyway.
        interstitialAd?.let { ad ->
            ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // After a successful show, nothing navigates until the ad is dismissed.
                    interstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    startMatchGame()
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    startMatchGame()
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Shows the word's picture briefly after a correct answer. It rolls in at 100 ms, wobbles
     * while shown and rolls out at 3000 ms, and the roll-out's onEnd hides it again.
     */
    private fun loadWordImage() {
        picture.visibility = View.INVISIBLE
        // The image is decoded at 170 x 170 px, and the placeholder is used both while loading and
        // when the asset is missing.
        val requestOptions = RequestOptions().placeholder(DrawableRes.picturePlaceholder).error(DrawableRes.picturePlaceholder).override(170, 170)
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/vocab/${wordList[wordIndex].imageName}.png"))
                .apply(requestOptions)
                .into(picture)
        if (picture.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Wobble)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(-1)
                    .playOn(picture)
            // The main looper is used so the delayed animations run on the UI thread.
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.RollIn)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(600)
                        .repeat(0)
                        .onStart(YoYo.AnimatorCallback { picture.visibility = View.VISIBLE })
                        .playOn(picture)
            }, 100)
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.RollOut)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(400)
                        .repeat(0)
                        .onEnd(YoYo.AnimatorCallback { picture.visibility = View.INVISIBLE })
                        .playOn(picture)
            }, 3000)
        }
    }

    /**
     * Shows the outcome of the current word, either completed (+5) or time over (+0), in the
     * answer area.
     */
    private fun finishRound() {
        // Cancelling first stops the timer's onFinish from reporting time over after the word was
        // already solved.
        countdown.cancel()
        if (roundCompleted) {
            findViewById<TextView>(ViewIds.resultStatus).text = "COMPLETED"
            findViewById<TextView>(ViewIds.resultStatus).setTextColor(Color.rgb(58, 173, 73))
            starImage?.visibility = View.VISIBLE
            animateScoreIncrement()
            player = MediaPlayer.create(this, DrawableIds.correct)
            setPlayerCallbacks(player)
            // The reward is written to UserPrefs, to the points counter and through syncScore, so
            // each place gains 5.
            UserPrefs.addScore(this, 5)
            setPoints(getPoints() + 5)
            syncScore(this)
            findViewById<TextView>(ViewIds.resultPoints).text = "+5"
            clearTileState()
            answerArea.alpha = 1.0f
            wordRow1?.bringToFront()
            wordRow2?.bringToFront()
            wordRow3?.bringToFront()
            playStarAnimation()
            // Every tile in all three rows gets the correct-tile background; empty rows have no
            // children, so nothing changes there.
            markRowCorrect(wordRow1)
            markRowCorrect(wordRow2)
            markRowCorrect(wordRow3)
            applyHalfFade()
        } else {
            findViewById<TextView>(ViewIds.resultStatus).text = "TIME OVER"
            findViewById<TextView>(ViewIds.resultStatus).setTextColor(Color.rgb(221, 61, 55))
            starImage?.visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.resultPoints).text = "+0"
        }
        playStarAnimation()
        answerArea.visibility = View.VISIBLE
    }

    /**
     * Marks the word answered so the tiles stop responding, plays the wrong sound, and shows the
     * time-over result.
     */
    private fun onTimeUp() {
        roundCompleted = false
        wordAnswered = true
        player = MediaPlayer.create(this, DrawableIds.wrong)
        setPlayerCallbacks(player)
        finishRound()
    }

    private fun clearTileState() {

    }

    /**
     * The language is read again from UserPrefs, not from the language field. An unknown code
     * shows an empty string, while "cnt", for example, picks chineseTraditional.
     */
    private fun showTranslation(word: WordItem) {
        val translationView = findViewById<TextView>(ViewIds.translationText)
        translationView.text = when (UserPrefs.getLanguage(this)) {
            "en" -> word.english
            "cnt" -> word.chineseTraditional
            "cns" -> word.chineseSimplified
            "de" -> word.german
            "es" -> word.spanish
            "fr" -> word.french
            "pt" -> word.portuguese
            "it" -> word.italian
            "ms" -> word.malay
            "id" -> word.indonesian
            "tr" -> word.turkish
            "ru" -> word.russian
            "nl" -> word.dutch
            "ro" -> word.romanian
            "uk" -> word.ukrainian
            "po" -> word.polish
            "cs" -> word.czech
            "hu" -> word.hungarian
            "sv" -> word.swedish
            "fi" -> word.finnish
            "da" -> word.danish
            "nb" -> word.norwegian
            "hi" -> word.hindi
            "bn" -> word.bengali
            "he" -> word.hebrew
            "ar" -> word.arabic
            "vi" -> word.vietnamese
            "ko" -> word.korean
            "ja" -> word.japanese
            "gr" -> word.greek
            else -> ""
        }
    }

    /**
     * Each Char becomes its own tile, so combining marks get separate tiles. The list is
     * reshuffled up to 10 times while it still spells the word (ignoring case). A one-character
     * part such as "c", or a part like "aa", can never differ, so the loop stops after 10 tries
     * and returns it unchanged.
     */
    private fun shuffleWord(word: String): String {
        val chars = word.toCharArray()
        val tileList = ArrayList<String>()
        for (c in chars) tileList.add(c.toString())
        var attempts = 0
        do {
            attempts++
            Collections.shuffle(tileList)
        } while (joinTiles(tileList).equals(word, ignoreCase = true) && attempts < 10)
        return joinTiles(tileList)
    }

    private fun resetAnimation() {
        val anim = AlphaAnimation(1.0f, 1.0f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * Rows are joined with single spaces in row order, so the result lines up with the
     * space-separated answer in thai. Empty rows add nothing.
     */
    private fun checkAnswer() {
        // Tiles never move between positions; only their text is swapped. Reading each row in
        // child order therefore gives the current arrangement.
        var userInput = collectRow1Text()
        val row2 = collectRow2Text()
        val row3 = collectRow3Text()
        if (row2.isNotEmpty()) userInput += " $row2"
        if (row3.isNotEmpty()) userInput += " $row3"
        // Stops here when all three rows are empty.
        if (userInput.equals("", ignoreCase = true)) return
        // A wrong arrangement just returns, so the player can keep swapping.
        if (!isAnswerCorrect(userInput, wordList[wordIndex].thai)) return
        wordAnswered = true
        roundCompleted = true
        finishRound()
        loadWordImage()
        if (!calledFromCourse) {
            // In free play the solved word is stored under the topic and the key "16"; onCreate
            // reads words back with the same key.
            getDatabase()?.addWordIfAbsent(wordList[wordIndex], topicStr.lowercase(), "16")
        }
    }

    /**
     * Worked sizes for a 1080 px width: 5 letters gives 1080/5 - 10 = 206, capped at 1080/8 = 135.
     * 9 letters gives 110, capped at 1080/10 - 10 = 98. Lengths above 11 keep the 1/8 cap, but
     * their own quotient is already smaller.
     */
    private fun fillTileRow(row: LinearLayout?, word: String) {
        val tiles = shuffleWord(word)
        val screenSize = Point()
        windowManager.defaultDisplay.getSize(screenSize)
        var bestFit = screenSize.x / tiles.length - 10
        val letterCount = tiles.length
        var widthCap = screenSize.x / 8
        if (letterCount >= 8) {
            when (letterCount) {
                8 -> widthCap = screenSize.x / 9 - 10
                9 -> widthCap = screenSize.x / 10 - 10
                10 -> widthCap = screenSize.x / 11 - 10
                11 -> widthCap = screenSize.x / 12 - 10
            }
        }
        if (bestFit >= widthCap) bestFit = widthCap
        row?.removeAllViews()
        for (i in 0 until tiles.length) {
            val tile = TextView(this)
            tile.setBackgroundResource(DrawableRes.tileNormal)
            tile.includeFontPadding = false
            tile.text = tiles.get(i).toString()
            tile.gravity = Gravity.CENTER
            tile.setTextColor(Color.rgb(255, 255, 255))
            val tileParams = LinearLayout.LayoutParams(bestFit, bestFit)
            // Autosizing from 1 to 200 dp in 1 dp steps fits each letter to the square tile.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tile, 1, 200, 1, TypedValue.COMPLEX_UNIT_DIP)
            if (i > 0) {
                // Every tile after the first gets a left margin: 18 px on screens over 4.7 inches
                // and 9 px otherwise.
                tileParams.leftMargin = if (screenDiagonal > 4.7f) 18 else 9
            }
            tileParams.gravity = Gravity.CENTER
            tile.layoutParams = tileParams
            tile.gravity = Gravity.CENTER
            // A non-null tag marks a child as a letter tile; the collectRow functions skip
            // untagged children.
            tile.tag = 1
            tile.setPadding(2, 2, 2, 2)
            tile.setOnClickListener {
                player = MediaPlayer.create(this, DrawableIds.tap)
                setPlayerCallbacks(player)
                answer_click(it)
            }
            row?.addView(tile)
        }
    }

    private fun joinTiles(tileList: ArrayList<String>): String {
        var result = ""
        for (ch in tileList) result += ch
        return result
    }

    private fun applyHalfFade() {
        val anim = AlphaAnimation(0.5f, 0.5f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * Sets tileSize and tileTextSize from the screen width and diagonal.
     */
    private fun computeTileSize() {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        tileSize = size.x / 8 - 10
        if (screenDiagonal <= 4.7f) {
            tileTextSize = 30
            return
        }
        tileTextSize = 40
    }

    /**
     * Index 0 is the value for the single "guide" key; the fallback list supplies the English
     * guide text.
     */
    private fun loadGuideText() {
        val fallback = arrayListOf("Tap any 2 letters to exchange their places")
        guideString = loadTranslationsWithDefaults(
            this,
            "localization/shuffled_word_form.txt",
            language,
            arrayListOf("guide"),
            fallback
        )[0]
    }

    /**
     * Converts pixels to inches on each axis, then applies Pythagoras. For example, 1080 x 1920 px
     * at 420 dpi gives 2.57 and 4.57 inches, so about 5.24 inches.
     */
    private fun computeScreenDiagonal(): Double {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPx = metrics.widthPixels
        val heightPx = metrics.heightPixels
        val widthInches = widthPx.toDouble() / metrics.xdpi
        val heightInches = heightPx.toDouble() / metrics.ydpi
        return Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
    }

    /**
     * Joins the text of tagged tiles in row 1, left to right; the row must have been set in
     * onCreate.
     */
    private fun collectRow1Text(): String {
        var text = ""
        for (i in 0 until wordRow1!!.childCount) {
            val tile = wordRow1?.getChildAt(i) as TextView
            if (tile.tag != null) text += tile.text
        }
        return text
    }

    private fun collectRow2Text(): String {
        var text = ""
        for (i in 0 until wordRow2!!.childCount) {
            val tile = wordRow2?.getChildAt(i) as TextView
            if (tile.tag != null) text += tile.text
        }
        return text
    }

    private fun collectRow3Text(): String {
        var text = ""
        for (i in 0 until wordRow3!!.childCount) {
            val tile = wordRow3?.getChildAt(i) as TextView
            if (tile.tag != null) text += tile.text
        }
        return text
    }

    private fun exitActivity() {
        finish()
    }

    /**
     * The row must be non-null, because of the !!. Rows with no tiles are left as they are.
     */
    private fun markRowCorrect(row: LinearLayout?) {
        for (i in 0 until row!!.childCount) {
            val tile = row.getChildAt(i) as TextView
            tile.setBackgroundResource(DrawableRes.tileCorrect)
        }
    }

    /**
     * Load failures are swallowed, which leaves interstitialAd null, so the course Next button
     * goes straight to the match game.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", adRequest, object : InterstitialAdLoadCallback() {
                /** Called when fails to receive an ad  */
                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }

                /** Called when an ad is received  */
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            })
        } catch (e: NoClassDefFoundError) {

        } catch (e: Exception) {
        }
    }

    /**
     * The first tap selects a tile and highlights it. The second tap swaps the two tiles' letters,
     * resets the highlight and checks the answer. Tapping the same tile twice swaps it with itself
     * and leaves the letters unchanged.
     */
    fun answer_click(v: View) {
        if (wordAnswered) return
        if (selectedTile != null) {
            val tappedTile = v as TextView
            val tempText = tappedTile.text.toString()
            tappedTile.text = selectedTile?.text.toString()
            selectedTile?.text = tempText
            selectedTile?.setBackgroundResource(DrawableRes.tileNormal)
            YoYo.with(Techniques.StandUp)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(selectedTile)
            YoYo.with(Techniques.StandUp)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(v)
            selectedTile = null
            checkAnswer()
        } else {
            // The safe cast leaves the selection null if the tapped view is not a TextView.
            selectedTile = v as? TextView
            selectedTile?.setBackgroundResource(DrawableRes.tileSelected)
        }
    }

    fun next_click(v: View) {
        nextWord()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        exitActivity()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == ViewIds.btnBack || id == ViewIds.backArea) {
            exitActivity()
            return
        }
        if (id == ViewIds.btnNext) {
            next_click(v)
            return
        }
        if (id == ViewIds.btnCourseNext) {
            // The interstitial, when loaded, runs before the match game; its callbacks then start
            // the game.
            if (interstitialAd != null) {
                showInterstitial()
            } else {
                startMatchGame()
            }
            return
        }
        if (id == ViewIds.btnSound) {
            // A new MediaPlayer is created for each tap, and it plays the audio asset of the
            // current word.
            player = MediaPlayer()
            val audioName = wordList[wordIndex].audioName
            playWordAudio(this, audioName, player)
        }
    }

    /**
     * Setup order matters: timerBar must be found before GameCountdown is built, because its init
     * writes to the bar. bindCourseViews, the rows and the countdown must also exist before the
     * first nextWord.
     */
    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.shuffledWordForm)
        language = UserPrefs.getLanguage(this)
        loadGuideText()
        timerBar = findViewById<ProgressBar>(ViewIds.timerProgress)
        topicStr = ""
        val bundle = intent.extras
        // The extras bundle is required, because of the !!. Free play also needs a "Topic" string,
        // and course mode needs "course_title".
        if (bundle!!.containsKey("called_from_course")) {
            calledFromCourse = bundle.getBoolean("called_from_course")
        }
        if (calledFromCourse) {
            courseId = bundle.getInt("course_id")
            courseTitle = bundle.getString("course_title")!!
            // Course mode gets a 1000 ms limit and a hidden timer bar; nextWord never starts the
            // timer in this mode.
            timeLimitMs = 1000
            timerBar.visibility = View.INVISIBLE
        } else {
            topicStr = bundle.getString("Topic")!!
            timeLimitMs = 120000
        }
        initDatabase(this)

        screenDiagonal = computeScreenDiagonal()
        computeTileSize()
        scoreText = findViewById(ViewIds.scoreText)
        scoreText?.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        guideText = findViewById(ViewIds.guideText)
        guideText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        guideText.text = guideString
        wordRow1 = findViewById(ViewIds.wordRow1)
        wordRow2 = findViewById(ViewIds.wordRow2)
        wordRow3 = findViewById(ViewIds.wordRow3)
        score = UserPrefs.getScore(this)
        scoreText?.text = score.toString()
        answerArea = findViewById(ViewIds.answerPanel)
        answerArea.visibility = View.INVISIBLE
        val nextBtn = findViewById<Button>(ViewIds.btnNext)
        nextBtn.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextBtn.text = localizedContinue(language)
        starImage = findViewById(ViewIds.starImage)
        setupStarImage()
        picture = findViewById(ViewIds.imgPicture)
        picture.visibility = View.INVISIBLE
        countdown = GameCountdown(timeLimitMs, tickIntervalMs)
        findViewById<View>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<View>(ViewIds.backArea).setOnClickListener(this)
        findViewById<View>(ViewIds.btnNext).setOnClickListener(this)
        soundButton = findViewById(ViewIds.btnSound)
        loadImageInto(this, soundButton, DrawableRes.speaker, 150, 150)
        soundButton.setOnClickListener(this)
        val header = findViewById<TextView>(ViewIds.headerTitle)
        header.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        if (!calledFromCourse) {
            // "-" gets the fixed title "Shuffled Word". Any other value must be a Topic enum name,
            // or valueOf throws.
            val displayName = if (topicStr.equals("-", ignoreCase = true)) "Shuffled Word" else Topic.valueOf(topicStr).title
            header.text = displayName
        } else {
            header.text = bundle.getString("course_title")
        }
        bindCourseViews()
        // Starting at -1 lets the first nextWord move to index 0.
        wordIndex = -1
        wordAnswered = false
        if (!calledFromCourse) {
            wordList = wordsForTopic(this, topicStr)!!
        } else {
            wordList = loadVocabCourse(this, courseId)!!
        }
        // Keep words of at most 3 parts whose parts are all at most 9 chars long and contain no hyphen
        val shortWords = ArrayList<WordItem>()
        for (entry in wordList) {
            val parts = entry.thai.split(" ").toTypedArray()
            // For example, "ab cd ef gh" is dropped for having four parts, a part of 10 characters
            // is dropped, and so is any part containing "-".
            if (parts.size >= 4 || entry.thai.length <= 1) continue
            var allValid = true
            for (part in parts) {
                if (part.length > 9 || part.indexOf("-") >= 0) {
                    allValid = false
                    break
                }
            }
            if (allValid) shortWords.add(entry)
        }
        wordList = shortWords
        // The filtered list is shuffled before the database words are merged in.
        Collections.shuffle(wordList)
        try {
            var topicKey = topicStr.trim().lowercase()
            val poolWords = getDatabase()!!.getWordsForTopic(topicKey, "16")
            // If the database is missing or the lookup throws, the exception is ignored and the
            // shuffled list is kept.
            wordList = mergeWordLists(poolWords, wordList)
        } catch (ignored: Exception) {
        }
        nextWord()
        clearTileState()
        loadImageInto(this, findViewById(ViewIds.headerIconLeft), DrawableRes.headerLeft, 200, 200)
        loadImageInto(this, findViewById(ViewIds.headerIconRight), DrawableRes.headerRight, 200, 200)
        // Both the interstitial and the banner are requested only when the hide-ads preference is
        // 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadInterstitialAd()
            loadAd()
        }
    }

    /**
     * The banner is destroyed together with the activity.
     */
    public override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Resume errors from the ad view are ignored.
     */
    public override fun onResume() {
        super.onResume()
        try {
            adView?.resume()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The countdown for one word, shown on timerBar. Progress starts at the full duration and
     * falls toward 0; for example, max and progress both start at 120000 for a 120000 ms limit.
     */
    private inner class GameCountdown
    constructor(durationMs: Long, tickMs: Long) : CountDownTimer(durationMs, tickMs) {
        init {
            timerBar.max = durationMs.toInt()
            timerBar.progress = durationMs.toInt()
        }

        override fun onTick(remaining: Long) {
            timerBar.progress = remaining.toInt()
        }

        override fun onFinish() {
            try {
                // isFinishing guards against a timer that ends after the activity has started
                // closing. Any exception raised while handling time up is swallowed.
                if (!isFinishing) {
                    timerBar.progress = 0
                    if (!timerPaused) {
                        onTimeUp()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Plays the coin flight from the coin icon to the score icon; each onCoinArrived callback adds
     * one to the displayed score.
     */
    private fun animateScoreIncrement() {
        val coinIcon = findViewById<ImageView>(ViewIds.coinIcon)
        val scoreIcon = findViewById<View>(ViewIds.scoreIcon)
        FlyingCoinAnimation(coinIcon, scoreIcon, 5, 100f).setDuration(1000).setListener(object : FlyingCoinAnimation.Listener {
            override fun onCancel() {}
            override fun onEnd() {}
            override fun onStart() {}
            override fun onCoinArrived(step: Int) {
                score++
                scoreText?.text = score.toString()
            }
            override fun onRepeat() {}
        }).start()
    }
}
