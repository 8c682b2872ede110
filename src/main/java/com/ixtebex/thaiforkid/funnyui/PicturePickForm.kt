/*
 * Runs a picture-choice quiz: each round shows a word in promptView and nine picture buttons, and
 * the player taps the picture that matches it. onCreate reads the intent extras to load word cards
 * either for a topic or for a vocabulary course, builds one ChoicePool per card into rounds, and
 * starts the round intro. The companion's YoYo chain slides a rocket image in, bounces it, slides
 * it out, reveals the buttons and calls advanceRound, which moves roundIndex forward and fills the
 * buttons through showRound. A correct tap in answer_click awards points and shows the feedback
 * card and result panel; the next-round button slides the card away and runs the intro again.
 * After the last round, topic play offers a replay dialog, while course play shows a pass or fail
 * panel based on how many rounds were flagged ready.
 */
package com.ixtebex.thaiforkid.funnyui

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.thaiforkid.R.anim as AnimIds
import app.topics.ChoicePool
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R.layout as LayoutIds
import app.topics.ReviewPrompt
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.WordItem
import nl.dionsegijn.konfetti.xml.KonfettiView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Registers itself as the click listener for every button it wires up, and onClick routes each tap
 * by view id.
 */
class PicturePickForm : EdgeToEdgeActivity(), View.OnClickListener {

    private lateinit var topic: String
    /**
     * True only when the "called_from_course" extra is present and true. It picks the card source,
     * the round-building branch and the end-of-game path, and it turns off the learned-word
     * database writes in answer_click.
     */
    private var fromCourse = false
    /**
     * Read only in course mode, to load the course words, to pass on to the next game and to
     * compare with UserPrefs.getVocabCourse.
     */
    private var courseId = 0
    /**
     * Assigned only in course mode. It is read by openCourseGame, which is reached only when
     * coursePassed is true, and that flag is set only on the course branch of advanceRound.
     */
    private lateinit var courseTitle: String

    /**
     * The "en" default is replaced in onCreate by UserPrefs.getLanguage, and the value is passed
     * to the ContentLoader label lookups.
     */
    private var language = "en"

    /**
     * Set to -1 before the first round because advanceRound increments it before calling
     * showRound, so the first round shown is index 0. It indexes both rounds and sourceCards.
     */
    private var roundIndex = 0
    /**
     * Counts correct taps since onCreate or the last resetGame; in topic mode the seventh one
     * triggers ReviewPrompt.maybeShow.
     */
    private var correctCount = 0
    private var busy = false
    /**
     * True only in topic mode for a topic without "-" whose learned count has not yet reached
     * topicWordCount. It is cleared once the hint is shown.
     */
    private var canHint = false
    /**
     * Holds the topic's word count from countTopicLines, which is compared with the learned count
     * to unlock the hint.
     */
    private var topicWordCount = 0
    /**
     * Starts from UserPrefs.getScore and is mirrored in scoreView. It rises only through the
     * flying-coin callback in showPointsAnimation.
     */
    private var score = 0

    /**
     * Set in onCreate when the course pool had fewer than nine cards and was filled with repeats.
     * resetGame reads it to stay on the same round-building branch.
     */
    private var padded = false
    /**
     * Decided at the end of a course run. onNextButtonClick uses it to choose between opening the
     * next game and replaying.
     */
    private var coursePassed = false

    /**
     * Target words in play order. rounds[i] is built with sourceCards[i] as its target, and the
     * speak button reads sourceCards[roundIndex], so this list must not be reordered without
     * rebuilding rounds.
     */
    private lateinit var sourceCards: ArrayList<WordItem>
    /**
     * Pool the nine options are drawn from. It is shuffled again before each round is built, so
     * every round gets a different mix.
     */
    private lateinit var topicCards: ArrayList<WordItem>
    /**
     * Holds the target of the round being built. It only has meaning inside the build loops in
     * onCreate and resetGame.
     */
    private lateinit var currentItem: WordItem
    private lateinit var rounds: ArrayList<ChoicePool>

    private lateinit var promptView: TextView
    private lateinit var feedbackView: TextView
    private lateinit var scoreView: TextView
    private var hintView: TextView? = null
    private lateinit var resultPanel: RelativeLayout
    private lateinit var courseResultPanel: RelativeLayout
    private lateinit var nextButton: Button
    private lateinit var cryingDogImage: ImageView
    private lateinit var rocketCatImage: ImageView
    private lateinit var starImage: ImageView

    private lateinit var optionButton1: ImageButton
    private lateinit var optionButton2: ImageButton
    private lateinit var optionButton3: ImageButton
    private lateinit var optionButton4: ImageButton
    private lateinit var optionButton5: ImageButton
    private lateinit var optionButton6: ImageButton
    private lateinit var optionButton7: ImageButton
    private lateinit var optionButton8: ImageButton
    private lateinit var optionButton9: ImageButton

    /**
     * Holds the most recently created player, whether for feedback sounds or speech; each new
     * sound replaces the reference.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Stays null until loadBannerAd creates it, which happens only when the hide-ads preference is
     * 0.
     */
    private var adView: AdView? = null
    private var delayHandler1: Handler? = null
    private var delayHandler2: Handler? = null
    private var delayHandler3: Handler? = null


    /**
     * Companion helpers take the activity as a parameter and can reach its private fields. They
     * hold the round-intro and feedback animation chains, and the nested listener classes call
     * back into them.
     */
    companion object {

        /**
         * Used by ResultPanelRunnable to reveal the result panel from a posted runnable.
         */
        fun getResultPanel(view: PicturePickForm): RelativeLayout {
            return view.resultPanel
        }

        fun getScoreView(view: PicturePickForm): TextView {
            return view.scoreView
        }

        fun getScore(view: PicturePickForm): Int {
            return view.score
        }

        fun setScore(view: PicturePickForm, newScore: Int) {
            view.score = newScore
        }

        fun getNextButton(view: PicturePickForm): Button {
            return view.nextButton
        }

        /**
         * Read by the banner's AdListener to toggle the ad's visibility. It is non-null there
         * because the listener is attached only after adView is assigned.
         */
        fun getAdView(view: PicturePickForm): AdView? {
            return view.adView
        }

        /**
         * First step of the round intro, posted by showRoundIntro after 500 ms. The rocket slides
         * in over 500 ms, showRocket makes it visible when the slide starts, and bounceRocket runs
         * when it ends.
         */
        private fun startRocketIntro(form: PicturePickForm) {
            // Float.MAX_VALUE is YoYo's marker for a pivot centred on the view. The same value is
            // used on every animation in this class.
            val options = YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart { showRocket(form, it) }
                .onEnd { bounceRocket(form, it) }
            options.playOn(form.rocketCatImage)
        }

        private  fun showRocket(form: PicturePickForm, animator: Animator) {
            form.rocketCatImage.visibility = View.VISIBLE
        }

        /**
         * Starts the bounce and schedules slideOutRocket 500 ms later on the main looper, measured
         * from the bounce's start, whatever its length. From showRoundIntro to the buttons
         * appearing takes about 2 seconds: a 500 ms delay, a 500 ms slide in, a 500 ms wait and a
         * 500 ms slide out.
         */
        private fun bounceRocket(form: PicturePickForm, animator: Animator) {
            val options = YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(3)
            options.playOn(form.rocketCatImage)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ slideOutRocket(form) }, 500)
        }

        /**
         * The last step of the intro: when the slide-out ends, showRoundButtons reveals the round
         * and hands control to advanceRound.
         */
        private fun slideOutRocket(form: PicturePickForm) {
            val options = YoYo.with(Techniques.SlideOutRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onEnd { showRoundButtons(form, it) }
            options.playOn(form.rocketCatImage)
        }

        /**
         * Undoes the hiding done by showRoundIntro and then calls advanceRound. This is the only
         * path in this class that advances to the next round or ends the game.
         */
        private fun showRoundButtons(form: PicturePickForm, animator: Animator) {
            form.optionButton1.visibility = View.VISIBLE
            form.optionButton2.visibility = View.VISIBLE
            form.optionButton3.visibility = View.VISIBLE
            form.optionButton4.visibility = View.VISIBLE
            form.optionButton5.visibility = View.VISIBLE
            form.optionButton6.visibility = View.VISIBLE
            form.optionButton7.visibility = View.VISIBLE
            form.optionButton8.visibility = View.VISIBLE
            form.optionButton9.visibility = View.VISIBLE
            form.findViewById<ImageButton>(ViewIds.speakButton).visibility = View.VISIBLE
            form.promptView.visibility = View.VISIBLE
            form.rocketCatImage.visibility = View.INVISIBLE
            form.advanceRound()
        }

        /**
         * Entry point for RocketEndRunnable, so a new round starts once the feedback card has
         * finished sliding out.
         */
        fun playNextRoundAnimation(form: PicturePickForm) {
            form.showRoundIntro()
        }

        /**
         * Slides the feedback card out over 300 ms. RocketListener shows the card at the start and
         * queues the next round's intro at the end, so the intro begins only after the slide
         * finishes.
         */
        private fun hideFeedbackOverlay(form: PicturePickForm) {
            YoYo.with(ContentLoader.getSlideOutRight())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(RocketListener(form))
                .playOn(form.findViewById<View>(ViewIds.feedbackCard))
        }

        /**
         * Shows the crying dog after a wrong answer. Its visibility is set when the animation
         * starts, and answer_click reads that visibility to avoid scheduling it again.
         */
        private fun showCryingDog(form: PicturePickForm) {
            val options = YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart { showCryingDogVisible(form, it) }
            options.playOn(form.cryingDogImage)
        }

        private fun showCryingDogVisible(form: PicturePickForm, animator: Animator) {
            form.cryingDogImage.visibility = View.VISIBLE
        }

        /**
         * Scheduled 2000 ms after showCryingDog. Setting the dog back to INVISIBLE at the end of
         * the slide lets the next wrong answer show it again.
         */
        private fun hideCryingDog(form: PicturePickForm) {
            val options = YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .onEnd { hideCryingDogDone(form, it) }
            options.playOn(form.cryingDogImage)
        }

        private fun hideCryingDogDone(form: PicturePickForm, animator: Animator) {
            form.cryingDogImage.visibility = View.INVISIBLE
        }

        /**
         * Runs 500 ms after a correct answer. The card was set INVISIBLE in answer_click, and
         * OverlayListener makes it visible again as the bounce starts.
         */
        private fun showFeedbackOverlay(form: PicturePickForm) {
            val options = YoYo.with(ContentLoader.getBounceInRight())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(OverlayListener(form))
            options.playOn(form.findViewById<View>(ViewIds.feedbackCard))
        }

        /**
         * Handles both buttons of the replay dialog, and other button codes do nothing. YES
         * rebuilds and restarts the rounds. NO reads the "Topic" extra, which is present because
         * the dialog is only reached in topic mode and onCreate already required that extra.
         */
        private fun handlePlayAgainChoice(form: PicturePickForm, dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    form.resetGame()
                    dialog.dismiss()
                    return
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    val topic = form.intent.extras!!.getString("Topic")
                    form.closeWithTopic(topic!!)
                    return
                }
                else -> return
            }
        }
    }


    private fun closeWithTopic(topic: String) {
        finish()
    }

    private fun exitScreen() {
        finish()
    }

    private fun onHintUnlocked() {
    }

    /**
     * Loads a drawable resource into an ImageView through Glide, using the placeholder drawable
     * both while loading and on error.
     */
    private fun loadImage(imageView: ImageView, resId: Int, width: Int, height: Int) {
        try {
            // Both zero means no size is given, and the request is the same minus the
            // override(width, height) call. Load failures are ignored, and the view keeps its current image.
            if (width == 0 && height == 0) {
                val r = RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder)
                Glide.with(this).load(resId).apply(r).into(imageView)
                return
            }
            val r = RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(width, height)
            Glide.with(this).load(resId).apply(r).into(imageView)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Starts the same topic or course again without reloading cards. The score stays as it is, the
     * old pools and their isReady flags are dropped, and roundIndex returns to -1 so the intro's
     * advanceRound lands on round 0. sourceCards is reshuffled, so the targets come in a new
     * order.
     */
    private fun resetGame() {
        correctCount = 0
        roundIndex = -1
        coursePassed = false
        resetRoundState()
        findViewById<LinearLayout>(ViewIds.optionRow1).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.optionRow2).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.optionRow3).visibility = View.VISIBLE
        // The shuffle happens before rounds are rebuilt, so rounds[i] and sourceCards[i] still
        // share the same target for the speak button.
        Collections.shuffle(sourceCards)
        rounds.clear()
        val total = sourceCards.size
        for (i in 0 until total) {
            Collections.shuffle(topicCards)
            currentItem = sourceCards[i]
            val round = ChoicePool()
            // Both branches ask for nine options, one per button; buildShuffledChoices is used
            // only when the course pool was padded in onCreate. Keep this loop in step with the
            // one in onCreate.
            if (fromCourse && padded) round.buildShuffledChoices(9, topicCards, currentItem)
            else round.buildDistinctChoices(9, topicCards, currentItem)
            rounds.add(round)
        }
        showRoundIntro()
    }

    /**
     * Flies coins from coinImage to scoreTarget over 1000 ms. Each onCoinArrived adds one to the
     * on-screen score, which is separate from UserPrefs.addScore in answer_click, which stores the
     * +2.
     */
    private fun showPointsAnimation() {
        val count = 2
        val impulse = 100f
        val duration = 1000L
        FlyingCoinAnimation(
            findViewById<ImageView>(ViewIds.coinImage),
            findViewById<View>(ViewIds.scoreTarget),
            count,
            impulse        ).setDuration(duration)
            .setListener(object : FlyingCoinAnimation.Listener {
                override  fun onCoinArrived(currentParticles: Int) {
                    score       = score+1
                    scoreView.text = score.toString()
                }

                override  fun onEnd() {

                }

                override  fun onRepeat() {

                }

                override  fun onCancel() {

                }

                override  fun onStart() {

                }
            }).start()
    }

    /**
     * Fills the nine buttons for rounds[roundIndex]. advanceRound calls it only after checking
     * that roundIndex is within rounds.
     */
    private fun showRound() {
        // Clears any delayed callbacks queued on the three delay handlers before a new round is
        // drawn; each handler is skipped while it is null.
        cancelHandlers()
        val round = rounds[roundIndex]
        val card = round.answer
        // The prompt keeps the target's word as stored, while the tags below are lowercased.
        // answer_click passes both to ContentLoader.isCorrectAnswer.
        promptView.text = card!!.word

        val options = round.choices
        // options must hold at least nine entries, one per button, and the target must be set;
        // both come from buildDistinctChoices or buildShuffledChoices with 9.
        ContentLoader.loadImage(this, optionButton1, options!![0].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton2, options[1].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton3, options[2].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton4, options[3].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton5, options[4].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton6, options[5].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton7, options[6].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton8, options[7].imageName, 180, 180)
        ContentLoader.loadImage(this, optionButton9, options[8].imageName, 180, 180)

        // The tag is the only thing answer_click reads from a tapped button, so each tag must
        // match the image loaded into the same button above.
        optionButton1.tag = options[0].word.lowercase(Locale.ROOT)
        optionButton2.tag = options[1].word.lowercase(Locale.ROOT)
        optionButton3.tag = options[2].word.lowercase(Locale.ROOT)
        optionButton4.tag = options[3].word.lowercase(Locale.ROOT)
        optionButton5.tag = options[4].word.lowercase(Locale.ROOT)
        optionButton6.tag = options[5].word.lowercase(Locale.ROOT)
        optionButton7.tag = options[6].word.lowercase(Locale.ROOT)
        optionButton8.tag = options[7].word.lowercase(Locale.ROOT)
        optionButton9.tag = options[8].word.lowercase(Locale.ROOT)

        // Durations rise from 500 ms on the first button to 1500 ms on the ninth, so the grid
        // settles from first to last over about a second.
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(optionButton1)
        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(600).repeat(0).playOn(optionButton2)
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(optionButton3)
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0).playOn(optionButton4)
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).playOn(optionButton5)
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1200).repeat(0).playOn(optionButton6)
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1300).repeat(0).playOn(optionButton7)
        YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1400).repeat(0).playOn(optionButton8)
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1500).repeat(0).playOn(optionButton9)
    }

    /**
     * Resets the screen for a round: options, speak button and prompt are hidden, options are
     * re-enabled at full alpha, and both result panels are hidden. The rocket chain starts 500 ms
     * later and ends in advanceRound.
     */
    private fun showRoundIntro() {
        optionButton1.visibility = View.INVISIBLE
        optionButton2.visibility = View.INVISIBLE
        optionButton3.visibility = View.INVISIBLE
        optionButton4.visibility = View.INVISIBLE
        optionButton5.visibility = View.INVISIBLE
        optionButton6.visibility = View.INVISIBLE
        optionButton7.visibility = View.INVISIBLE
        optionButton8.visibility = View.INVISIBLE
        optionButton9.visibility = View.INVISIBLE
        findViewById<ImageButton>(ViewIds.speakButton).visibility = View.INVISIBLE
        promptView.visibility = View.INVISIBLE
        rocketCatImage.visibility = View.INVISIBLE
        findViewById<View>(ViewIds.questionBar).visibility = View.VISIBLE
        enableOptions()
        resultPanel.visibility = View.INVISIBLE
        courseResultPanel.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ startRocketIntro(this) }, 500)
    }

    /**
     * Sets up the course result button. It starts with the continue label, and showResult later
     * replaces its label and background for pass or fail.
     */
    private fun setupButtons() {
        findViewById<TextView>(ViewIds.courseResultTitle).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.courseResultMessage).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // nextButton is assigned here, so setupButtons must run before showResult or
        // onNextButtonClick can touch it.
        nextButton = findViewById<Button>(ViewIds.courseNextButton)
        nextButton.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.text = ContentLoader.localizedContinue(language)
        nextButton.setOnClickListener(this)
    }

    /**
     * Uses starImage, so it must run after onCreate has looked that view up.
     */
    private fun setupViews() {
        courseResultPanel = findViewById(ViewIds.courseResultLayout)
        findViewById<TextView>(ViewIds.feedbackText).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.pointsText).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(ViewIds.wrongImage).visibility = View.GONE
        loadImage(findViewById<ImageView>(ViewIds.pointsImage), DrawableRes.pointsBadge, 80, 80)
        loadImage(findViewById<ImageView>(ViewIds.wrongImage), DrawableRes.sadFace, 120, 120)
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(RequestOptions().placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder).override(180, 180))
            .into(starImage)
        ContentLoader.playTadaAnimation(findViewById<View>(ViewIds.feedbackCard))
        ContentLoader.playBounceAnimation(findViewById<View>(ViewIds.nextRoundButton))
    }

    /**
     * Plays the star animation only when the star is visible; answer_click makes it visible just
     * before calling this method. bringToFront then moves the feedback card above its siblings so
     * the star does not cover it.
     */
    private fun playStarAnimation() {
        if (starImage.visibility == View.VISIBLE) {
            starImage.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.star))
        }
        findViewById<View>(ViewIds.feedbackCard).bringToFront()
    }

    /**
     * Undoes both disableOptions and dimOptions. It is called at every round start, so a new round
     * never inherits the last round's locked buttons.
     */
    private fun enableOptions() {
        optionButton1.isEnabled = true
        optionButton2.isEnabled = true
        optionButton3.isEnabled = true
        optionButton4.isEnabled = true
        optionButton5.isEnabled = true
        optionButton6.isEnabled = true
        optionButton7.isEnabled = true
        optionButton8.isEnabled = true
        optionButton9.isEnabled = true
        optionButton1.alpha = 1.0f
        optionButton2.alpha = 1.0f
        optionButton3.alpha = 1.0f
        optionButton4.alpha = 1.0f
        optionButton5.alpha = 1.0f
        optionButton6.alpha = 1.0f
        optionButton7.alpha = 1.0f
        optionButton8.alpha = 1.0f
        optionButton9.alpha = 1.0f
    }

    /**
     * Moves on to GameMediumForm at level 2 with this course's id and title.
     * FLAG_ACTIVITY_NO_HISTORY keeps the launched screen out of the back stack once the user
     * leaves it.
     */
    private fun openCourseGame() {
        val intent = Intent(this, GameMediumForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Adds a banner AdView to adContainer. Its visibility follows the load result through the
     * listener.
     */
    private fun loadBannerAd() {
        try {
            val container = findViewById<LinearLayout>(ViewIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    getAdView(this@PicturePickForm)!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    getAdView(this@PicturePickForm)!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val request = AdRequest.Builder().build()
            // The size is set before loadAd, as the ads SDK requires a size before a request.
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    /**
     * Shows the end-of-course panel and hides the option rows, prompt and speak button. Pass and
     * fail differ in image, button style and label, texts and sound. Both end by bouncing in the
     * result image.
     */
    private fun showResult(passed: Boolean) {
        courseResultPanel.visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.optionRow1).visibility = View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.optionRow2).visibility = View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.optionRow3).visibility = View.INVISIBLE
        promptView.visibility = View.INVISIBLE
        findViewById<ImageButton>(ViewIds.speakButton).visibility = View.INVISIBLE
        if (passed) {
            ContentLoader.loadImage(this, findViewById<ImageView>(ViewIds.courseResultImage), DrawableRes.trophy, 200, 200)
            // On a pass the button stays hidden for 3000 ms, then bounces in and becomes visible
            // as that animation starts.
            nextButton.visibility = View.INVISIBLE
            nextButton.setBackgroundResource(DrawableRes.passButton)
            nextButton.text = ContentLoader.localizedContinue(language)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    val displayOptions = YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart { showDoneVisible(this@PicturePickForm, it) }
                    displayOptions.playOn(nextButton)
                }

                private fun showDoneVisible(form: PicturePickForm, animator: Animator) {
                    form.nextButton.visibility = View.VISIBLE
                }
            }, 3000)
            findViewById<TextView>(ViewIds.courseResultTitle).text = ContentLoader.localizedPass(language)
            findViewById<TextView>(ViewIds.courseResultMessage).text = ""
            findViewById<TextView>(ViewIds.courseResultTitle).setTextColor(Color.WHITE)
            mediaPlayer = MediaPlayer.create(this, DrawableIds.passSound)
            ContentLoader.setPlayerCallbacks(mediaPlayer!!)
            // Progress is written only when this course's id is higher than the stored vocab
            // course value.
            if (courseId > UserPrefs.getVocabCourse(this)) {
                UserPrefs.setVocabCourseScene(this, 1)
            }
            findViewById<KonfettiView>(ViewIds.konfettiView).start(ContentLoader.defaultChartConfig())
        } else {
            ContentLoader.loadImage(this, findViewById<ImageView>(ViewIds.courseResultImage), DrawableRes.sadFace, 200, 200)
            nextButton.setBackgroundResource(DrawableRes.failButton)
            nextButton.text = ContentLoader.getRetryLabel(language)
            findViewById<TextView>(ViewIds.courseResultTitle).text = "FAIL"
            findViewById<TextView>(ViewIds.courseResultMessage).text = "You must complete at least 3 words. Come on!"
            findViewById<TextView>(ViewIds.courseResultTitle).setTextColor(Color.rgb(215, 20, 27))
            mediaPlayer = MediaPlayer.create(this, DrawableIds.failSound)
            ContentLoader.setPlayerCallbacks(mediaPlayer!!)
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
     * Disables the next-round button straight away so repeated taps cannot queue several
     * transitions; only a later correct answer in answer_click enables it again. The feedback text
     * slides out over 300 ms, and then hideFeedbackOverlay starts the card's exit and, through it,
     * the next intro.
     */
    private fun onNextRoundClick() {
        findViewById<Button>(ViewIds.nextRoundButton).isEnabled = false
        try {
            YoYo.with(ContentLoader.getSlideOutLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(feedbackView)
            Handler().postDelayed({ hideFeedbackOverlay(this) }, 300L)
        } catch (ignored: Exception) {
        }
    }

    /**
     * After a pass this opens the next game; after a fail, or a pass flag that was never set, it
     * replays this course through resetGame.
     */
    private fun onNextButtonClick() {
        if (coursePassed) {
            openCourseGame()
        } else {
            resetGame()
        }
    }

    /**
     * Called at the end of every intro. With 5 rounds, roundIndex goes from -1 to 0 on the first
     * call and so on up to 4; on the call after round 4, 4 < 4 is false and the game ends. With no
     * rounds at all, -1 < -1 is false, so the game ends at once.
     */
    private fun advanceRound() {
        findViewById<View>(ViewIds.questionBar).visibility = View.VISIBLE
        enableOptions()
        resultPanel.visibility = View.INVISIBLE
        courseResultPanel.visibility = View.INVISIBLE
        if (roundIndex < rounds.size - 1) {
            busy = false
            roundIndex++
            showRound()
        } else if (!fromCourse) {
            cancelHandlers()
            showPlayAgainDialog()
        } else {
            coursePassed = true
            var count = 0
            for (r in rounds) {
                if (r.isReady) count++
            }
            if (count < 3) coursePassed = false
            showResult(coursePassed)
        }
    }

    /**
     * Fades every option to 0.4 alpha after a correct answer; answer_click then sets the tapped
     * button back to 1.0 so the right picture stands out.
     */
    private fun dimOptions() {
        optionButton1.alpha = 0.4f
        optionButton2.alpha = 0.4f
        optionButton3.alpha = 0.4f
        optionButton4.alpha = 0.4f
        optionButton5.alpha = 0.4f
        optionButton6.alpha = 0.4f
        optionButton7.alpha = 0.4f
        optionButton8.alpha = 0.4f
        optionButton9.alpha = 0.4f
    }

    /**
     * Locks all nine options once a round is answered correctly, so more taps cannot score twice;
     * enableOptions unlocks them at the next intro.
     */
    private fun disableOptions() {
        optionButton1.isEnabled = false
        optionButton2.isEnabled = false
        optionButton3.isEnabled = false
        optionButton4.isEnabled = false
        optionButton5.isEnabled = false
        optionButton6.isEnabled = false
        optionButton7.isEnabled = false
        optionButton8.isEnabled = false
        optionButton9.isEnabled = false
    }

    private fun cancelHandlers() {
        try {
            delayHandler1?.removeCallbacksAndMessages(null)
            delayHandler2?.removeCallbacksAndMessages(null)
            delayHandler3?.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Asked only at the end of topic play. The builder is skipped while the activity is finishing,
     * and any exception while building or showing is swallowed, so in that case no dialog appears.
     */
    private fun showPlayAgainDialog() {
        try {
            val listener = DialogInterface.OnClickListener { dialog, which -> handlePlayAgainChoice(this, dialog, which) }
            val builder = AlertDialog.Builder(this)
            if (!isFinishing) {
                builder.setMessage("Do you want to play again?")
                    .setPositiveButton("YES", listener)
                    .setNegativeButton("NO", listener)
                    .show()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun resetRoundState() {
    }

    /**
     * The setup order matters: views are looked up before setupViews and setupButtons use them,
     * the cards are loaded and shuffled before rounds are built, and the intro starts only after
     * rounds exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(LayoutIds.pickPicture)
        topic = ""
        // Without the course key, fromCourse stays false and the "Topic" extra is required
        // instead; a missing extras bundle or missing required extra throws at the !! calls.
        if (this.intent.extras!!.containsKey("called_from_course")) {
            fromCourse = this.intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = this.intent.extras!!.getInt("course_id")
            courseTitle = this.intent.extras!!.getString("course_title")!!
        } else {
            topic = this.intent.extras!!.getString("Topic")!!
        }
        ContentLoader.initDatabase(this)
        language = UserPrefs.getLanguage(this)
        roundIndex = -1
        correctCount = 0
        busy = false
        canHint = false
        // Topics containing "-" get no hint tracking, and course play never does.
        if (!fromCourse && !topic.contains("-", true)) {
            topicWordCount = ContentLoader.countTopicLines(this, topic)
            canHint = true
            val db = ContentLoader.getDatabase()
            if (db != null && topicWordCount == db.countWords("13", topic.lowercase())) canHint = false
        }
        ContentLoader.applyRoundedColorBackground(findViewById<View>(ViewIds.headerLayout), 30.0f, 0.0f, 0.0f, 30.0f, "#0D7DD1")
        promptView = findViewById(ViewIds.promptText)
        scoreView = findViewById(ViewIds.scoreText)
        feedbackView = findViewById(ViewIds.feedbackText)
        val topicLabel = findViewById<TextView>(ViewIds.topicText)
        topicLabel.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        if (!fromCourse) {
            // A topic without "-" must be the name of a Topic enum constant, or valueOf throws
            // IllegalArgumentException; topics with "-" get the fixed label instead.
            topicLabel.text = if (!topic.contains("-", true)) ContentLoader.getTopicNameForLanguage(Topic.valueOf(topic), language)
            else "Pick a picture"
        } else {
            topicLabel.text = this.intent.extras!!.getString("course_title")
        }
        // The score shown starts from the stored total, and correct answers then add to it on
        // screen as the coins arrive.
        score = UserPrefs.getScore(this)
        scoreView.text = score.toString()
        findViewById<ImageButton>(ViewIds.speakButton).setOnClickListener(this)
        resultPanel = findViewById(ViewIds.resultPanel)
        resultPanel.visibility = View.INVISIBLE
        starImage = findViewById(ViewIds.starImage)
        hintView = findViewById(ViewIds.hintText)
        hintView?.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        hintView?.isSelected = true
        scoreView.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        optionButton1 = findViewById(ViewIds.option1)
        optionButton2 = findViewById(ViewIds.option2)
        optionButton3 = findViewById(ViewIds.option3)
        optionButton4 = findViewById(ViewIds.option4)
        optionButton5 = findViewById(ViewIds.option5)
        optionButton6 = findViewById(ViewIds.option6)
        optionButton7 = findViewById(ViewIds.option7)
        optionButton8 = findViewById(ViewIds.option8)
        optionButton9 = findViewById(ViewIds.option9)
        ContentLoader.applyStrokedBackground(optionButton1, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton2, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton3, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton4, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton5, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton6, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton7, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton8, 50.0f, "#FFFFFF")
        ContentLoader.applyStrokedBackground(optionButton9, 50.0f, "#FFFFFF")
        optionButton1.setOnClickListener(this)
        optionButton2.setOnClickListener(this)
        optionButton3.setOnClickListener(this)
        optionButton4.setOnClickListener(this)
        optionButton5.setOnClickListener(this)
        optionButton6.setOnClickListener(this)
        optionButton7.setOnClickListener(this)
        optionButton8.setOnClickListener(this)
        optionButton9.setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener(this)
        findViewById<Button>(ViewIds.nextRoundButton).setOnClickListener(this)
        findViewById<Button>(ViewIds.nextRoundButton).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(ViewIds.nextRoundButton).text = ContentLoader.localizedContinue(language)
        cryingDogImage = findViewById(ViewIds.cryingDogImage)
        cryingDogImage.visibility = View.INVISIBLE
        rocketCatImage = findViewById(ViewIds.rocketCatImage)
        setupViews()
        setupButtons()
        if (!fromCourse) {
            // Both lists are loaded by separate calls, so the options pool can be padded and
            // shuffled apart from the target order.
            sourceCards = ContentLoader.wordsForTopic(this, topic)
            topicCards = ContentLoader.wordsForTopic(this, topic)
        } else {
            sourceCards = ContentLoader.loadVocabCourse(this, courseId)
            topicCards = ContentLoader.loadVocabCourse(this, courseId)
            padded = false
            // Pad the option pool up to nine cards by cycling through the course words.
            if (topicCards.size < 9) {
                var extra = 9 - topicCards.size
                // padded switches round building to buildShuffledChoices, since topicCards now holds
                // entries that repeat course words.
                padded = true
                var idx = 0
                while (extra > 0) {
                    // For a course of 4 words, extra is 5: sourceCards[0] to [3] are appended, idx
                    // wraps to 0, and sourceCards[0] is appended again, giving 9 cards.
                    topicCards.add(sourceCards[idx])
                    idx++
                    if (idx >= sourceCards.size) idx = 0
                    extra--
                }
            }
        }
        // Shuffled after padding, so the padded entries follow the course's loaded order while the
        // targets come in random order.
        Collections.shuffle(sourceCards)
        if (!fromCourse) {
            try {
                // The "13" here must match the value passed to countWords and addWordIfAbsent. If
                // the lookup or reordering throws, sourceCards keeps its shuffled order.
                val learnedWords = ContentLoader.getDatabase()!!.getWordsForTopic(topic.trim().lowercase(Locale.ROOT), "13")
                // In topic mode the merged list replaces sourceCards and sets the order of rounds
                // built below.
                sourceCards = ContentLoader.mergeWordLists(learnedWords, sourceCards)
            } catch (ignored: Exception) {
            }
        }
        rounds = ArrayList()
        val total = sourceCards.size
        for (i in 0 until total) {
            Collections.shuffle(topicCards)
            currentItem = sourceCards[i]
            val round = ChoicePool()
            // Same rule as in resetGame: a padded course pool goes through buildShuffledChoices,
            // and everything else goes through buildDistinctChoices.
            if (fromCourse && padded) round.buildShuffledChoices(9, topicCards, currentItem)
            else round.buildDistinctChoices(9, topicCards, currentItem)
            rounds.add(round)
        }
        // Called once all rounds are built; showRoundIntro then starts the first intro, and its
        // advanceRound moves roundIndex from -1 to 0.
        resetRoundState()
        showRoundIntro()
        // The banner is loaded only when the hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back presses go straight to exitScreen, which finishes the activity.
     */
    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * All nine option ids go to answer_click, and the rest go to their own handlers.
     */
    override fun onClick(v: View) {
        val id = v.id
        when {
            id == ViewIds.option1 || id == ViewIds.option2 || id == ViewIds.option3 -> {
                answer_click(v)
                return
            }
            id == ViewIds.option4 || id == ViewIds.option5 || id == ViewIds.option6 -> {
                answer_click(v)
                return
            }
            id == ViewIds.option7 || id == ViewIds.option8 || id == ViewIds.option9 -> {
                answer_click(v)
                return
            }
            id == ViewIds.nextRoundButton -> {
                onNextRoundClick()
                return
            }
            id == ViewIds.backButton || id == ViewIds.backLayout -> {
                exitScreen()
                return
            }
            id == ViewIds.courseNextButton -> {
                onNextButtonClick()
                return
            }
            id == ViewIds.speakButton -> {
                // A fresh player is made on each tap and replaces the field's reference. The word
                // comes from sourceCards[roundIndex], which is the target of the current round.
                mediaPlayer = MediaPlayer()
                ContentLoader.playOrSpeak(this, sourceCards[roundIndex], null, mediaPlayer!!)
                return
            }
            else -> return
        }
    }

    /**
     * Checks a tapped option. A correct tap scores, records progress, shows feedback and locks the
     * round. A wrong tap only plays a sound, pulses the button and may show the crying dog, so the
     * player can try again.
     */
    fun answer_click(v: View) {
        val clickedValue = v.tag.toString()
        if (ContentLoader.isCorrectAnswer(clickedValue, promptView.text.toString())) {
            findViewById<View>(ViewIds.questionBar).visibility = View.INVISIBLE
            if (hintView != null) hintView?.visibility = View.INVISIBLE
            showPointsAnimation()
            mediaPlayer = MediaPlayer.create(this, DrawableIds.correctSound)
            ContentLoader.setPlayerCallbacks(mediaPlayer!!)
            feedbackView.setTextColor(Color.rgb(38, 243, 23))
            feedbackView.text = "CORRECT"
            findViewById<TextView>(ViewIds.pointsText).text = "+2"
            // The stored score and ContentLoader's points both rise by 2, and saveProgress
            // persists them; the on-screen score is updated separately by the coin animation.
            UserPrefs.addScore(this, 2)
            ContentLoader.setPoints(ContentLoader.getPoints() + 2)
            ContentLoader.saveProgress(this)
            findViewById<View>(ViewIds.pointsText).visibility = View.VISIBLE
            findViewById<View>(ViewIds.pointsImage).visibility = View.VISIBLE
            findViewById<View>(ViewIds.wrongImage).visibility = View.GONE
            starImage.visibility = View.VISIBLE
            findViewById<Button>(ViewIds.nextRoundButton).isEnabled = true
            dimOptions()
            v.alpha = 1.0f
            correctCount++
            if (!fromCourse) {
                val db = ContentLoader.getDatabase()
                // Records the round's target as learned for this topic in topic mode, using the
                // same "13" value that the hint check counts with.
                db?.addWordIfAbsent(rounds[roundIndex].answer!!, topic.lowercase(), "13")
                if (!topic.contains("-", true) && canHint) {
                    val db2 = ContentLoader.getDatabase()
                    // The hint appears once, when the learned count for the topic reaches topicWordCount;
                    // canHint then stays false.
                    if (db2 != null && topicWordCount == db2.countWords("13", topic.lowercase())) {
                        canHint = false
                        onHintUnlocked()
                        hintView?.visibility = View.VISIBLE
                    }
                }
                // Fires only when correctCount is exactly 7, so a replay after resetGame can reach
                // it again.
                if (correctCount == 7) ReviewPrompt.maybeShow(this)
            } else {
                // In course mode the round is flagged instead, and advanceRound counts these flags
                // for the pass rule.
                rounds[roundIndex].isReady = true
            }
            try {
                // The card is hidden first and shown again by OverlayListener when its bounce
                // starts 500 ms later, after the feedback text has begun bouncing in.
                findViewById<View>(ViewIds.feedbackCard).visibility = View.INVISIBLE
                YoYo.with(ContentLoader.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(feedbackView)
                Handler().postDelayed({ showFeedbackOverlay(this) }, 500L)
            } catch (ignored: Exception) {
            }
            playStarAnimation()
            val startResultAnimation = YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The result panel is made visible from a posted runnable as its fade-in
                        // starts.
                        Handler().post(ResultPanelRunnable(this@PicturePickForm))
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            startResultAnimation.playOn(resultPanel)
            resetRoundState()
            disableOptions()
        } else {
            if (hintView != null) hintView?.visibility = View.INVISIBLE
            mediaPlayer = MediaPlayer.create(this, DrawableIds.wrongSound)
            ContentLoader.setPlayerCallbacks(mediaPlayer!!)
            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(3)
                .playOn(v)
            // The check stops further wrong taps from queuing more dog animations while the dog is
            // on screen.
            if (cryingDogImage.visibility == View.INVISIBLE) {
                Handler(Looper.getMainLooper()).postDelayed({ showCryingDog(this) }, 0L)
                Handler(Looper.getMainLooper()).postDelayed({ hideCryingDog(this) }, 2000L)
            }
        }
    }

    /**
     * Reveals the result panel for the correct-answer fade-in.
     */
    private class ResultPanelRunnable(private val form: PicturePickForm) : Runnable {
        override fun run() {
            getResultPanel(form).visibility = View.VISIBLE
        }
    }

    /**
     * Used by RocketListener to make the feedback card visible as its slide-out begins.
     */
    private class RocketStartRunnable(private val form: PicturePickForm) : Runnable {
        public override fun run() {
            form.findViewById<View>(ViewIds.feedbackCard).visibility = View.VISIBLE
        }
    }

    /**
     * Used by RocketListener to start the next round's intro after the feedback card has slid out.
     */
    private class RocketEndRunnable(private val form: PicturePickForm) : Runnable {
        public override fun run() {
            playNextRoundAnimation(form)
        }
    }

    /**
     * Listens to hideFeedbackOverlay's slide: the card is made visible at the start and the intro
     * for the next round is queued at the end. Both steps are posted rather than run inside the
     * callback.
     */
    private class RocketListener(private val form: PicturePickForm) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            Handler().post(RocketEndRunnable(form))
        }

        override fun onAnimationStart(animation: Animator) {
            Handler().post(RocketStartRunnable(form))
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
    }

    /**
     * Shows the feedback card as its bounce-in starts.
     */
    private class OverlayRunnable(private val form: PicturePickForm) : Runnable {
        public override fun run() {
            form.findViewById<View>(ViewIds.feedbackCard).visibility = View.VISIBLE
        }
    }

    /**
     * Listens to showFeedbackOverlay's bounce; only the start event does anything, and it posts
     * OverlayRunnable.
     */
    private class OverlayListener(private val form: PicturePickForm) : Animator.AnimatorListener {
        public override fun onAnimationStart(animation: Animator) {
            Handler().post(OverlayRunnable(form))
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        public override fun onAnimationEnd(animation: Animator) {
        }

        public override fun onAnimationRepeat(animator: Animator) {
        }
    }
}
