/*
 * Runs a hangman word-guessing game for one topic. onCreate binds the views, loads the topic's
 * word list (merged with database words when available) and starts the first round. Each round
 * masks the current word as underscores and fills a flow layout with letter buttons: the word's
 * distinct letters plus random filler letters. Each tap goes through onLetterGuess, which either
 * reveals every matching position or advances wrongCount and the hangman picture. At ten misses or
 * a fully revealed word, the continue button appears and leads to the next round, after an
 * interstitial ad if one is loaded. The methods share wordIndex, currentAnswer, wrongCount and
 * words, and loadWords must run before startRound because startRound dereferences words with !!.
 */
package com.ixtebex.thaiforkid.funnyui

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.thaiforkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.topics.FlyingCoinAnimation
import app.topics.EdgeToEdgeActivity
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import app.topics.ContentLoader.animateView
import app.topics.ContentLoader.setCornerRadii as applyRoundedBackground
import app.topics.ContentLoader.applyRoundedColorBackground
import app.topics.ContentLoader.applyStrokedBackground
import app.topics.ContentLoader.dipToPixels
import app.topics.ContentLoader.getAdaptiveBannerSize
import app.topics.ContentLoader.getDatabase
import app.topics.ContentLoader.getPoints
import app.topics.ContentLoader.initDatabase
import app.topics.ContentLoader.loadImage as loadImageByName
import app.topics.ContentLoader.mergeWordLists as mergeWords
import app.topics.ContentLoader.playAudioAsset
import app.topics.ContentLoader.saveProgress
import app.topics.ContentLoader.setPlayerCallbacks
import app.topics.ContentLoader.setPoints
import app.topics.ContentLoader.showImageDialog
import app.topics.ContentLoader.wordsForTopic
import org.apmem.tools.layouts.FlowLayout
import java.util.Locale

/**
 * Serves as its own click listener for the continue, sound, image, back and header-back views;
 * letter buttons use a separate lambda.
 */
class HangmanForm : EdgeToEdgeActivity(), View.OnClickListener {
    private lateinit var topicStr: String
    private var words: MutableList<WordItem>? = null
    private lateinit var txtScore: TextView
    private lateinit var player: MediaPlayer
    private lateinit var letterLayout: FlowLayout
    private lateinit var hangmanImage: ImageView
    private lateinit var successImage: ImageView
    private lateinit var soundButton: ImageButton
    private lateinit var answerText: TextView
    private lateinit var continueButton: Button
    /**
     * Index into words of the word being played; onCreate sets it to -1 and startRound increments
     * it before reading.
     */
    private var wordIndex = 0
    /**
     * Physical screen diagonal, set once in onCreate and used only to size the letter buttons.
     */
    private var screenInches = 0.0
    /**
     * Same length as the current word: underscores for hidden positions and the word's own
     * characters for revealed ones. The round is won when it equals the trimmed word.
     */
    private lateinit var currentAnswer: String
    private lateinit var feedbackLayout: RelativeLayout
    /**
     * Misses in the current round, from 0 to 10; reaching 10 ends the round.
     */
    private var wrongCount = 0
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * Score shown on screen, seeded from UserPrefs in onCreate and raised by one per arriving
     * coin.
     */
    private var score = 0

    /**
     * Pool of 30 letters used to pad each round's buttons; startRound skips any that the word
     * already contains.
     */
    private val alphabet = arrayOf(

        "ก","ข","ฃ","ค","ฅ",
        "ฆ","ง","จ","ฉ","ช",
        "ซ","ฌ","ญ","ฎ","ฏ",
        "ฐ","ฑ","ฒ","ณ","ด",
        "ต","ถ","ท","ธ","น",
        "บ","ป","ผ","ฝ","พ"
    )

    // -----------------------------------------------------------------------
    //  Alphabet management
    // -----------------------------------------------------------------------

    private fun addLetterButton(letter: String) {
        // Screens of 4.7 inches or less get 26 extra raw pixels instead of 50. At density 2.0,
        // 30dp is 60px, so a larger screen gets 110px square buttons.
        val extraPixels = if (screenInches <= 4.7f) 26 else 50
        val b = Button(this)
        // Uses the same Locale.ROOT uppercasing applied to the answer. onLetterGuess compares
        // ignoring case, so guesses still match.
        b.text = letter.uppercase(Locale.ROOT)
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        b.setTextColor(Color.rgb(52, 53, 54))
        b.setPadding(0, 0, 0, 0)
        b.setBackgroundResource(R.drawable.button)

        val totalSize = dipToPixels(this@HangmanForm, 30) + extraPixels

        val params = FlowLayout.LayoutParams(totalSize, totalSize)
        // Margins are raw pixels, not dp, so spacing does not scale with density.
        params.setMargins(10, 10, 0, 0)
        b.layoutParams = params
        b.gravity = Gravity.CENTER
        // Routed through onLetterClicked rather than the activity's onClick, so letter buttons
        // never reach the id checks there.
        b.setOnClickListener { v -> onLetterClicked(v) }
        letterLayout.addView(b)
    }

    private fun onLetterClicked(v: View) {
        onLetterGuess(v as Button)
    }

    // Coin animation; each arriving coin bumps the shown score
    private fun animateScore() {

        val coins = findViewById<ImageView>(R.id.imgCoins)

        val scoreLayout = findViewById<View>(R.id.layoutScore)

        FlyingCoinAnimation(
            coins,
            scoreLayout,
            5,
            100f
        )
            .setDuration(1000L)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {}

                override fun onCancel() {
                }

                // Adds one per callback and ignores the arrived count; the persisted score is
                // updated separately, by 5, in onLetterGuess.
                override fun onCoinArrived(arrived: Int) {
                    this@HangmanForm.score++
                    txtScore.text = this@HangmanForm.score.toString()
                }

                override fun onRepeat() {
                }

                override fun onEnd() {
                }
            })
            .start()
    }

    private fun updateHangmanImage() {
        // wrongCount 0 and 1 share the first picture, so the first miss does not change it; values
        // outside 0..10 match no branch and leave the picture unchanged.
        when (wrongCount) {

            0,
            1 -> loadImage(hangmanImage, R.drawable.h1, 200, 200)
            2 -> loadImage(hangmanImage, R.drawable.h2, 200, 200)
            3 -> loadImage(hangmanImage, R.drawable.h3, 200, 200)
            4 -> loadImage(hangmanImage, R.drawable.h4, 200, 200)
            5 -> loadImage(hangmanImage, R.drawable.h5, 200, 200)
            6 -> loadImage(hangmanImage, R.drawable.h6, 200, 200)
            7 -> loadImage(hangmanImage, R.drawable.h7, 200, 200)
            8 -> loadImage(hangmanImage, R.drawable.h8, 200, 200)
            9 -> loadImage(hangmanImage, R.drawable.h9, 200, 200)
            10 -> loadImage(hangmanImage, R.drawable.h10, 200, 200)
        }
    }

    /**
     * A disabled button also swaps to the button2 drawable, so spent letters look different from
     * live ones.
     */
    private fun setButtonState(b: Button, enabled: Boolean) {
        b.isEnabled = enabled
        if (enabled) {
            b.setBackgroundResource(R.drawable.button)
        } else {
            b.setBackgroundResource(R.drawable.button2)
        }
    }

    /**
     * Returns one underscore per character, e.g. a 4-character word gives "____". The equal length
     * is what lets onLetterGuess call setCharAt by index.
     */
    private fun maskWord(word: String, color: IntArray?): String {
        var masked = ""
        for (i in 0..<word.length) {
            masked += "_"
        }
        return masked
    }

    /**
     * Divides the pixel width and height by the physical dpi on each axis and takes the
     * Pythagorean diagonal. For example, 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, about
     * 5.51.
     */
    private fun getScreenDiagonalInches(): Double {
        val m = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(m)
        val wPx = m.widthPixels
        val hPx = m.heightPixels
        val wIn = wPx.toDouble() / m.xdpi
        val hIn = hPx.toDouble() / m.ydpi
        return Math.sqrt(Math.pow(wIn, 2.0) + Math.pow(hIn, 2.0))
    }

    /**
     * Puts a space after every character, trims the trailing space and uppercases, so "___"
     * displays as "_ _ _".
     */
    private fun formatAnswer(answer: String): String {
        var formattedAnswer = ""
        for (i in 0..<answer.length) {
            formattedAnswer += answer.get(i) + " "
        }
        return formattedAnswer.trim { it <= ' ' }.uppercase(Locale.ROOT)
    }

    // -----------------------------------------------------------------------
    //  Ads helpers
    // -----------------------------------------------------------------------

    private fun loadInterstitialAd() {
        // Any load failure or exception leaves interstitialAd null, so onClick falls back to
        // nextRound directly.
        try {
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "<INTERSTITIAL_AD_UNIT_ID>",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        interstitialAd = null
                    }
                })
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * The banner is made visible immediately and hidden on a failed load or any exception. The ad
     * unit and size are set before loadAd.
     */
    private fun setupBannerAd() {
        try {
            val adContainer: ViewGroup =
                findViewById<LinearLayout>(R.id.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("<BANNER_AD_UNIT_ID>")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        } catch (_: Exception) {
            if (adView != null) {
                adView!!.setVisibility(View.GONE)
            }
        }
    }


    private fun loadWords() {
        // Shuffles the topic's words first; a null result leaves words null.
        words = wordsForTopic(this, topicStr)?.also { it.shuffle() }

        try {
            // Any exception here is swallowed, leaving words as the shuffled topic list.
            val state = getDatabase()
            if (state != null) {
                val topicKey =
                    topicStr.trim().lowercase(Locale.ROOT)

                // Database lookups use the trimmed, lowercased topic name as the key.
                val dbItems = state.getWordsForTopic(topicKey, "17")
                words = mergeWords(dbItems, words!!)

            }

        } catch (_: Exception) {
        }
    }

    /**
     * Called from onClick and from the interstitial callbacks; both branches start a new round.
     */
    private fun nextRound() {
        if (wrongCount < 10) {
            startRound()
        } else {
            startRound()
        }
    }

    // -----------------------------------------------------------------------
    //  Image loading helpers
    // -----------------------------------------------------------------------

    private fun loadImageButton(
        button: ImageButton, resId: Int, width: Int,
        height: Int
    ) {
        // A width and height of both 0 means Glide loads at the natural size; any other pair is
        // forced with override. The qm drawable serves as both placeholder and error image.
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.qm)
                            .error(R.drawable.qm)
                    )
                    .into(button)
            } else {
                Glide.with(this)
                    .load(resId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.qm)
                            .error(R.drawable.qm)
                            .override(width, height)
                    )
                    .into(button)
            }
        } catch (_: Exception) {
        }
    }

    private fun loadImage(imageView: ImageView, resId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.qm)
                            .error(R.drawable.qm)
                    )
                    .into(imageView)
            } else {
                Glide.with(this)
                    .load(resId)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.qm)
                            .error(R.drawable.qm)
                            .override(width, height)
                    )
                    .into(imageView)
            }
        } catch (_: Exception) {
        }
    }

    // -----------------------------------------------------------------------
    //  Game logic
    // -----------------------------------------------------------------------

    private fun showInterstitialAd() {
        // The next round starts only on dismissal or on a failure to show, so the game does not
        // advance behind the ad.
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Cleared as soon as it is shown, so one ad is never shown twice.
                    interstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    interstitialAd = null
                    nextRound()
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    // Loads a fresh ad after dismissal, so the next continue can show one.
                    loadInterstitialAd()
                    nextRound()
                }
            })
            interstitialAd?.show(this@HangmanForm)
        }
    }

    private fun resetState() {
    }

    /**
     * Starts the next word. Reaching the last index wraps wordIndex to -1 and reshuffles, so the
     * increment below lands on 0. With 5 words, index 4 becomes -1, then 0. With an empty list,
     * size - 1 is -1, so the second check fails and no round starts.
     */
    private fun startRound() {
        if (wordIndex >= words!!.size - 1) {
            wordIndex = -1
            words!!.shuffle()
        }
        if (wordIndex < words!!.size - 1) {
            continueButton.visibility = View.INVISIBLE


            resetState()

            feedbackLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.mint_bg
                )
            )

            applyRoundedBackground(feedbackLayout,

                30f, 30f, 0f, 0f
            )


            // Reset before updateHangmanImage so the round opens on the first picture.
            wrongCount = 0
            updateHangmanImage()
            hangmanImage.visibility = View.VISIBLE
            successImage.visibility = View.INVISIBLE
            soundButton.visibility = View.INVISIBLE

            wordIndex++
            currentAnswer = maskWord(
                words!![wordIndex].thai
                    .trim { it <= ' ' }.uppercase(Locale.ROOT), null
            )
            answerText.text = formatAnswer(currentAnswer)

            // Prepare buttons
            val word = words!![wordIndex].thai.trim { it <= ' ' }.uppercase(Locale.ROOT)
            // Collects the word's distinct characters in order of first appearance.
            val letterList = ArrayList<String>()
            for (i in 0..<word.length) {
                val s = word.get(i).toString()
                if (!letterList.contains(s)) {
                    letterList.add(s)
                }
            }

            // Pads to 20 buttons with shuffled alphabet letters that are not already present. A
            // word with 4 distinct letters gets 16 fillers, and one with 20 or more gets none.
            if (letterList.size < 20) {
                val missingCount = 20 - letterList.size
                val alphaList: MutableList<String> = ArrayList(
                    alphabet.asList()
                )
                alphaList.shuffle()
                var added = 0
                var index = 0
                while (added < missingCount && index < alphaList.size) {
                    val candidate = alphaList.get(index)

                    if (!letterList.contains(candidate)) {
                        letterList.add(candidate)
                        added++
                    }
                    index++
                }
            }
            // Shuffled so the word's own letters are not grouped at the front.
            letterList.shuffle()

            // load letter buttons
            letterLayout.removeAllViews()
            for (s in letterList) {
                addLetterButton(s)
            }
        }
    }

    /**
     * Ignored once the round is over: at ten misses, or when no underscore is left after a win.
     */
    private fun onLetterGuess(b: Button) {
        if (wrongCount != 10 && currentAnswer.contains("_")) {
            // disable the pressed button
            setButtonState(b, false)

            val correctWord = words!![wordIndex].thai.trim { it <= ' ' }
            val guessedLetter = b.text.toString()

            val updatedMask = StringBuilder(currentAnswer)
            var found = false

            // Reveals every matching position, not just the first. setCharAt depends on
            // currentAnswer having the trimmed word's length, which maskWord guarantees.
            for (i in 0..<correctWord.length) {
                if (correctWord.get(i).toString()
                        .equals(guessedLetter, ignoreCase = true)
                ) {
                    // Writes the word's own character rather than the button text, so a full
                    // reveal compares equal to the trimmed word below.
                    updatedMask.setCharAt(i, correctWord.get(i))
                    found = true
                }
            }

            if (found) {
                currentAnswer = updatedMask.toString()
            } else {
                wrongCount++
                updateHangmanImage()
            }

            answerText.text = formatAnswer(currentAnswer)

            // check game status
            if (wrongCount == 10) {
                feedbackLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.soft_pink_bg
                    )
                )

                applyRoundedBackground(feedbackLayout, 30f, 30f,
                    0f, 0f )

                continueButton.visibility = View.VISIBLE
                player = MediaPlayer.create(
                    this,
                    R.raw.wrong
                )
                setPlayerCallbacks(player)
                continueButton.text = "CONTINUE"
            }

            // check if word completed successfully
            if (currentAnswer.trim()
                    .toString() == words!![wordIndex].thai.trim().toString()) {
                feedbackLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.success_bg
                    )
                )

                applyRoundedBackground(feedbackLayout, 30f, 30f,0f,0f)

                animateScore()
                // Persist & save score after hangman completion
                UserPrefs.addScore(this, 5)
                setPoints(getPoints() + 5)
                saveProgress(this)

                resetState()
                continueButton.visibility = View.VISIBLE

                continueButton.text = "CONTINUE"

                hangmanImage.visibility = View.INVISIBLE
                successImage.visibility = View.VISIBLE

                // Swaps the hangman picture for the word's own image, loaded by name.
                loadImageByName(applicationContext, successImage, words!![wordIndex].imageName,200, 200)

                soundButton.visibility = View.VISIBLE

                animateView(successImage)

                player = MediaPlayer.create(this, R.raw.correct)
                setPlayerCallbacks(player)


                // Records the solved word in the database under the lowercased topic when a
                // database is available.
                val state = getDatabase()
                if (state != null) {
                    val word = words!![wordIndex]

                    val topicKey =
                        topicStr.lowercase(Locale.ROOT)

                    state.addWordIfAbsent(
                        word,
                        topicKey,
                        "17"
                    )
                }

            }
        }
    }

    // -----------------------------------------------------------------------
    //  UI events
    // -----------------------------------------------------------------------

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btnContinue) {
            if (interstitialAd != null) {
                showInterstitialAd()
            } else {
                nextRound()
            }
        } else if (id == R.id.btnSound) {
            // The new MediaPlayer is stored in player before being passed to playAudioAsset.
            playAudioAsset(this, words!![wordIndex].audioName, MediaPlayer().apply {
                player = this
            })
        } else if (id == R.id.btnShowImage) {
            showImageDialog(this, words!![wordIndex])
        } else if (id == R.id.btnBack || id == R.id.layoutBack) {
            finish()
        }
    }

    /**
     * Destroys the banner, if one was created, before the activity is torn down.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Requires a "Topic" string extra; if it is missing, the !! operators throw
     * NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout
        setContentView(R.layout.activity_hangman)

        // Extras
        val bundle = intent.extras
        topicStr = bundle!!.getString("Topic")!!

        // Database
        initDatabase(this)

        val headerText = findViewById<TextView>(R.id.txtHeader)
        headerText.typeface =
            TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        // "-" shows "Everything". Any other value must be a Topic constant name, or valueOf throws
        // IllegalArgumentException.
        headerText.text = if (topicStr.equals("-", ignoreCase = true))
            "Everything"
        else
            Topic.valueOf(topicStr).title


        // Screen
        screenInches = getScreenDiagonalInches()

        // Views
        txtScore = findViewById(R.id.txtScore)
        letterLayout = findViewById(R.id.flowLetters)
        answerText = findViewById(R.id.txtAnswer)
        continueButton =
            findViewById(R.id.btnContinue)
        feedbackLayout =
            findViewById(R.id.layoutAnswer)
        hangmanImage = findViewById(R.id.imgHangman)
        successImage = findViewById(R.id.imgWord)
        successImage.visibility = View.INVISIBLE
        soundButton = findViewById(R.id.btnSound)
        // Loaded at 80x80 through Glide, with the qm placeholder.
        loadImageButton(soundButton, R.drawable.ic_volume, 80, 80)

        // Background styling
        applyRoundedColorBackground(
            findViewById(R.id.layoutHeader),
            30f,0f,0f,30f,"#0D7DD1"
        )
        applyStrokedBackground(continueButton, 40f, "#0874C4")
        applyRoundedBackground(
            feedbackLayout,
            30f,
            30f, 0f, 0f
        )
        applyRoundedBackground(
            findViewById(R.id.layoutBottom),
            0f,0f,30f, 30f
        )

        // Seeds the on-screen score from storage; animateScore raises it from there.
        score = UserPrefs.getScore(this)
        txtScore.text = score.toString()


        // Listeners
        findViewById<View>(R.id.btnBack)
            .setOnClickListener(this)
        findViewById<View>(R.id.layoutBack).setOnClickListener(this)
        continueButton.typeface =
            TypefaceCache.loadTypeface("fonts/Dosis-Regular.ttf", this)

        txtScore.typeface =
            TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        continueButton.setOnClickListener(this)
        soundButton.setOnClickListener(this)
        findViewById<View>(R.id.btnShowImage).setOnClickListener(this)

        // Game state
        resetState()
        // Set to -1 so the first startRound plays index 0.
        wordIndex = -1
        loadWords()
        // Runs after every view is bound, because startRound writes to them.
        startRound()
        // Ads are requested only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            // Setup ads
            loadInterstitialAd()
            setupBannerAd()
        }
    }
}
