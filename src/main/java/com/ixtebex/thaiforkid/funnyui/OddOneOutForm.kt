/*
 * Runs a five-choice quiz screen where each round takes four words from the topic's list, asks
 * ContentLoader for one more word (oddWord), and shows all five Thai labels on buttons in random
 * order. A single onClick sends taps to answer_click, next_click or closeForm. Answering checks
 * the tapped label against oddWord, plays a sound, colours the button and awards 3 points when
 * right. It then locks all five answer buttons until Next starts the next round. An optional
 * banner ad is created in onCreate and follows the activity's pause, resume and destroy calls.
 */
package com.ixtebex.thaiforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import java.util.Collections

class OddOneOutForm : EdgeToEdgeActivity(), View.OnClickListener {
    private var adView: AdView? = null
    private var answerButton1: Button? = null
    private var answerButton2: Button? = null
    private var answerButton3: Button? = null
    private var answerButton4: Button? = null
    private var answerButton5: Button? = null
    private var correctCount = 0
    /**
     * The answer for the current round, replaced by every loadNextQuestion call. It stays null
     * until the first round is set up, so an earlier answer tap throws at oddWord!! and the catch
     * in answer_click ignores it.
     */
    private var oddWord: WordItem? = null
    private var nextButton: Button? = null
    private lateinit var player: MediaPlayer
    /**
     * The whole word list for the topic, shuffled in place every round. Each shuffle changes which
     * four entries sit at indexes 0 to 3.
     */
    private var words: ArrayList<WordItem>? = null
    private var scoreText: TextView? = null
    private var titleText: TextView? = null
    private lateinit var topicStr: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.oddOneOut)
        // The launching intent must carry a "Topic" string; if the extras or the key are missing,
        // the !! throws before any view is set up.
        val extras: Bundle = intent.extras!!
        topicStr = extras.getString("Topic")!!
        scoreText = findViewById(ResourceIdsPrimary.scoreText)
        scoreText!!.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        titleText = findViewById(ResourceIdsPrimary.titleText)
        answerButton1 = findViewById(ResourceIdsPrimary.answerButton1)
        answerButton2 = findViewById(ResourceIdsPrimary.answerButton2)
        answerButton3 = findViewById(ResourceIdsPrimary.answerButton3)
        answerButton4 = findViewById(ResourceIdsPrimary.answerButton4)
        answerButton5 = findViewById(ResourceIdsPrimary.answerButton5)
        nextButton = findViewById(ResourceIdsPrimary.nextButton)
        nextButton!!.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton1!!.setOnClickListener(this)
        answerButton2!!.setOnClickListener(this)
        answerButton3!!.setOnClickListener(this)
        answerButton4!!.setOnClickListener(this)
        answerButton5!!.setOnClickListener(this)
        nextButton!!.setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.backButton).setOnClickListener(this)
        findViewById<View>(ResourceIdsPrimary.backLayout).setOnClickListener(this)
        val homeText: TextView = findViewById(ResourceIdsPrimary.homeText)
        homeText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Topic names containing "-" are not enum constants and get a generic title
        homeText.text = if (!topicStr.contains("-", true)) Topic.valueOf(topicStr).title else "Odd one out"
        // words must be filled before loadNextQuestion runs, because that method indexes into the
        // list straight away.
        words = ContentLoader.wordsForTopic(this, topicStr)
        updateScore()
        loadNextQuestion()
        // The banner is built only when getHideAds returns 0. Otherwise adView stays null, and the
        // ?. calls in onPause, onResume and onDestroy skip it.
        if (0 == UserPrefs.getHideAds(this)) loadAdBanner()
    }

    public override fun onBackPressed() {
        closeForm()
    }

    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    fun answer_click(view: View) {
        try {
            val answer: String = (view as Button).text.toString()
            // Matching is by displayed text, so two choices with the same Thai text would both
            // count as correct.
            val isCorrect: Boolean =
                ContentLoader.isCorrectAnswer(answer, oddWord!!.thai)

            if (isCorrect) {
                // A new MediaPlayer is created for every answer. ContentLoader.setPlayerCallbacks
                // receives the player right after it is created, before anything else happens in
                // the round.
                player = MediaPlayer.create(this, DrawableIds.correctSound)
                ContentLoader.setPlayerCallbacks(player)
                view.setBackgroundResource(DrawableRes.buttonCorrect)
                // The award is applied to two stores: UserPrefs gets addScore(3), and
                // ContentLoader's points are read and written back, so 12 points become 15 before
                // saveProgress is called.
                correctCount++
                UserPrefs.addScore(this, 3)
                ContentLoader.setPoints(ContentLoader.getPoints() + 3)
                ContentLoader.saveProgress(this)
            } else {
                player = MediaPlayer.create(this, DrawableIds.wrongSound)
                ContentLoader.setPlayerCallbacks(player)
                view.setBackgroundResource(DrawableRes.buttonWrong)
            }

            // The score label is refreshed after both branches, so it also updates after a wrong
            // answer, when the value has not changed.
            updateScore()
            // Locking every button after the first tap means a round can award points at most
            // once. A later tap on the right answer cannot add another 3.
            disableAnswerButtons()
            nextButton!!.visibility = View.VISIBLE
        } catch (_: Exception) {
        }
    }

    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    fun next_click(view: View) {
        loadNextQuestion()
    }

    private fun closeForm() {
        finish()
    }

    private fun disableAnswerButtons() {
        answerButton1!!.isEnabled = false
        answerButton2!!.isEnabled = false
        answerButton3!!.isEnabled = false
        answerButton4!!.isEnabled = false
        answerButton5!!.isEnabled = false
    }

    private fun enableAnswerButtons() {
        answerButton1!!.isEnabled = true
        answerButton2!!.isEnabled = true
        answerButton3!!.isEnabled = true
        answerButton4!!.isEnabled = true
        answerButton5!!.isEnabled = true
    }

    private fun loadAdBanner() {
        try {
            val adContainer: LinearLayout = findViewById(ResourceIdsPrimary.adContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            // The container view is added before the request completes. This listener then hides
            // the banner on a load failure and shows it again on success.
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest: AdRequest =
                AdRequest.Builder().build()
            // The size is set after the view is in its container but before loadAd, so the request
            // is made with the adaptive size.
            adView!!.adSize = ContentLoader.getAdaptiveBannerSize(this)
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun loadNextQuestion() {
        val choices: ArrayList<WordItem> =
            ArrayList<WordItem>()
        try {
            // Shuffling in place and then taking indexes 0 to 3 picks four random topic words each
            // round. With fewer than four words, words!![3] throws after the buttons are reset,
            // and the old labels stay on the buttons.
            Collections.shuffle(words!!)
            enableAnswerButtons()
            resetButtonBackgrounds()
            nextButton!!.visibility = View.INVISIBLE

            choices.add(words!![0].copy())
            choices.add(words!![1].copy())
            choices.add(words!![2].copy())
            choices.add(words!![3].copy())

            // pickOtherWord receives the topic and the four chosen copies. The word it returns
            // becomes both the fifth choice and the answer that answer_click checks against.
            oddWord = ContentLoader.pickOtherWord(this, topicStr, choices)

            choices.add(oddWord!!)
            // Without this second shuffle the odd word would always land on answerButton5.
            Collections.shuffle(choices)

            // Buttons show the thai field. answer_click compares that same text, so labels and
            // the answer check must use the same field.
            answerButton1!!.text = choices[0].thai
            answerButton2!!.text = choices[1].thai
            answerButton3!!.text = choices[2].thai
            answerButton4!!.text = choices[3].thai
            answerButton5!!.text = choices[4].thai
        } catch (_: Exception) {
        }
    }

    private fun resetButtonBackgrounds() {
        answerButton1!!.setBackgroundResource(DrawableRes.buttonNormal)
        answerButton2!!.setBackgroundResource(DrawableRes.buttonNormal)
        answerButton3!!.setBackgroundResource(DrawableRes.buttonNormal)
        answerButton4!!.setBackgroundResource(DrawableRes.buttonNormal)
        answerButton5!!.setBackgroundResource(DrawableRes.buttonNormal)
    }

    private fun updateScore() {
        scoreText!!.text = UserPrefs.getScore(this).toString()
    }

    /**
     * All five answer buttons share one handler. backButton and backLayout both close the screen,
     * just as the system back press does.
     */
    override fun onClick(view: View) {
        when (view.id) {
            ResourceIdsPrimary.answerButton1, ResourceIdsPrimary.answerButton2, ResourceIdsPrimary.answerButton3, ResourceIdsPrimary.answerButton4, ResourceIdsPrimary.answerButton5 -> answer_click(
                view
            )

            ResourceIdsPrimary.nextButton -> next_click(view)
            ResourceIdsPrimary.backButton, ResourceIdsPrimary.backLayout -> closeForm()
        }
    }
}
