/*
 * Runs a compound-word quiz in which the child taps, from four pictures, first the picture for the
 * first part of a word and then the picture for the second part, after which the joined word, its
 * picture and its sound are shown. The words are loaded and shuffled once in onCreate.
 * showCurrentWord sets up a word, showStage draws the current stage, checkAnswer moves the stage
 * forward on a correct tap, and nextWord moves to the next word until the list runs out. A banner
 * ad is added at the bottom only when the stored hide-ads setting is 0, and the lifecycle
 * callbacks forward to it.
 */
package com.ixtebex.thaiforkid.funnyui

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.lesson.CompoundWord
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class CompoundWordForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays null when ads are hidden or setup failed early, which is why every use checks for null
     * first.
     */
    private var adView: AdView? = null
    private lateinit var wordList: ArrayList<CompoundWord>

    private lateinit var compoundWordText: TextView
    private lateinit var compoundWordFinalText: TextView
    private lateinit var choiceButton1: ImageButton
    private lateinit var choiceButton2: ImageButton
    private lateinit var choiceButton3: ImageButton
    private lateinit var choiceButton4: ImageButton
    private lateinit var compoundImage: ImageButton
    private lateinit var nextButton: Button
    private lateinit var compoundLayout: RelativeLayout

    /**
     * Position in the shuffled wordList; it is set to 0 in loadWordList and otherwise only
     * increases.
     */
    private var wordIndex = 0
    /**
     * Set once the second part is found, so extra taps on the choices do nothing until
     * showCurrentWord clears it.
     */
    private var inputLocked = false
    /**
     * Once true, the Next button (relabelled BACK) closes the screen instead of advancing.
     */
    private var quizFinished = false
    /**
     * 0 means the first part is sought, 1 the second part, 2 the finished compound is shown;
     * checkAnswer advances it and showCurrentWord resets it to 0.
     */
    private var stage = 0

    private lateinit var firstPart: String
    private lateinit var secondPart: String
    private lateinit var player: MediaPlayer

    private fun closeForm() {
        finish()
    }

    private fun loadWordList() {
        // The list must not be empty, because onCreate calls showCurrentWord right after this and
        // it reads index 0.
        wordList = ContentLoader.loadCompoundWords(this)
        Collections.shuffle(wordList)
        wordIndex = 0
    }

    /**
     * The view is added to the container before its size is set and the request is sent; both
     * catch blocks hide it if it was created.
     */
    private fun setupAd() {
        try {
            val bottomContainer = findViewById<LinearLayout>(ResourceIdsPrimary.adContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            bottomContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    private fun nextWord() {
        // With 5 words the indices are 0 to 4; at index 4 the test 4 < 4 fails, so the completion
        // screen is shown instead.
        if (wordIndex < wordList.size - 1) {
            wordIndex++
            showCurrentWord()
        } else {
            showCompletion()
        }
    }

    private fun showCompletion() {
        // The text view is reused for the message and the choice buttons are hidden, so no further
        // answers can be tapped.
        compoundWordText.visibility = View.VISIBLE
        compoundLayout.visibility = View.INVISIBLE
        quizFinished = true

        compoundWordText.text = "GOOD JOB!\nYou've completed all quizzes."
        nextButton.text = "BACK"

        choiceButton1.visibility = View.INVISIBLE
        choiceButton2.visibility = View.INVISIBLE
        choiceButton3.visibility = View.INVISIBLE
        choiceButton4.visibility = View.INVISIBLE
    }

    private fun showCurrentWord() {
        // Clears the green or red marks left by checkAnswer on the previous word.
        choiceButton1.setBackgroundColor(Color.TRANSPARENT)
        choiceButton2.setBackgroundColor(Color.TRANSPARENT)
        choiceButton3.setBackgroundColor(Color.TRANSPARENT)
        choiceButton4.setBackgroundColor(Color.TRANSPARENT)

        inputLocked = false
        nextButton.visibility = View.INVISIBLE
        stage = 0

        val currentWord = wordList[wordIndex]
        val parts = currentWord.wordParts

        // The first two entries are the parts of the compound word
        firstPart = parts[0].word
        secondPart = parts[1].word

        // The parts are copied above before this shuffle, because afterwards their positions no
        // longer tell which entries are the parts; at least four entries are needed.
        Collections.shuffle(parts)

        ContentLoader.loadImage(this, choiceButton1, parts[0].pic, 150, 150)
        ContentLoader.loadImage(this, choiceButton2, parts[1].pic, 150, 150)
        ContentLoader.loadImage(this, choiceButton3, parts[2].pic, 150, 150)
        ContentLoader.loadImage(this, choiceButton4, parts[3].pic, 150, 150)

        // Each tag holds the word shown by that picture, which checkAnswer compares with the part
        // currently sought, whatever the button's position.
        choiceButton1.tag = parts[0].word
        choiceButton2.tag = parts[1].word
        choiceButton3.tag = parts[2].word
        choiceButton4.tag = parts[3].word

        showStage()
    }

    private fun showScore() {
        val scoreValue = findViewById<TextView>(ResourceIdsPrimary.txtScore)
        val score = UserPrefs.getScore(this)
        scoreValue.text = score.toString()
    }

    private fun showStage() {
        if (stage == 0) {
            compoundWordText.visibility = View.VISIBLE
            compoundLayout.visibility = View.INVISIBLE
            compoundWordText.text = firstPart
        } else if (stage == 1) {
            compoundWordText.visibility = View.VISIBLE
            compoundLayout.visibility = View.INVISIBLE
            compoundWordText.text = secondPart

            // Only the second part rolls in; stage 0 shows the first part with no animation.
            val animator = YoYo.with(Techniques.RollIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(2000)
                .repeat(0)
            animator.playOn(compoundWordText)
        } else if (stage == 2) {
            // In stage 2 the single-word text is hidden and the compound layout shows the joined
            // text, for example parts "sun" and "flower" give "sunflower", with its picture
            // bouncing in.
            compoundWordText.visibility = View.INVISIBLE
            compoundLayout.visibility = View.VISIBLE
            compoundWordFinalText.text = firstPart + secondPart

            ContentLoader.loadImage(this, compoundImage, wordList[wordIndex].compoundPic, 160, 160)
            val imageAnimator = YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
            imageAnimator.playOn(compoundImage)
        }
    }

    private fun checkAnswer(button: ImageButton) {
        if (inputLocked) return

        // At stage 2 targetPart stays empty, but input is already locked then, so the compare
        // below is not reached.
        val tag = button.tag.toString()
        var targetPart = ""
        when (stage) {
            0 -> targetPart = firstPart
            1 -> targetPart = secondPart
        }

        // Tapping the already found first part again is ignored
        if (stage == 1) {
            if (tag == firstPart) {
                return
            }
        }

        // A correct tap in stage 1 also locks input, shows Next, adds 1 to the stored score and
        // plays the compound sound before the stage moves to 2.
        if (tag.equals(targetPart, ignoreCase = true)) {
            if (stage == 1) {
                inputLocked = true
                nextButton.visibility = View.VISIBLE
                UserPrefs.addScore(this, 1)
                showScore()

                player = MediaPlayer()
                val soundName = wordList[wordIndex].compoundSound
                ContentLoader.playAudioAsset(this, soundName, player)
            }
            // The green mark stays on the button until showCurrentWord resets all backgrounds for
            // the next word.
            button.setBackgroundColor(Color.parseColor("#99F7A9"))
            stage++
            showStage()
        } else {
            // A wrong tap only marks the button red; the stage does not change, so the child can
            // keep trying.
            button.setBackgroundColor(Color.parseColor("#F79178"))
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == ResourceIdsPrimary.btnBack || id == ResourceIdsPrimary.relBack) {
            closeForm()
        } else if (id == ResourceIdsPrimary.imgPic1 ||
                   id == ResourceIdsPrimary.imgPic2 ||
                   id == ResourceIdsPrimary.imgPic3 ||
                   id == ResourceIdsPrimary.imgPic4) {
            checkAnswer(view as ImageButton)
        } else if (id == ResourceIdsPrimary.btnNext) {
            if (!quizFinished) {
                nextWord()
            } else {
                finish()
            }
        } else if (id == ResourceIdsPrimary.imgCompound) {
            // Tapping the compound picture replays the current word's sound with a new
            // MediaPlayer.
            player = MediaPlayer()
            val soundName = wordList[wordIndex].compoundSound
            ContentLoader.playAudioAsset(this, soundName, player)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every view lookup below depends on this layout being set first.
        setContentView(ResourceIdsSecondary.formCompoundWord)

        val title = findViewById<TextView>(ResourceIdsPrimary.txtTitle)
        title.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        val closeButton = findViewById<ImageButton>(ResourceIdsPrimary.btnBack)
        closeButton.setOnClickListener(this)

        val emptyAreaButton = findViewById<RelativeLayout>(ResourceIdsPrimary.relBack)
        emptyAreaButton.setOnClickListener(this)

        compoundWordText = findViewById(ResourceIdsPrimary.txtCompoundWord)
        compoundWordText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        compoundWordFinalText = findViewById(ResourceIdsPrimary.txtCompoundWordFinal)
        compoundWordFinalText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        choiceButton1 = findViewById(ResourceIdsPrimary.imgPic1)
        choiceButton2 = findViewById(ResourceIdsPrimary.imgPic2)
        choiceButton3 = findViewById(ResourceIdsPrimary.imgPic3)
        choiceButton4 = findViewById(ResourceIdsPrimary.imgPic4)
        compoundImage = findViewById(ResourceIdsPrimary.imgCompound)
        compoundImage.setOnClickListener(this)

        nextButton = findViewById(ResourceIdsPrimary.btnNext)

        choiceButton1.setOnClickListener(this)
        choiceButton2.setOnClickListener(this)
        choiceButton3.setOnClickListener(this)
        choiceButton4.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        compoundLayout = findViewById(ResourceIdsPrimary.relCompound)

        // The score is shown before the first word so the header is filled from the stored value.
        showScore()
        loadWordList()
        showCurrentWord()

        val adsFreeStatus = UserPrefs.getHideAds(this)
        // The ad is set up only for a hide-ads value of 0, so any other value leaves adView null.
        if (adsFreeStatus == 0) setupAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) adView!!.destroy()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    override fun onResume() {
        super.onResume()
        // Exceptions from resuming the ad are ignored, so the screen still resumes if it fails.
        try {
            if (adView != null) adView!!.resume()
        } catch (e: Exception) {
        }
    }
}
