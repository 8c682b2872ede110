/*
 * Runs a word-matching round in which five words are split in two: their first halves go down a
 * left column of buttons and their second halves, in another order, down a right column. onCreate
 * reads the launch extras, loads the word list for a topic or a course, and calls resetRound,
 * which fills the ten buttons and stores each word in its button's tag. Taps pass through onClick
 * into answer_click, which keeps one pending selection per column and checks the joined text with
 * findMatchingEntry once a left and a right half are chosen. A match shows an overlay that blocks
 * further answers until it is dismissed; the end of its slide-out calls onAllPairsMatched, which
 * after the fifth match shows the completion page and saves points. From a course, the next button
 * shows the course result instead, and that panel's button opens the puzzle game, through an
 * interstitial ad when one has loaded.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.thaiforkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.topics.ReviewPrompt
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import java.util.ArrayList
import java.util.Collections
import nl.dionsegijn.konfetti.xml.KonfettiView

class MatchTheHalvesForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Topic key from the "Topic" extra; it stays empty when the screen is opened from a course.
     */
    private var topic: String = ""
    private lateinit var leftHalf1: Button
    private lateinit var leftHalf2: Button
    private lateinit var leftHalf3: Button
    private lateinit var leftHalf4: Button
    private lateinit var leftHalf5: Button
    private lateinit var rightHalf1: Button
    private lateinit var rightHalf2: Button
    private lateinit var rightHalf3: Button
    private lateinit var rightHalf4: Button
    private lateinit var rightHalf5: Button
    private lateinit var nextButton: Button
    /**
     * Word pool for the screen; resetRound shuffles it in place and uses its first five items as
     * the round's words, so it must hold at least five.
     */
    private lateinit var entries: ArrayList<WordItem>
    private var correctCount: Int = 0
    private lateinit var player: MediaPlayer
    /**
     * Number of halves chosen and not yet resolved, either 0 or 1: the second pick of a pair is
     * checked at once and the count is set back to 0.
     */
    private var selectionCount: Int = 0
    /**
     * Chosen left-column button waiting for a right half, or null.
     */
    private var firstSelected: Button? = null
    /**
     * Chosen right-column button waiting for a left half, or null; between taps at most one of
     * these two is set.
     */
    private var secondSelected: Button? = null
    private lateinit var matchedText: TextView
    private lateinit var scoreText: TextView
    private lateinit var flipper: ViewFlipper
    /**
     * Pairs matched in the current round; onAllPairsMatched acts only when it reaches 5, and
     * resetRound sets it back to 0.
     */
    private var matchedPairs: Int = 0
    private lateinit var statusText: TextView
    /**
     * True when the "called_from_course" extra was true; it decides how words are loaded, what the
     * title shows and what the next button does.
     */
    private var calledFromCourse: Boolean = false
    private var courseId = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var courseNextButton: Button
    private lateinit var courseTitle: String
    private var adView: AdView? = null
    /**
     * Set when a continue tap starts the overlay's slide-out and cleared by showMatchedWord;
     * onSlideOutEnd finishes the slide only while it is still set, and onClick ignores continue
     * taps while it is set.
     */
    private var slidingOut: Boolean = false
    /**
     * Holds a loaded interstitial ad until it is used; every callback in showInterstitialAd clears
     * it, so the same ad is not shown twice.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set while the matched-word overlay is up; answer_click ignores every tap until a continue
     * tap clears it.
     */
    private var answerLocked: Boolean = false
    private var languageCode: String = "en"
    /**
     * Score shown in scoreText. It starts from UserPrefs.getScore and rises by one for each coin
     * that arrives in animateScoreCount.
     */
    private var points: Int = 0

    /**
     * Flies coins from the rocket image to the univ view. Each onCoinArrived adds one to points
     * and redraws scoreText, so the shown score climbs during the flight rather than jumping at
     * once.
     */
    private fun animateScoreCount() {
        val animateImg = findViewById<ImageView>(R.id.rocket)
        val targetView = findViewById<View>(R.id.univ)
        FlyingCoinAnimation(
            animateImg, targetView,
            5, 100f
        ).setDuration(1000).setListener(object : FlyingCoinAnimation.Listener {
            override fun onStart() {}
            override fun onCoinArrived(coinNumber: Int) {
                points++
                scoreText.text = points.toString()
            }
            override fun onEnd() {}
            override fun onCancel() {}
            override fun onRepeat() {}
        }).start() // Start the animation
    }
    /**
     * Flashes a button after a wrong pair. With REVERSE mode and two repeats, the fade plays three
     * 100 ms passes (out, in, out), about 300 ms in total. Because fillAfter is left unset, the
     * button returns to full alpha when the animation ends.
     */
    private fun blinkButton(button: Button) {
        val blinkAnimation: Animation = AlphaAnimation(1.0f, 0.0f)
        blinkAnimation.duration = 100 // Animation duration in milliseconds

        blinkAnimation.interpolator = LinearInterpolator()
        blinkAnimation.repeatCount = 2 // Repeat the fade twice
        blinkAnimation.repeatMode = Animation.REVERSE

        button.startAnimation(blinkAnimation)
    }
    /**
     * Called at the end of every overlay slide-out, but does nothing until matchedPairs reaches 5.
     * Then it shows the completion page, adds 5 to the score stored through UserPrefs and 5 to
     * ContentLoader's points, saves ContentLoader progress and reveals the next button.
     */
    private fun onAllPairsMatched() {
        if (matchedPairs == 5) {
            showCompletion()
            UserPrefs.addScore(this, 5)
            ContentLoader.setPoints(ContentLoader.getPoints() + 5)
            ContentLoader.saveProgress(this)
            nextButton.visibility = View.VISIBLE
        }
    }
    /**
     * Builds a new list holding copy() of each of the first n items, in order, and leaves list
     * unchanged. list needs at least n items, otherwise list[i] throws IndexOutOfBoundsException.
     */
    private fun takeFirstWords(list: ArrayList<WordItem>, n: Int): ArrayList<WordItem> {
        val result = ArrayList<WordItem>()
        for (i in 0 until n) {
            result.add(list[i].copy())
        }
        return result
    }
    /**
     * Makes all ten half buttons visible again; matched pairs are set INVISIBLE during play, so
     * each new round needs this.
     */
    private fun showAllButtons() {
        leftHalf1.visibility = View.VISIBLE
        leftHalf2.visibility = View.VISIBLE
        leftHalf3.visibility = View.VISIBLE
        leftHalf4.visibility = View.VISIBLE
        leftHalf5.visibility = View.VISIBLE
        rightHalf1.visibility = View.VISIBLE
        rightHalf2.visibility = View.VISIBLE
        rightHalf3.visibility = View.VISIBLE
        rightHalf4.visibility = View.VISIBLE
        rightHalf5.visibility = View.VISIBLE
    }
    /**
     * Closes the screen; the back key and both back views call it.
     */
    private fun exitForm() {
        finish()
    }
    /**
     * Requests an interstitial ad. onAdLoaded stores it for the course button; a failed load
     * leaves the field null, and that button then goes straight to the puzzle game. Load
     * exceptions and a missing ads class are caught and ignored.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                },
            )
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }
    /**
     * Joins the two half texts and passes the result, with each entry's thai, to
     * ContentLoader.isCorrectAnswer; it returns the first entry accepted, or null. Matching goes
     * by text, not by the buttons' tags: for an entry "ABCDE", the halves "AB" and "CDE" join back
     * to "ABCDE".
     */
    private fun findMatchingEntry(leftWord: String, rightWord: String): WordItem? {
        for (i in entries.indices) {
            if (ContentLoader.isCorrectAnswer(leftWord + rightWord, entries[i].thai))
                return entries[i]
        }
        return null
    }
    /**
     * Decides the column by view id; any button that is not one of the five left ids counts as a
     * right half.
     */
    private fun isLeftColumnButton(button: Button): Boolean {
        return button.id == R.id.leftHalf1 ||
                button.id == R.id.leftHalf2 ||
                button.id == R.id.leftHalf3 ||
                button.id == R.id.leftHalf4 ||
                button.id == R.id.leftHalf5
    }
    /**
     * Opens the next course step, PuzzleGame2Form at level 2, and passes on the course id and
     * title. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack once the user leaves
     * it; this activity is not finished here.
     */
    private fun openPuzzleGame() {
        val intent = Intent(this, PuzzleGame2Form::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }
    /**
     * Starts a fresh round by clearing the selection state, shuffling entries and filling the
     * buttons. Any exception, such as one caused by fewer than five entries, is caught, and
     * whatever was set before it stays.
     */
    private fun resetRound() {
        try {
            statusText.text = "Match the halves."
            // A pending selection still has its isRecorded flag set, and answer_click reads that
            // flag as "this button is chosen". It is cleared before the shuffle so that no word
            // starts the next round marked.
            if (firstSelected != null)
                (firstSelected!!.tag as WordItem).isRecorded = false
            if (secondSelected != null)
                (secondSelected!!.tag as WordItem).isRecorded = false
            secondSelected = null
            firstSelected = null
            matchedPairs = 0
            selectionCount = 0
            // Shuffling entries in place picks the round's five words. The right halves come from
            // the same five words shuffled again, so the right column is in a different order from
            // the left.
            Collections.shuffle(entries)
            val right = takeFirstWords(entries, 5)
            Collections.shuffle(right)
            showAllButtons()
            resetButtonBackgrounds()
            nextButton.visibility = View.INVISIBLE
            // Left halves take the first length/2 characters, rounded down. A 5-character word
            // "ABCDE" shows "AB" here and "CDE" on the right; a 4-character word splits 2 and 2.
            leftHalf1.text = entries[0].thai.substring(0, (entries[0].thai.length / 2))
            leftHalf2.text = entries[1].thai.substring(0, (entries[1].thai.length / 2))
            leftHalf3.text = entries[2].thai.substring(0, (entries[2].thai.length / 2))
            leftHalf4.text = entries[3].thai.substring(0, (entries[3].thai.length / 2))
            leftHalf5.text = entries[4].thai.substring(0, (entries[4].thai.length / 2))
            // Each tag holds its WordItem, so answer_click can set isRecorded on it and
            // showCompletion can read the full words.
            leftHalf1.tag = entries[0]
            leftHalf2.tag = entries[1]
            leftHalf3.tag = entries[2]
            leftHalf4.tag = entries[3]
            leftHalf5.tag = entries[4]
            // substring(length/2) takes the rest of the word, so the two halves of any word join
            // back into the whole word with no character lost.
            rightHalf1.text = right[0].thai.substring((right[0].thai.length / 2))
            rightHalf2.text = right[1].thai.substring((right[1].thai.length / 2))
            rightHalf3.text = right[2].thai.substring((right[2].thai.length / 2))
            rightHalf4.text = right[3].thai.substring((right[3].thai.length / 2))
            rightHalf5.text = right[4].thai.substring((right[4].thai.length / 2))
            rightHalf1.tag = right[0]
            rightHalf2.tag = right[1]
            rightHalf3.tag = right[2]
            rightHalf4.tag = right[3]
            rightHalf5.tag = right[4]
        } catch (e: Exception) {
        }
    }
    /**
     * Runs when the overlay's slide-out animation ends: it hides the overlay and lets
     * onAllPairsMatched check whether the round is done.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSlideOutEnd(animator: Animator) {
        // A pair matched during the slide-out has shown the overlay again; its own continue ends
        // it and checks the round.
        if (!slidingOut) return
        findViewById<RelativeLayout>(R.id.matchedWordLayout).visibility = View.INVISIBLE
        onAllPairsMatched()
    }
    /**
     * Restores the normal drawable on every half, removing any selected look left from the
     * previous round.
     */
    private fun resetButtonBackgrounds() {
        leftHalf1.setBackgroundResource(DrawableRes.leftHalfNormal)
        leftHalf2.setBackgroundResource(DrawableRes.leftHalfNormal)
        leftHalf3.setBackgroundResource(DrawableRes.leftHalfNormal)
        leftHalf4.setBackgroundResource(DrawableRes.leftHalfNormal)
        leftHalf5.setBackgroundResource(DrawableRes.leftHalfNormal)
        rightHalf1.setBackgroundResource(DrawableRes.rightHalfNormal)
        rightHalf2.setBackgroundResource(DrawableRes.rightHalfNormal)
        rightHalf3.setBackgroundResource(DrawableRes.rightHalfNormal)
        rightHalf4.setBackgroundResource(DrawableRes.rightHalfNormal)
        rightHalf5.setBackgroundResource(DrawableRes.rightHalfNormal)
    }
    /**
     * Marks a chosen half with its column's selected drawable; setUnselectedBackground undoes this
     * with the matching normal drawable.
     */
    private fun setSelectedBackground(button: Button) {
        if (isLeftColumnButton(button))
            button.setBackgroundResource(DrawableRes.leftHalfSelected)
        else
            button.setBackgroundResource(DrawableRes.rightHalfSelected)
    }
    /**
     * Prepares the course result panel: hides it, sets the Dosis-Bold font on its title, message
     * and button, and routes the button's taps to onClick. onCreate calls it once, before any
     * result can be shown.
     */
    private fun initCourseViews() {
        courseResultLayout = findViewById(R.id.relCourseResult)
        courseResultLayout.visibility = View.INVISIBLE
        val courseResultLabel = findViewById<TextView>(R.id.courseResultTitle)
        courseResultLabel.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val courseResultBody =
            findViewById<TextView>(R.id.courseResultMessage)!!
        courseResultBody.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton = findViewById(R.id.btnCourseNext)
        courseNextButton.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.setOnClickListener(this)
    }
    /**
     * Shows the course result panel over a transparent layer and hides the round's next button.
     * The passed case shows the pass image, title and sound, starts confetti and reveals the
     * continue button only after a delay. The failed case shows the fail image, a retry label and
     * the fail sound at once. Both cases end with a 700 ms bounce of the result image.
     */
    private fun showCourseResult(passed: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        findViewById<View>(R.id.transparentLayer).visibility = View.VISIBLE //transparant layer
        nextButton.visibility = View.INVISIBLE
        if (passed) {
            ContentLoader.loadImage(
                this,
                findViewById<ImageView>(R.id.courseResultImage),
                DrawableRes.resultPass,
                200,
                200,
            )
            // The button stays hidden until the onStart of the delayed bounce-in below makes it
            // visible, so it cannot be tapped for the first 3000 ms.
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(DrawableRes.buttonPass)
            courseNextButton.text = ContentLoader.localizedContinue(languageCode)
            // Handler() binds to the calling thread's Looper, the UI thread here because this runs
            // from a click, so the bounce-in starts on the UI thread.
            val handler = Handler()
            val runnable =
                Runnable {
                    YoYo
                        .with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart {
                            courseNextButton.visibility = View.VISIBLE
                        }.playOn(courseNextButton)
                }
            handler.postDelayed(runnable, 3000)
            var label =
                findViewById<TextView>(R.id.courseResultTitle)
            label.text = ContentLoader.localizedPass(languageCode)
            var body =
                findViewById<TextView>(R.id.courseResultMessage)!!
            body.text = ""
            findViewById<TextView>(R.id.courseResultTitle).setTextColor(Color.rgb(46, 198, 70))
            player =
                MediaPlayer.create(this, DrawableIds.soundPass)
            ContentLoader.setPlayerCallbacks(player)
            // Raises the stored course scene only when this course is beyond the course number
            // held in UserPrefs, so replaying an earlier course leaves it unchanged.
            if (courseId > UserPrefs.getVocabCourse(this)) {
                UserPrefs.setVocabCourseScene(this, 7)
            }
            findViewById<Button>(R.id.allbt).visibility = View.INVISIBLE
            val viewKonfetti = findViewById<KonfettiView>(R.id.konfettiView)
            viewKonfetti.start(ContentLoader.defaultChartConfig())
        } else {
            ContentLoader.loadImage(
                this,
                findViewById<ImageView>(R.id.courseResultImage),
                DrawableRes.resultFail,
                200,
                200,
            )
            // The fail button still goes through onClick's btnCourseNext case; only its look and
            // text change here.
            courseNextButton.setBackgroundResource(DrawableRes.buttonFail)
            courseNextButton.text = ContentLoader.getRetryLabel(languageCode)
            findViewById<TextView>(R.id.courseResultTitle).text = "FAIL"
            val body =
                findViewById<TextView>(R.id.courseResultMessage)!!
            body.text = "You have to pass all words"
            findViewById<TextView>(R.id.courseResultTitle).setTextColor(Color.rgb(215, 20, 27))
            player =
                MediaPlayer.create(this, DrawableIds.soundFail)
            ContentLoader.setPlayerCallbacks(player)
        }
        YoYo
            .with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.courseResultImage))
    }
    /**
     * Shows the loaded ad and does nothing when interstitialAd is null; onClick calls this only
     * when the field is set. The puzzle game is opened only from onAdDismissedFullScreenContent,
     * and every callback clears the field.
     */
    private fun showInterstitialAd() {
        interstitialAd?.apply {
            setFullScreenContentCallback(
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        openPuzzleGame()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                    }
                    override fun onAdShowedFullScreenContent() {
                        interstitialAd = null
                    }
                },
            )
            show(this@MatchTheHalvesForm) // Use the Activity instance
        }
    }
    /**
     * Lists the five full words from the left tags, one per line in left-column order. It then
     * moves the flipper to its next page, starts the coin animation and, outside a course, may ask
     * for a review. next_click's showPrevious returns to the play page.
     */
    private fun showCompletion() {
        var formattedString = (leftHalf1.tag as WordItem).thai + "\n" + (leftHalf2.tag as WordItem).thai
        formattedString += ("\n" + (leftHalf3.tag as WordItem).thai)
        formattedString += ("\n" + (leftHalf4.tag as WordItem).thai)
        formattedString += ("\n" + (leftHalf5.tag as WordItem).thai)
        matchedText.text = formattedString
        statusText.text = "COMPLETE"
            flipper.showNext()
        animateScoreCount()
        if (!calledFromCourse)
            ReviewPrompt.maybeShow(this)
    }
    /**
     * Locks answering and shows the matched word's picture in the overlay with a 500 ms bounce-in.
     * Clearing slidingOut here makes a slide-out still running from an earlier match end without
     * hiding this overlay.
     */
    private fun showMatchedWord(word: WordItem?) {
        answerLocked = true
        slidingOut = false
        // The next button stays hidden while the overlay is up; onAllPairsMatched shows it again
        // after the fifth match.
        findViewById<Button>(R.id.allbt).visibility = View.INVISIBLE // Hide the next button
        if (word != null) {
            val matchedLayout = findViewById<RelativeLayout>(R.id.matchedWordLayout)
            matchedLayout.visibility = View.VISIBLE
            ContentLoader.loadImage(this, findViewById<ImageView>(R.id.matchedWordImage), word.imageName, 200, 200)
            YoYo
                .with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .playOn(findViewById<View>(R.id.matchedWordLayout))
        }
    }
    /**
     * Gives back the column's normal drawable, reversing setSelectedBackground.
     */
    private fun setUnselectedBackground(button: Button) {
        if (isLeftColumnButton(button))
            button.setBackgroundResource(DrawableRes.leftHalfNormal)
        else
            button.setBackgroundResource(DrawableRes.rightHalfNormal)
    }

    /**
     * Tap handler for the ten halves, a small state machine on selectionCount, firstSelected
     * (left) and secondSelected (right); a WordItem's isRecorded flag marks the chosen button. A
     * first tap in either column just selects. A second tap in the same column deselects the same
     * button or moves the choice to another one. A tap in the other column checks the pair.
     * Example: tapping left "AB" sets firstSelected and selectionCount 1; tapping right "CDE" then
     * sets secondSelected and calls findMatchingEntry("AB", "CDE").
     */
    fun answer_click(v: View) {
        if (answerLocked)
            return
        statusText.setText("Tap to match the halves.")
            // Every half button carries a WordItem tag set by resetRound, so this cast holds for
            // any view routed here.
            var selected = v.tag as WordItem
            if (selectionCount == 0) {
                if (isLeftColumnButton(v as Button)) {
                    selectionCount++
                    selected.isRecorded = true
                    setSelectedBackground(v)
                    firstSelected = v
                    statusText.setText("-->")
                } else {
                    selectionCount++
                    selected.isRecorded = true
                    setSelectedBackground(v)
                    secondSelected = v
                    statusText.setText("<--")
                }
            } else if (selectionCount == 1) {
                if (isLeftColumnButton(v as Button)) {
                    // Second tap in the left column while only a left half is chosen.
                    if (firstSelected != null && (secondSelected == null)) {
                        // isRecorded is true only on the chosen button, so this is a repeat tap on
                        // the same half: it is deselected and the count returns to 0.
                        if (selected.isRecorded) {
                            selectionCount--
                            selected.isRecorded = false
                            firstSelected = null
                            setUnselectedBackground(v)
                            return
                        } else {
                            // A different left half was tapped: the old one loses its mark and the
                            // new one becomes the choice, and selectionCount stays 1.
                            setUnselectedBackground(firstSelected!!)
                            ((firstSelected!!.tag) as WordItem).isRecorded = false
                            setSelectedBackground(v)
                            selected.isRecorded = true
                            firstSelected = v
                        }
                    } else if (firstSelected == null && secondSelected != null) {
                        // This left tap completes a pair started in the right column.
                        firstSelected = v
                        var match =
                            findMatchingEntry(firstSelected!!.text.toString(), secondSelected!!.text.toString())
                        // On a match, the earlier right choice is unmarked and both counters rise.
                        // The word goes to ContentLoader.playOrSpeak with a new MediaPlayer, the
                        // overlay opens, and both buttons become INVISIBLE, keeping their place in
                        // the layout but no longer tappable. The selection state then returns to
                        // empty.
                        if (match != null) {
                            ((secondSelected!!.tag) as WordItem).isRecorded = false
                            correctCount++
                            matchedPairs++
                            statusText.setText("CORRECT!")
                            player = MediaPlayer()
                            ContentLoader.playOrSpeak(this, match, null, player)
                            showMatchedWord(match)
                            firstSelected!!.visibility = View.INVISIBLE
                            secondSelected!!.visibility = View.INVISIBLE
                            secondSelected = null
                            firstSelected = null
                            selectionCount = 0
                        } else {
                            // On a miss, the right choice loses its selected look (the new left
                            // tap never got one), both buttons blink, the right item's mark is
                            // cleared and the selection is emptied, so the next tap starts a new
                            // pair.
                            player =
                                MediaPlayer.create(this, DrawableIds.soundWrong)
                            ContentLoader.setPlayerCallbacks(player)
                            statusText.setText("WRONG!")
                            setUnselectedBackground(secondSelected!!)
                            blinkButton(firstSelected!!)
                                blinkButton(secondSelected!!)
                            ((secondSelected!!.tag) as WordItem).isRecorded = false
                            firstSelected = null
                            secondSelected = null
                            selectionCount = 0
                        }
                    }
                } else {
                    // Mirror of the left-column branch with the roles swapped: a repeat tap
                    // deselects, another right half replaces the choice, and a tap completing a
                    // pair started on the left is checked.
                    if (secondSelected != null && firstSelected == null) {
                        if (selected.isRecorded) {
                            selectionCount--
                            selected.isRecorded = false
                            secondSelected = null
                            setUnselectedBackground(v)
                            return
                        } else {
                            setUnselectedBackground(secondSelected!!)
                            ((secondSelected!!.tag) as WordItem).isRecorded = false
                            setSelectedBackground(v)
                            selected.isRecorded = true
                            secondSelected = v
                        }
                    } else if (secondSelected == null && firstSelected != null) {
                        secondSelected = v
                        var match =
                            findMatchingEntry(firstSelected!!.text.toString(), secondSelected!!.text.toString())
                        // Same outcome as the left branch, except that here the earlier left
                        // choice's mark is cleared.
                        if (match != null) {
                            ((firstSelected!!.tag) as WordItem).isRecorded = false
                            matchedPairs++
                            correctCount++
                            statusText.setText("CORRECT!")
                            player = MediaPlayer()
                            ContentLoader.playOrSpeak(this, match, null, player)
                            showMatchedWord(match)
                            firstSelected!!.visibility = View.INVISIBLE
                            secondSelected!!.visibility = View.INVISIBLE
                            secondSelected = null
                            firstSelected = null
                            selectionCount = 0
                        } else {
                            player =
                                MediaPlayer.create(this, DrawableIds.soundWrong)
                            ContentLoader.setPlayerCallbacks(player)
                            statusText.setText("WRONG!")
                            // Only the left choice had the selected look, because this right tap
                            // was never marked.
                            setUnselectedBackground(firstSelected!!)
                            blinkButton(firstSelected!!)
                            blinkButton(secondSelected!!)
                            ((firstSelected!!.tag) as WordItem).isRecorded = false
                            firstSelected = null
                            secondSelected = null
                            selectionCount = 0
                        }
                    }
                }
            }

    }
    /**
     * Outside a course, returns from the completion page to the play page and starts a new round
     * from the same word pool; in a course, it shows the pass result.
     */
    fun next_click(v: View) {
        if (!calledFromCourse) {
            flipper.showPrevious()
            resetRound()
        } else {
            showCourseResult(true)
        }
    }

    /**
     * Back only finishes this activity.
     */
    override fun onBackPressed() {
        exitForm()
    }

    /**
     * Routes every registered click: halves go to answer_click, allbt to next_click, both back
     * views to exitForm, the course button to the ad or the puzzle game, and the continue button
     * or a tap on the overlay to the overlay's slide-out.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.leftHalf1, R.id.leftHalf2, R.id.leftHalf3, R.id.leftHalf4, R.id.leftHalf5,
            R.id.rightHalf1, R.id.rightHalf2, R.id.rightHalf3, R.id.rightHalf4, R.id.rightHalf5 -> {
                answer_click(v)
                return
            }
            R.id.allbt -> {
                next_click(v)
                return
            }
            R.id.btnBack, R.id.backLayout -> {
                exitForm()
                return
            }
            R.id.btnCourseNext -> {
                if (interstitialAd != null) {
                    showInterstitialAd()
                } else {
                    openPuzzleGame()
                }
                return
            }
            R.id.btnContinue, R.id.matchedWordLayout -> {
                // slidingOut is set before playOn, so onSlideOutEnd sees it as true. Answering is
                // unlocked as the slide starts, so a new pair can be tapped while the overlay is
                // still leaving. A second continue tap during the slide has no effect.
                if (slidingOut == false) {
                    answerLocked = false
                    var slideOut =
                        YoYo
                            .with(Techniques.SlideOutLeft)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .duration(500)
                    slidingOut = true
                    slideOut.onEnd { animator -> onSlideOutEnd(animator) }.playOn(findViewById<View>(R.id.matchedWordLayout))
                    return
                } else {
                    return
                }
            }
        }
    }

    /**
     * Requires launch extras: extras is asserted non-null, a course launch needs course_title, and
     * any other launch needs a Topic string. Views and listeners are bound first, then
     * initCourseViews runs, then entries are loaded before resetRound fills the buttons.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.matchthehalvesform)
        languageCode = UserPrefs.getLanguage(this)
        topic = ""
        // Without this key, calledFromCourse keeps its false default.
        if (intent.extras!!.containsKey("called_from_course"))
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else
            topic = intent.extras!!.getString("Topic")!!
        flipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        scoreText = findViewById<TextView>(R.id.scoreText)
        scoreText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        matchedText = findViewById<TextView>(R.id.completedWordsText)
        statusText = findViewById<TextView>(R.id.statusText)
        // The stored score seeds points, and the coin animation counts up from it.
        points = UserPrefs.getScore(this)
        scoreText.text = points.toString()
        leftHalf1 = findViewById(R.id.leftHalf1)
        leftHalf2 = findViewById(R.id.leftHalf2)
        leftHalf3 = findViewById(R.id.leftHalf3)
        leftHalf4 = findViewById(R.id.leftHalf4)
        leftHalf5 = findViewById(R.id.leftHalf5)
        rightHalf1 = findViewById(R.id.rightHalf1)
        rightHalf2 = findViewById(R.id.rightHalf2)
        rightHalf3 = findViewById(R.id.rightHalf3)
        rightHalf4 = findViewById(R.id.rightHalf4)
        rightHalf5 = findViewById(R.id.rightHalf5)
        nextButton = findViewById(R.id.allbt)
        nextButton.setText(ContentLoader.localizedContinue(languageCode))
        leftHalf1.setOnClickListener(this)
        leftHalf2.setOnClickListener(this)
        leftHalf3.setOnClickListener(this)
        leftHalf4.setOnClickListener(this)
        leftHalf5.setOnClickListener(this)
        rightHalf1.setOnClickListener(this)
        rightHalf2.setOnClickListener(this)
        rightHalf3.setOnClickListener(this)
        rightHalf4.setOnClickListener(this)
        rightHalf5.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setText(ContentLoader.localizedContinue(languageCode))
        findViewById<RelativeLayout>(R.id.matchedWordLayout).setOnClickListener(this)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.backLayout).setOnClickListener(this)
        val topicText =
            findViewById<TextView>(R.id.topicTitle)!!
        topicText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        if (!calledFromCourse) {
            // A topic containing "-" skips Topic.valueOf and gets a fixed title. Any other string
            // must name a Topic constant, because valueOf throws IllegalArgumentException for
            // unknown names.
            if (!topic.contains("-", ignoreCase = true)) {
                val selTopic =
                    Topic.valueOf(topic)
                topicText.setText(ContentLoader.getTopicNameForLanguage(selTopic, languageCode))
            } else {
                topicText.setText("Match the halves")
            }
        } else {
            topicText.text = intent.extras!!.getString("course_title")
        }
        initCourseViews()
        // Topic launches load that topic's words and course launches load the course's vocabulary;
        // either list feeds resetRound.
        entries = if (!calledFromCourse) {
            ContentLoader.wordsForTopic(
                this,
                topic,
            )
        } else {
            ContentLoader.loadVocabCourse(
                this,
                courseId,
            )
        }
        resetRound()
        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.shakingImage), DrawableRes.shakingPicture, 160, 160)
        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.wobblingImage), DrawableRes.wobblingPicture, 160, 160)
        // Two decorative loops: the shaking image waits 3000 ms and then repeats a 3000 ms shake
        // forever, and the wobbling image repeats a 15000 ms wobble forever.
        YoYo
            .with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(R.id.shakingImage))
        YoYo
            .with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(R.id.wobblingImage))
        // The overlay starts hidden; showMatchedWord is the only code here that makes it visible.
        findViewById<RelativeLayout>(R.id.matchedWordLayout).visibility = View.INVISIBLE
        // An ad is requested only when the stored hide-ads value is 0.
        if (UserPrefs.getHideAds(this) == 0)
            loadInterstitialAd()
    }
    /**
     * adView is destroyed only when set, and any exception from that call is caught.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            adView?.destroy()
        } catch (e: Exception) {
        }
    }
    /**
     * Pauses adView when it is set; onResume resumes it the same way.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
