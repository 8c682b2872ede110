/*
 * Runs a screen where a tap on one of three gift boxes spends one stored gift and reveals a random
 * sticker, then opens the other two boxes to show dimmed stickers that were not won. onCreate
 * reads the language, font and gift count, then setupAwards collects the box and sticker views and
 * drops the closed boxes in. onClick chooses at random between a drawable sticker (revealSticker)
 * and a picture or sprite sticker loaded from assets (revealStickerOfType). Both record the won
 * sticker in the database, update the gift count and chain pulse, zoom and tada animations through
 * listener callbacks. The animating flag is set when a reveal starts and cleared only by
 * setupAwards or resetAwards, so one box opens per round, and the Continue button that calls
 * resetAwards appears only while a gift remains.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.layout as LayoutIds
import com.ixtebex.thaiforkid.R.raw as SoundIds
import app.topics.TypefaceCache
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.UserPrefs.getGifts
import app.topics.UserPrefs.getLanguage
import app.topics.ContentLoader.getPictureName
import app.topics.UserPrefs.getScore
import app.topics.ContentLoader.getSpriteName
import app.topics.ContentLoader.getDatabase
import app.topics.ContentLoader.initDatabase
import app.topics.ContentLoader.launchKonfettiFromView
import app.topics.ContentLoader.loadImage
import app.topics.ContentLoader.localizedContinue
import app.topics.ContentLoader.localizedOpenGift
import app.topics.ContentLoader.padNumber3Digits
import app.topics.ContentLoader.randomInt
import app.topics.ContentLoader.getStickerResource as resourceIdByName
import app.topics.UserPrefs.setGifts
import app.topics.ContentLoader.setPlayerCallbacks

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * The activity is its own click listener: the back controls, the three boxes and Continue all
 * route to onClick.
 */
class GetStickersForm : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * True from the first accepted box tap until resetAwards runs; both reveal methods return at
     * once while it is set, so further taps in the same round are ignored.
     */
    private var animating: Boolean = false
    /**
     * Boxes in layout order; each carries its position 0, 1 or 2 as a tag, which onClick parses
     * back into the index used for the matching entry of awardStickers.
     */
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    /**
     * Sticker views paired by position with awardGiftBoxes, so one index addresses both a box and
     * the sticker revealed for it.
     */
    private lateinit var awardStickers: ArrayList<ImageView>
    private lateinit var btnContinue: Button
    /**
     * Replaced in onCreate by the stored language and used to choose the Continue and open-gift
     * texts.
     */
    private var language: String = "en"
    /**
     * Holds only the most recently created player; each reveal step creates a new one and
     * overwrites this reference.
     */
    private lateinit var player: MediaPlayer
    /**
     * Last number drawn by stickerResId or randomStickerResId; revealSticker records it right
     * after stickerResId, before layoutAwardsByIdPair draws new numbers into it.
     */
    private var stickerIndex: Int = 0
    /**
     * Set by pickPictureStickerName so revealStickerOfType can record the same name it loaded.
     */
    private var pictureStickerName: String = ""
    /**
     * Set by pickSpriteStickerName for the same reason as pictureStickerName.
     */
    private var spriteStickerName: String = ""
    private lateinit var textGifts: TextView
    private lateinit var customFont: Typeface

    /**
     * Starts a new round after Continue: clears the animating guard, hides Continue and all three
     * stickers, swaps each box back to its closed image and drops the boxes in again. Unlike
     * setupAwards it reuses the lists and listeners built there, so setupAwards must have run
     * first.
     */
    private fun resetAwards() {
        animating = false
        btnContinue.setVisibility(View.INVISIBLE)
        for (sticker in awardStickers) {
            sticker.setVisibility(View.INVISIBLE)
        }
        loadImage(
            this,
            awardGiftBoxes[0],
            DrawableRes.giftBox1Closed,
            170,
            170
        )

        loadImage(
            this,
            awardGiftBoxes[1],
            DrawableRes.giftBox2Closed,
            170,
            170
        )
        loadImage(
            this,
            awardGiftBoxes[2],
            DrawableRes.giftBox3Closed,
            170,
            170
        )
        // Each box gets its own 800 ms bounce-in, and all three start together because the delay
        // is zero.
        for (item in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0)
                .playOn(item)
        }
    }

    /**
     * Maps a box position to its open image: 0, 1 and 2 give the three open drawables, and any
     * other index gives 0.
     */
    private fun boxDrawableFor(index: Int): Int {
        if (index == 0) return DrawableRes.giftBox1Open
        if (index == 1) return DrawableRes.giftBox2Open
        if (index == 2) return DrawableRes.giftBox3Open
        return 0
    }

    /**
     * Resolves a resource named from sticker_, the padded number and a _w suffix; used only for
     * the two boxes not chosen, and it overwrites stickerIndex as a side effect.
     */
    private fun randomStickerResId(): Int {
        stickerIndex = randomInt(1, 36)
        return resourceIdByName(this, "sticker_" + padNumber3Digits(stickerIndex) + "_w")
    }

    /**
     * Picks a name for an unchosen box: a first draw of 2 or 3 selects the picture or sprite list,
     * a second draw picks within that list's range, and _w is appended. Unlike the pick methods it
     * stores nothing, so these names are never recorded.
     */
    private fun randomStickerName(): String? {
        val n = randomInt(2, 3)
        when (n) {
            2 -> return getPictureName(randomInt(1, 45)) + "_w"
            3 -> return getSpriteName(randomInt(1, 18)) + "_w"
            else -> return ""
        }
    }

    /**
     * Resource for the sticker actually won: the same draw as randomStickerResId but without the
     * _w suffix, and the stickerIndex it sets is what revealSticker then records.
     */
    private fun stickerResId(): Int {
        stickerIndex = randomInt(1, 36)
        return resourceIdByName(this, "sticker_" + padNumber3Digits(stickerIndex))
    }

    /**
     * Stores the drawn picture name before returning it, so the name loaded and the name recorded
     * are the same.
     */
    private fun pickPictureStickerName(): String? {
        pictureStickerName = getPictureName(randomInt(1, 45))
        return pictureStickerName
    }

    /**
     * Same pattern for sprites, drawing from the range 1 to 18 instead of 1 to 45.
     */
    private fun pickSpriteStickerName(): String? {
        spriteStickerName = getSpriteName(randomInt(1, 18))
        return spriteStickerName
    }

    /**
     * One-time wiring called from onCreate: builds the box and sticker lists in layout order, tags
     * each box with its index, registers the clicks, hides the stickers and drops in the closed
     * boxes. It reads btnContinue and customFont, so onCreate must assign both before calling it.
     */
    private fun setupAwards() {
        btnContinue.setVisibility(View.INVISIBLE)
        animating = false
        awardGiftBoxes = ArrayList()
        awardGiftBoxes.add(findViewById(ViewIds.giftBox1))
        awardGiftBoxes.add(findViewById(ViewIds.giftBox2))
        awardGiftBoxes.add(findViewById(ViewIds.giftBox3))
        // These tags are the only link from a clicked view back to its index; onClick turns each
        // one into a string and parses it.
        awardGiftBoxes[0].setTag(0)
        awardGiftBoxes[1].setTag(1)
        awardGiftBoxes[2].setTag(2)

        awardStickers = ArrayList()
        awardStickers.add(findViewById(ViewIds.sticker1))
        awardStickers.add(findViewById(ViewIds.sticker2))
        awardStickers.add(findViewById(ViewIds.sticker3))

        val openGiftText: TextView = findViewById(ViewIds.textOpenGift)
        openGiftText.setTypeface(customFont)

        for (item in awardGiftBoxes) {
            item.setOnClickListener(this)
        }

        for (item in awardStickers) {
            item.setVisibility(View.INVISIBLE)
        }

        loadImage(
            this,
            awardGiftBoxes[0],
            DrawableRes.giftBox1Closed,
            170,
            170
        )

        loadImage(
            this,
            awardGiftBoxes[1],
            DrawableRes.giftBox2Closed,
            170,
            170
        )
        loadImage(
            this,
            awardGiftBoxes[2],
            DrawableRes.giftBox3Closed,
            170,
            170
        )

        for (item in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0)
                .playOn(item)
        }
    }

    /**
     * Opens box index with a drawable sticker. The sticker is loaded into its still-hidden view,
     * recorded and paid for with a gift at once, while the box opening, the sticker zoom and the
     * reveal of the other boxes happen later in nested animation callbacks.
     */
    private fun revealSticker(index: Int) {
        if (animating) return
        animating = true

        loadImage(this, awardStickers[index], stickerResId(), 170, 170)
        // Must follow the stickerResId call above and run before layoutAwardsByIdPair redraws
        // stickerIndex; the safe call skips recording when getDatabase returns null.
        getDatabase()?.recordStickerId(stickerIndex)

        // Spends one gift without going below zero: 3 becomes 2, while 0 would become -1 and is
        // clamped back to 0 before it is saved.
        var gifts = getGifts(this)
        gifts = gifts - 1
        if (gifts < 0) gifts = 0

        setGifts(this, gifts)
        textGifts.setText(gifts.toString() + "")

        // At zero the counter and gift icon are hidden, the same rule onCreate applies on entry.
        if (gifts <= 0) {
            textGifts.setVisibility(View.INVISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.INVISIBLE)
        } else {
            textGifts.setVisibility(View.VISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.VISIBLE)
        }

        // The box pulses in 100 ms steps with repeat(12) before it opens; everything that follows
        // waits for this animation's end callback.
        YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(100).repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                // When the pulse ends: confetti bursts from the box, a gift-open player is
                // created, the box switches to its open image and the sticker zooms in.
                override fun onAnimationEnd(animation: Animator) {
                    val konfettiView: KonfettiView = findViewById(ViewIds.konfettiView)
                    launchKonfettiFromView(konfettiView, awardGiftBoxes[index])
                    player = MediaPlayer.create(this@GetStickersForm, SoundIds.giftOpen)
                    setPlayerCallbacks(player)
                    loadImage(
                        this@GetStickersForm,
                        awardGiftBoxes[index],
                        boxDrawableFor(index),
                        170,
                        170
                    )
                    YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(800).repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(animation: Animator) {
                            }

                            // After the sticker's zoom: a second player is created, the other two
                            // boxes are opened and Continue is offered, which is the only way left
                            // in this round to reach resetAwards and clear animating.
                            override fun onAnimationEnd(animation: Animator) {
                                player = MediaPlayer.create(
                                    this@GetStickersForm,
                                    SoundIds.stickerReveal
                                )
                                setPlayerCallbacks(player)

                                layoutAwardsByIdPair(index)

                                // With no gifts left Continue stays hidden, so the boxes stay
                                // locked until onCreate runs again.
                                if (getGifts(this@GetStickersForm) >= 1) {
                                    btnContinue.setVisibility(View.VISIBLE)
                                }

                                YoYo.with(Techniques.Tada)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator()).delay(0)
                                    .duration(1000).repeat(1).playOn(awardStickers[index])
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            // The sticker becomes visible as its zoom starts; it is also set
                            // visible right after playOn below.
                            override fun onAnimationStart(animation: Animator) {
                                awardStickers[index].setVisibility(View.VISIBLE)
                            }
                        }).playOn(awardStickers[index])
                    awardStickers[index].setVisibility(View.VISIBLE)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardGiftBoxes[index])
    }

    /**
     * Same flow as revealSticker, but the won sticker is a picture (type 2) or sprite (type 3)
     * name loaded from assets by loadSticker and recorded by name. onClick passes only 2 or 3; any
     * other type loads nothing yet still spends a gift and runs the animations.
     */
    private fun revealStickerOfType(index: Int, type: Int) {
        if (animating) return
        animating = true

        when (type) {
            2 -> {
                // pickPictureStickerName stores the name in pictureStickerName, which the next line
                // records, so the call must come first.
                loadSticker(awardStickers[index], pickPictureStickerName())
                getDatabase()?.recordStickerName(pictureStickerName)
            }

            3 -> {
                loadSticker(awardStickers[index], pickSpriteStickerName())
                getDatabase()?.recordStickerName(spriteStickerName)
            }

        }

        // Same gift spending, clamping and counter visibility as in revealSticker.
        var gifts = getGifts(this)
        gifts = gifts - 1
        if (gifts < 0) gifts = 0

        setGifts(this, gifts)
        textGifts.setText(gifts.toString() + "")

        if (gifts <= 0) {
            textGifts.setVisibility(View.INVISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.INVISIBLE)
        } else {
            textGifts.setVisibility(View.VISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.VISIBLE)
        }

        // Identical animation chain, except that the other boxes are filled by
        // layoutAwardsByNamePair.
        YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(100).repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    val konfettiView: KonfettiView = findViewById(ViewIds.konfettiView)
                    launchKonfettiFromView(konfettiView, awardGiftBoxes[index])

                    player = MediaPlayer.create(this@GetStickersForm, SoundIds.giftOpen)
                    setPlayerCallbacks(player)

                    loadImage(
                        this@GetStickersForm,
                        awardGiftBoxes[index],
                        boxDrawableFor(index),
                        170,
                        170
                    )
                    YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(800).repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                player = MediaPlayer.create(
                                    this@GetStickersForm,
                                    SoundIds.stickerReveal
                                )
                                setPlayerCallbacks(player)

                                // Unchosen boxes get asset stickers, each randomly a picture or a
                                // sprite, whichever type was won.
                                layoutAwardsByNamePair(index)

                                if (getGifts(this@GetStickersForm) >= 1) {
                                    btnContinue.setVisibility(View.VISIBLE)
                                }

                                YoYo.with(Techniques.Tada)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator()).delay(0)
                                    .duration(1000).repeat(1).playOn(awardStickers[index])
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                                awardStickers[index].setVisibility(View.VISIBLE)
                            }
                        }).playOn(awardStickers[index])
                    awardStickers[index].setVisibility(View.VISIBLE)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardGiftBoxes[index])
    }

    /**
     * Shows what the two other boxes held. It picks the indices other than selectedIndex, e.g. 1
     * gives a1 = 0 and a2 = 2, opens those boxes, fills their stickers with random _w drawables
     * and zooms both in. An index outside 0 to 2 leaves both at 0.
     */
    private fun layoutAwardsByIdPair(selectedIndex: Int) {
        var a1 = 0
        var a2 = 0
        when (selectedIndex) {
            0 -> {
                a1 = 1
                a2 = 2
            }

            1 -> {
                a1 = 0
                a2 = 2
            }

            2 -> {
                a1 = 0
                a2 = 1
            }
        }

        loadImage(
            this,
            awardGiftBoxes[a1],
            boxDrawableFor(a1),
            170,
            170
        )
        loadImage(
            this,
            awardGiftBoxes[a2],
            boxDrawableFor(a2),
            170,
            170
        )

        // Each call makes a new draw, so the two stickers are chosen independently and may match;
        // stickerIndex ends holding the second draw.
        loadImage(this, awardStickers[a1], randomStickerResId(), 170, 170)
        loadImage(this, awardStickers[a2], randomStickerResId(), 170, 170)

        awardStickers[a1].setVisibility(View.VISIBLE)
        awardStickers[a2].setVisibility(View.VISIBLE)

        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(800).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Dimmed to 0.4 alpha once its zoom ends, so the won sticker, which stays
                    // fully opaque, stands out.
                    awardStickers[a1].setAlpha(0.4f)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardStickers[a1])


        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(800).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[a2].setAlpha(0.4f)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardStickers[a2])
    }

    /**
     * Same selection of the two other boxes and the same animations as layoutAwardsByIdPair, but
     * the stickers come from randomStickerName through loadSticker, and nothing is recorded or
     * written to stickerIndex.
     */
    private fun layoutAwardsByNamePair(selectedIndex: Int) {
        var a1 = 0
        var a2 = 0
        when (selectedIndex) {
            0 -> {
                a1 = 1
                a2 = 2
            }

            1 -> {
                a1 = 0
                a2 = 2
            }

            2 -> {
                a1 = 0
                a2 = 1
            }
        }

        loadImage(
            this,
            awardGiftBoxes[a1],
            boxDrawableFor(a1),
            170,
            170
        )
        loadImage(
            this,
            awardGiftBoxes[a2],
            boxDrawableFor(a2),
            170,
            170
        );

        loadSticker(awardStickers[a1], randomStickerName())
        loadSticker(awardStickers[a2], randomStickerName())

        awardStickers[a1].setVisibility(View.VISIBLE)
        awardStickers[a2].setVisibility(View.VISIBLE)

        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(800).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[a1].setAlpha(0.4f)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardStickers[a1])


        YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0)
            .duration(800).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[a2].setAlpha(0.4f)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            }).playOn(awardStickers[a2])
    }

    /**
     * Loads images/stickers/<name>.png from the app's assets with Glide, scaled to 170 by 170 px,
     * showing the placeholder drawable while loading and when loading fails. Any exception thrown
     * while building the request is caught and ignored, leaving the view as it was.
     */
    private fun loadSticker(view: ImageView, spriteName: String?) {
        try {
            Glide.with(this)
                .load("file:///android_asset/images/stickers/" + spriteName + ".png")
                .apply(RequestOptions()
                    .placeholder(DrawableRes.stickerPlaceholder) // placeholder
                    .error(DrawableRes.stickerPlaceholder) // error image
                    .override(170, 170)
                ) // scale down here (width, height in px)
                .into(view)
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the stored score; called once from onCreate, so this text is not refreshed later on
     * this screen.
     */
    private fun updateScoreText() {
        val scoreText: TextView = findViewById(ViewIds.textScore)
        scoreText.text = getScore(this).toString() + ""
    }

    /**
     * Routes every registered click: the back button or back area finishes the activity, a box
     * starts a reveal, and Continue resets the round.
     */
    override fun onClick(v: View) {
        val id = v.getId()
        if (id == ViewIds.btnBack || id == ViewIds.layoutBack) {
            finish()
        } else if (id == ViewIds.giftBox1 || id == ViewIds.giftBox2 || id == ViewIds.giftBox3) {
            // Chooses the reward source: 1 gives a drawable sticker, 2 a picture name, 3 a sprite
            // name; any other value falls back to the drawable path.
            val rewardSource = randomInt(1, 3)

            when (rewardSource) {
                // The Int tag set in setupAwards, e.g. 2, becomes "2" and parses back to 2, the
                // box index.
                1 -> revealSticker(Integer.parseInt(v.getTag().toString()))
                2 -> revealStickerOfType(Integer.parseInt(v.getTag().toString()), 2)
                3 -> revealStickerOfType(Integer.parseInt(v.getTag().toString()), 3)
                else -> revealSticker(Integer.parseInt(v.getTag().toString()))
            }
        } else if (id == ViewIds.btnContinue) {
            resetAwards()
        }
    }

    /**
     * Order matters: the database and language are prepared first, customFont is loaded with !! so
     * a null typeface throws here, and btnContinue and customFont must be set before setupAwards
     * reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityGetStickers)

        // Prepares the database that getDatabase later returns when a won sticker is recorded.
        initDatabase(this)
        language = getLanguage(this)

        // Fonts
        customFont = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)!!

        // The safe cast leaves titleText null if the view is missing or is not a TextView, and
        // then the font step is skipped.
        val titleText = findViewById<View>(ViewIds.textTitle) as? TextView
        if (titleText != null) titleText.setTypeface(customFont)

        // Back button
        val backButton = findViewById<ImageButton>(ViewIds.btnBack)
        // Back is handled in onClick for both the button and its surrounding layout.
        backButton.setOnClickListener(this)

        val backLayout = findViewById<RelativeLayout>(ViewIds.layoutBack)
        backLayout.setOnClickListener(this)

        // Continue button
        btnContinue = findViewById(ViewIds.btnContinue)
        // Set up here, but setupAwards hides it again; it shows only after a reveal while gifts
        // remain.
        btnContinue.setTypeface(customFont)
        btnContinue.setOnClickListener(this)
        btnContinue.setText(localizedContinue(language))

        val openGiftText: TextView = findViewById(ViewIds.textOpenGift)
        openGiftText.setText(localizedOpenGift(language))

        textGifts = findViewById(ViewIds.textGifts)
        textGifts.setTypeface(customFont)
        // Initial count from preferences; after this the reveal methods keep the text and
        // visibility in step with each gift spent.
        val gifts = getGifts(this)
        textGifts.setText(gifts.toString() + "")

        if (gifts <= 0) {
            textGifts.setVisibility(View.INVISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.INVISIBLE)
        } else {
            textGifts.setVisibility(View.VISIBLE)
            findViewById<ImageView>(ViewIds.imageGift).setVisibility(View.VISIBLE)
        }

        // The gift icon loads at 100 by 100, smaller than the 170 used for boxes and stickers.
        loadImage(this, findViewById<ImageView>(ViewIds.imageGift), DrawableRes.giftIcon, 100, 100)

        // Runs after btnContinue and customFont are assigned above, since setupAwards reads both.
        setupAwards()
        updateScoreText()
    }

    /**
     * This and the two overrides below only delegate to the superclass; the gift count and score
     * are read in onCreate, not when the screen starts or resumes.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
