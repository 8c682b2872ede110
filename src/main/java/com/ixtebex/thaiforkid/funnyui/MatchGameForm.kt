/*
 * A six-tile memory game for one topic: three words from the topic are each placed on two tiles,
 * and the player turns up two tiles per turn. resetBoard builds the board and stores each tile's
 * WordItem in the tile's tag, which coverAllTiles and imgPic_Click read back. On a WordItem,
 * selected marks a card already matched and recorded marks a card picked in the current turn. When
 * the third pair is matched, showCompletion runs three seconds later to award 3 points, animate
 * the score and show the result panel. onCreate finds the views and then calls resetBoard, so
 * every tile has a tag before any click handler casts it.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.topics.ContentLoader
import app.topics.WordItem
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R
import app.topics.Topic
import java.util.Collections
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * Receives clicks only from the back icon, the home layout and the replay button through onClick;
 * the six tiles and the restart button get their own lambdas in onCreate.
 */
class MatchGameForm : EdgeToEdgeActivity(), View.OnClickListener {

    private var adView: AdView? = null
    private lateinit var topicStr: String
    private lateinit var tile1: ImageButton
    private lateinit var tile2: ImageButton
    private lateinit var tile3: ImageButton
    private lateinit var tile4: ImageButton
    private lateinit var tile5: ImageButton
    private lateinit var tile6: ImageButton

    /**
     * First and second pick of the current turn; both are cleared after every second pick,
     * whatever its outcome.
     */
    private var firstCard: WordItem? = null
    private var secondCard: WordItem? = null
    /**
     * Tiles picked this turn, 0 or 1 between taps, because both outcomes of a second pick set it
     * back to 0.
     */
    private var pickCount = 0
    /**
     * Pairs found so far; reaching 3 freezes the board and schedules showCompletion.
     */
    private var matchedPairs = 0
    private var attempts = 0
    private var cards: ArrayList<WordItem>? = null

    private var scoreText: TextView? = null
    /**
     * Starts from UserPrefs.getScore in onCreate and only rises here by one per coin in
     * animateScoreUp; the stored value is updated separately by UserPrefs.addScore.
     */
    private var score: Int = 0

    private lateinit var statusText: TextView
    private lateinit var restartButton: ImageButton
    private lateinit var resultLayout: RelativeLayout

    private lateinit var mascotView: ImageView

    /**
     * Replaced on every tile tap and at completion; onDestroy releases whichever instance was
     * assigned last.
     */
    private lateinit var player: MediaPlayer

    /**
     * The tile of the first pick, kept so that a match can reveal both tiles, since the click
     * handler only receives the second one as v.
     */
    private lateinit var firstButton: ImageButton

    /**
     * Resets the counters and hides the result panel, then deals a new board. The topic must
     * supply at least six words, because indexes 0 to 5 are written and read.
     */
    private fun resetBoard(context: Context) {
        findViewById<View>(R.id.pbar).visibility = View.VISIBLE
        resultLayout.visibility = View.INVISIBLE
        pickCount = 0
        matchedPairs = 0
        attempts = 0

        restartButton.visibility = View.INVISIBLE

        val cardsList = ContentLoader.wordsForTopic(context, topicStr)
        cards = cardsList

        // Shuffling before pairing varies which three words end up on the board.
        Collections.shuffle(cardsList!!)

        // Replace entries 3..5 with copies of the first three to form pairs
        cardsList[3] = cardsList[0].copy()
        // For example, a shuffled list [A,B,C,D,E,F,G] becomes [A,B,C,A',B',C',G], so the first
        // six entries hold exactly three pairs.
        cardsList[4] = cardsList[1].copy()
        cardsList[5] = cardsList[2].copy()

        // Keep first 6 and shuffle into board
        val pick = cardsList.dropLast(cardsList.size - 6) as? ArrayList<WordItem>
        cards = pick
        // A second shuffle spreads each pair across random tiles, because before it the copies
        // always sit three places after their originals.
        Collections.shuffle(pick!!)

        statusText.text = "Tap to hear"

        // Assign one card per tile and cover
        tile1.tag = pick[0]
        tile2.tag = pick[1]
        tile3.tag = pick[2]
        tile4.tag = pick[3]
        tile5.tag = pick[4]
        tile6.tag = pick[5]

        // This call casts each tile's tag, so the tags must be assigned before it.
        coverAllTiles()
    }

    /**
     * Draws the cover image on each tile whose card is not yet matched, so found pairs stay
     * visible. It then clears recorded on all six cards so that any unmatched tile can be picked
     * in the next turn.
     */
    private fun coverAllTiles() {
        if (!(tile1.tag as WordItem).selected) ContentLoader.loadImage(this, tile1, R.drawable.tile_cover, 150, 150)
        if (!(tile2.tag as WordItem).selected) ContentLoader.loadImage(this, tile2, R.drawable.tile_cover, 150, 150)
        if (!(tile3.tag as WordItem).selected) ContentLoader.loadImage(this, tile3, R.drawable.tile_cover, 150, 150)
        if (!(tile4.tag as WordItem).selected) ContentLoader.loadImage(this, tile4, R.drawable.tile_cover, 150, 150)
        if (!(tile5.tag as WordItem).selected) ContentLoader.loadImage(this, tile5, R.drawable.tile_cover, 150, 150)
        if (!(tile6.tag as WordItem).selected) ContentLoader.loadImage(this, tile6, R.drawable.tile_cover, 150, 150)

        (tile1.tag as WordItem).recorded = false
        (tile2.tag as WordItem).recorded = false
        (tile3.tag as WordItem).recorded = false
        (tile4.tag as WordItem).recorded = false
        (tile5.tag as WordItem).recorded = false
        (tile6.tag as WordItem).recorded = false
    }

    /**
     * Sends three coins from the heart image to the score area; each arrival adds 1 to the
     * displayed score, matching the +3 that showCompletion awards.
     */
    private fun animateScoreUp() {
        val src = findViewById<ImageView>(R.id.imgHeart)
        val dest = findViewById<View>(R.id.layScore)
        FlyingCoinAnimation(src, dest, 3, 100f)
            .setDuration(1000L)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {}
                override fun onEnd() {}
                override fun onCancel() {}
                override fun onRepeat() {}
                override fun onCoinArrived(index: Int) {
                    score += 1
                    scoreText?.text = score.toString()
                }
            })
            .start()
    }

    private fun exitGame() {
        finish()
    }

    /**
     * When width and height are both 0, the image loads at its natural size; otherwise it is
     * resized to width×height. Errors, including a null view failing the !! check, are swallowed,
     * so the view just keeps its current image.
     */
    private fun loadImageInto(view: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            val req = if (width == 0 && height == 0) {
                Glide.with(this).load(resId).apply(RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image))
            } else {
                Glide.with(this).load(resId).apply(RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image).override(width, height))
            }
            req.into(view!!)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Sets the result fonts, hides the top banner view before loading its image, and loads the
     * mascot from app assets at 150×150.
     */
    private fun setupDecor() {
        findViewById<TextView>(R.id.txtCongratulations).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.txtNoObj).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<View>(R.id.shockWaveTop).visibility = View.GONE

        loadImageInto(findViewById<ImageView>(R.id.imgBackIcon), R.drawable.btn_back_icon, 80, 80)
        loadImageInto(findViewById<ImageView>(R.id.shockWaveTop), R.drawable.banner_top, 120, 120)
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.default_image).override(150, 150)).into(mascotView)
    }

    /**
     * Plays the move animation only while the mascot is visible; bringing txtMessage to the front
     * keeps it drawn above sibling views.
     */
    private fun playMascotAnimation() {
        if (mascotView.visibility == View.VISIBLE) {
            val anMove = AnimationUtils.loadAnimation(this, R.anim.move)
            mascotView.startAnimation(anMove)
        }
        findViewById<View>(R.id.txtMessage).bringToFront()
    }

    /**
     * When the message's bounce-in begins, posts a task that makes txtMessage visible.
     * showCompletion hides it first so it only appears once its animation starts.
     */
    class RevealListener(private val form: MatchGameForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            Handler().post(RevealRunnable(form))
        }
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

        class RevealRunnable(private val form: MatchGameForm) : Runnable {
            override fun run() {
                form.findViewById<View>(R.id.txtMessage).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Persists the reward through UserPrefs.addScore and the ContentLoader points before
     * animateScoreUp raises the on-screen score, so the stored and shown totals both gain 3.
     */
    private fun showCompletion() {
        findViewById<View>(R.id.pbar).visibility = View.INVISIBLE

        player = MediaPlayer.create(this, R.raw.success)
        ContentLoader.setPlayerCallbacks(player)

        // The "+3" text matches the three points added below.
        findViewById<TextView>(R.id.txtNoObj).text = "+3"
        UserPrefs.addScore(this, 3)
        ContentLoader.setPoints(ContentLoader.getPoints() + 3)
        ContentLoader.saveProgress(this)
        onBoardReady()
        animateScoreUp()

        statusText.text = "COMPLETED"

        tile1.visibility = View.VISIBLE
        tile2.visibility = View.VISIBLE
        tile3.visibility = View.VISIBLE
        tile4.visibility = View.VISIBLE
        tile5.visibility = View.VISIBLE
        tile6.visibility = View.VISIBLE

        // The congratulations text bounces in over 700 ms; the message follows after 500 ms. Any
        // animation failure is swallowed so that the result panel is still shown.
        try {
            findViewById<View>(R.id.txtMessage).visibility = View.INVISIBLE
            YoYo.with(ContentLoader.getBounceInLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(700).repeat(0)
                .playOn(findViewById<View>(R.id.txtCongratulations))

            Handler().postDelayed({
                YoYo.with(ContentLoader.getBounceInRight())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(500).repeat(0)
                    .withListener(RevealListener(this))
                    .playOn(findViewById<View>(R.id.txtMessage))
            }, 500)
        } catch (_: Exception) {}

        playMascotAnimation()
        resultLayout.visibility = View.VISIBLE
        restartButton.visibility = View.VISIBLE
    }

    private fun onBoardReady() {}

    /**
     * The launching intent must carry a "Topic" string, or the !! checks throw. The value "-"
     * shows a generic title; any other value must be the name of a Topic constant for valueOf to
     * succeed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_game_form)

        topicStr = intent.extras!!.getString("Topic")!!

        scoreText = findViewById<TextView>(R.id.txtScore)
        scoreText!!.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)

        statusText = findViewById<TextView>(R.id.txtTryAgainAr)
        statusText.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        restartButton = findViewById<ImageButton>(R.id.imgDeleteAll)

        tile1 = findViewById<ImageButton>(R.id.imgPic1)
        tile2 = findViewById<ImageButton>(R.id.imgPic2)
        tile3 = findViewById<ImageButton>(R.id.imgPic3)
        tile4 = findViewById<ImageButton>(R.id.imgPic4)
        tile5 = findViewById<ImageButton>(R.id.imgPic5)
        tile6 = findViewById<ImageButton>(R.id.imgPic6)

        score = UserPrefs.getScore(this)
        scoreText?.text = score.toString()

        resultLayout = findViewById<RelativeLayout>(R.id.layOut2)
        resultLayout.visibility = View.INVISIBLE

        mascotView = findViewById<ImageView>(R.id.imgMascot)

        setupDecor()

        findViewById<View>(R.id.imgBtnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layGoHome).setOnClickListener(this)
        findViewById<View>(R.id.btnReplay).setOnClickListener(this)

        val title = findViewById<TextView>(R.id.txtPlayGroundHint)
        title.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        title.text = if (!topicStr.equals("-", ignoreCase = true)) {
            Topic.valueOf(topicStr).title
        } else {
            "Matching game"
        }

        // Restarting deals a new board just as btnReplay does through onClick.
        restartButton.setOnClickListener { resetBoard(this) }

        tile1.setOnClickListener { v -> imgPic_Click(v) }
        tile2.setOnClickListener { v -> imgPic_Click(v) }
        tile3.setOnClickListener { v -> imgPic_Click(v) }
        tile4.setOnClickListener { v -> imgPic_Click(v) }
        tile5.setOnClickListener { v -> imgPic_Click(v) }
        tile6.setOnClickListener { v -> imgPic_Click(v) }

        // Runs after all six tiles are found, since resetBoard writes their tags and loads their
        // covers.
        resetBoard(this)
        onBoardReady()

        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.shockWaveTop3), R.drawable.banner_shockwave, 160, 160)
        ContentLoader.loadImage(this, findViewById<ImageView>(R.id.img_imi), R.drawable.imi, 160, 160)

        // repeat(-1) makes both decorations loop for the life of the screen: a 3-second shake
        // after a 3-second delay, and a slow 15-second wobble.
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000).duration(3000).repeat(-1)
            .playOn(findViewById<View>(R.id.shockWaveTop3))

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(15000).repeat(-1)
            .playOn(findViewById<View>(R.id.img_imi))

        // The banner is requested only when getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * Each tap shakes the tile and passes its card to ContentLoader.playOrSpeak, even for matched
     * or already-picked tiles, because the guards below come afterwards.
     */
    fun imgPic_Click(v: View) {
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(800).repeat(0)
            .playOn(v)

        val item = v.tag as WordItem
        player = MediaPlayer()

        ContentLoader.playOrSpeak(this, item, null, player)

        // Ignoring recorded cards stops the same tile from being picked twice and matched with
        // itself; matched cards cannot be picked again.
        if (item.selected || item.recorded) return
        // After the third pair, taps still shake and play, but no longer change the board until it
        // is reset.
        if (matchedPairs >= 3) return

        statusText.text = ""

        when (pickCount) {
            0 -> {
                pickCount = 1
                firstCard = item
                firstButton = v as ImageButton
                ContentLoader.loadImage(this, firstButton, R.drawable.tile_selected, 150, 150)
                item.recorded = true
            }
            1 -> {
                pickCount = 2
                secondCard = item
                item.recorded = true
                attempts++
                ContentLoader.loadImage(this, v as ImageButton, R.drawable.tile_selected, 150, 150)

                // Cards match by word text, ignoring case, not by object identity, so "Cat" and
                // "cat" count as one pair.
                if (!firstCard!!.getWord().lowercase().equals(secondCard!!.getWord().lowercase(), ignoreCase = true)) {
                    // On a mismatch, both picked tiles are covered again at once and their
                    // recorded flags are cleared for the next turn.
                    coverAllTiles()
                    pickCount = 0
                    firstCard = null
                    secondCard = null
                    statusText.text = "WRONG!"
                } else {
                    // coverAllTiles runs before the pair is marked selected, so it covers these
                    // two tiles as well; the loads below then draw their real pictures at 200×200
                    // over the cover.
                    matchedPairs++
                    coverAllTiles()
                    pickCount = 0
                    firstCard = null
                    secondCard = null

                    statusText.text = "COMPLETED"
                    (v.tag as WordItem).selected = true
                    (firstButton.tag as WordItem).selected = true

                    ContentLoader.loadImage(this, v as ImageView, (v.tag as WordItem).getImageName(), 200, 200)
                    ContentLoader.loadImage(this, firstButton, (firstButton.tag as WordItem).getImageName(), 200, 200)
                    ContentLoader.launchKonfettiFromView(findViewById<KonfettiView>(R.id.viewKonfetti), v)
                    ContentLoader.launchKonfettiFromView(findViewById<KonfettiView>(R.id.viewKonfetti), firstButton)

                    // The 3-second delay leaves the confetti and the revealed pictures on screen
                    // before the result panel; exceptions in showCompletion are swallowed.
                    if (matchedPairs >= 3) {
                        Handler().postDelayed({ try { showCompletion() } catch (_: Exception) {} }, 3000)
                    }
                }
            }
            else -> {
                // Any other count clears the turn and re-covers the board.
                pickCount = 0
                firstCard = null
                secondCard = null
                coverAllTiles()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The isInitialized check covers a screen closed before any tile was tapped or the game
     * completed, when player was never assigned.
     */
    override fun onDestroy() {
        adView?.destroy()
        if (::player.isInitialized) player.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Back leaves the game the same way as the on-screen back and home controls.
     */
    override fun onBackPressed() {
        exitGame()
    }

    /**
     * The listener hides the banner when loading fails and shows it once an ad arrives.
     * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch if the ads
     * classes are missing at runtime.
     */
    private fun loadBannerAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(R.id.banner_container)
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
            bannerContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size must be set before loadAd, as AdView requires.
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Clicks from views not listed here are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBtnBack, R.id.layGoHome -> exitGame()
            R.id.btnReplay -> resetBoard(this)
        }
    }
}
