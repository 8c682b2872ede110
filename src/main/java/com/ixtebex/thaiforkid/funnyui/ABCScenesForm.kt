/*
 * Runs one letter lesson as a chain of mini-games inside a single ViewFlipper, driven by the
 * letter and audio name passed as intent extras. onCreate wires the buttons to onClick and opens
 * the magic-box review (child 5). Continue buttons then move through tapping the letter (0),
 * chests (1), picture quiz (2), letter grid (3), frog jump (7) and gift award (4). Some steps pass
 * through a monkey animation or an interstitial ad whose dismissal builds the next scene. Most
 * steps chain through YoYo animation callbacks and main-thread Handler delays. The scenes share
 * correctCount, answerLocked and one player field.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.widget.TextViewCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs
import com.ixtebex.thaiforkid.R.id as ViewIds
import app.topics.WordItem
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * Implements View.OnClickListener itself, so one onClick handles almost every button by view id;
 * only the grid tiles use wordClickListener instead.
 */
class ABCScenesForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * One cell of the letter grid: state 0 means not yet found and is drawn white, state 1 means
     * found and is drawn yellow.
     */
    internal inner class CharTile(val text: String, var state: Int)

    /**
     * Keeps the tile's TextView on the row's tag so a recycled row skips findViewById.
     */
    internal class TileHolder {
        var label: TextView? = null
    }

    private inner class TileAdapter(context: Context, val layoutResource: Int, val items: ArrayList<CharTile>) :
        ArrayAdapter<CharTile>(context, layoutResource, items) {

        /**
         * Inflates a row only when no recycled view is given, and attaches the click listener once
         * at that point. Text, position tag, typeface and colour are rebound on every call because
         * a recycled row may now show a different tile. onLetterTileClicked reads the position tag
         * to find its tile in scene4Data.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val row: View
            val holder: TileHolder

            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutResource, parent, false)
                holder = TileHolder()
                holder.label = row.findViewById<TextView>(ViewIds.txtGridLetter)
                holder.label?.setOnClickListener(wordClickListener)
                row.tag = holder
            } else {
                row = view
                holder = view.tag as TileHolder
            }

            val tile = items[position]
            holder.label?.text = tile.text
            holder.label?.tag = position
            holder.label?.typeface = typeface
            // Only states 0 and 1 set a colour, so any other state keeps whatever colour the
            // recycled label showed last.
            if (tile.state == 0) {
                holder.label?.setTextColor(Color.WHITE)
            } else if (tile.state == 1) {
                holder.label?.setTextColor(Color.YELLOW)
            }
            return row
        }
    }

    /**
     * Pairs a chest button with the TextView that shows its letter; onBoxTapped reads the chosen
     * letter from label.
     */
    class PictureLabelPair(val button: ImageButton, val label: TextView)
    /**
     * Pairs a quiz picture with the button that plays that picture's word.
     */
    class PictureSoundPair(val picture: ImageButton, val sound: ImageButton)
    /**
     * Holds the two WordItem choices of one picture question. buildScene3Vocab puts the letter
     * word first, and nextVocabQuestion shuffles the pair before display.
     */
    class VocabPair(val items: ArrayList<WordItem>)

    /**
     * Loaded through TypefaceCache on first use and then reused for every styled view.
     */
    private val typeface: Typeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    /**
     * Distractor pool of 24 entries for the chest, grid and frog scenes. Each scene copies it into
     * a new list before shuffling, so this array keeps its order.
     */
    private val letterPool = arrayOf(
        "\u0e2d\u0e34", "\u0e2d\u0e38", "\u0e2d\u0e39", "\u0e01", "\u0e03", "\u0e12", "\u0e13",
        "\u0e14", "\u0e1b", "\u0e1c", "\u0e1d", "\u0e1e", "\u0e1f", "\u0e20", "\u0e21", "\u0e22", "\u0e23",
        "\u0e25", "\u0e27", "\u0e28", "\u0e29", "\u0e2a", "\u0e2b", "\u0e2c"
    )
    /**
     * Used by setupFrogRound in place of letterPool when useDigits is true.
     */
    private val digitPool = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

    /**
     * One listener instance shared by every grid tile; the tapped tile is found from the label's
     * position tag set in getView.
     */
    private val wordClickListener = View.OnClickListener { view -> onLetterTileClicked(view) }

    private lateinit var viewFlipper: ViewFlipper
    /**
     * Target letter from the 'character' extra; every answer check compares against it, mostly
     * ignoring case.
     */
    private lateinit var character: String
    /**
     * Audio asset name from the 'audio_id' extra, played whenever the target letter should be
     * heard.
     */
    private lateinit var audioId: String

    /**
     * Reset to 0 by both scene-1 setups.
     */
    var scene1Progress = 0
    /**
     * Index into scene3VocabList: -1 before the first question and equal to the list size after
     * the last one, which is why onClick checks it before indexing.
     */
    private var scene3Index = 0
    /**
     * Index into listeningQuestions, moved forward only by advanceListening.
     */
    private var listeningIndex = 0

    private lateinit var formTitle: TextView
    lateinit var info1: TextView
    private lateinit var example1: TextView
    private lateinit var example2: TextView
    private lateinit var info2: TextView
    private lateinit var info3: TextView
    private lateinit var info4: TextView
    lateinit var continueButton: Button
    /**
     * Reassigned for every sound, either as a new MediaPlayer handed to
     * ContentLoader.playAudioAsset or from MediaPlayer.create for raw sounds.
     */
    lateinit var player: MediaPlayer
    /**
     * Guards playMonkeyAnimation so a second tap during a transition does not start another one.
     */
    private var monkeyAnimating = false
    /**
     * Starts false, so setupFrogRound draws from letterPool unless it is changed.
     */
    private var useDigits = false

    lateinit var scene1Buttons: ArrayList<Button>
    /**
     * Background drawables for the scene-1 buttons, one per button; see initColorList.
     */
    private lateinit var scene1Colors: ArrayList<Int>
    private lateinit var scene2Boxes: ArrayList<PictureLabelPair>
    private lateinit var scene2Chars: ArrayList<String>
    private lateinit var scene3Pictures: ArrayList<PictureSoundPair>
    private lateinit var scene3VocabList: ArrayList<VocabPair>
    /**
     * Right answers in the current scene; the chest, picture and grid setups reset it to 0.
     */
    private var correctCount = 0
    /**
     * While true, taps in the chest, picture, grid, gift and listening scenes are ignored. Each of
     * these clears it when a new question or scene is ready.
     */
    private var answerLocked = false
    private lateinit var scene3ResultLayout: RelativeLayout
    private lateinit var scene3ResultText: TextView

    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    lateinit var awardStickers: ArrayList<ImageView>
    lateinit var awardBonusPoints: ArrayList<TextView>
    /**
     * Set as a side effect of randomStickerId and read by openGiftBox to record which sticker was
     * shown.
     */
    private var stickerNumber = 0

    lateinit var frogJumpLevel1: ArrayList<Button>
    lateinit var frogJumpLevel2: ArrayList<Button>
    lateinit var frogJumpLevel3: ArrayList<Button>
    lateinit var frogJumpLevel4: ArrayList<Button>
    private lateinit var frogJump: ImageView
    lateinit var frog1: ImageView
    lateinit var frog2: ImageView
    lateinit var correctLeaf: ImageView
    /**
     * Level of the current frog round, counting down from 4 to 1; -1 once the frog jumps to the
     * goal.
     */
    var frogRemaining = 0

    private lateinit var listeningQuestions: ArrayList<String>
    private lateinit var listeningLetters: ArrayList<String>
    private lateinit var listeningButton1: Button
    private lateinit var listeningButton2: Button
    private lateinit var listeningButton3: Button
    private lateinit var listeningButton4: Button

    private lateinit var scene4Gems: ArrayList<ImageView>
    private lateinit var scene4Data: ArrayList<CharTile>
    private lateinit var scene4Grid: GridView
    private lateinit var scene4Adapter: TileAdapter

    private lateinit var magicBox: ImageView
    private lateinit var reviewText: TextView
    lateinit var congratKonfetti: KonfettiView
    private lateinit var congratImage1: ImageView
    private lateinit var congratImage2: ImageView
    private lateinit var congratImage3: ImageView
    private lateinit var monkeyImage: ImageView
    private var adView: AdView? = null
    /**
     * Null when no ad is ready. onClick and showInterstitial test it to choose between showing the
     * ad and building the next scene directly.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * currentScene is read by the interstitial's dismissal callback to choose which scene to build.
     */
    private var currentScene = 1
    /**
     * Language code from UserPrefs; onCreate reads it before loadLocalizedStrings needs it.
     */
    private var language = "en"

    /**
     * Filled by loadLocalizedStrings during onCreate, before any scene reads these texts.
     */
    private var playAgainText = ""
    private var completeText = ""
    private var openGiftText = ""
    private var congratText = ""
    private var completeInfoText = ""

    /**
     * Shows flipper child 7 and binds the twelve frog buttons, three per level. All levels are
     * cleared, then only level 4 gets choices, so the rounds run from level 4 down to level 1.
     */
    private fun setupFrogScene(
    ) {
        viewFlipper.displayedChild = 7
        frogJump = findViewById<ImageView>(ViewIds.imgFrogJump)
        frog1 = findViewById<ImageView>(ViewIds.imgFrog1)
        frog2 = findViewById<ImageView>(ViewIds.imgFrog2)
        correctLeaf = findViewById<ImageView>(ViewIds.imgCorrectLeaf)
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        // The result panel starts hidden for a fresh game.
        findViewById<RelativeLayout>(ViewIds.relFrogResult).visibility = View.INVISIBLE
        frogJumpLevel1 = ArrayList<Button>()
        frogJumpLevel1.add(findViewById<Button>(ViewIds.btnFrogLevel1A))
        frogJumpLevel1.add(findViewById<Button>(ViewIds.btnFrogLevel1B))
        frogJumpLevel1.add(findViewById<Button>(ViewIds.btnFrogLevel1C))
        frogJumpLevel2 = ArrayList<Button>()
        frogJumpLevel2.add(findViewById<Button>(ViewIds.btnFrogLevel2A))
        frogJumpLevel2.add(findViewById<Button>(ViewIds.btnFrogLevel2B))
        frogJumpLevel2.add(findViewById<Button>(ViewIds.btnFrogLevel2C))
        frogJumpLevel3 = ArrayList<Button>()
        frogJumpLevel3.add(findViewById<Button>(ViewIds.btnFrogLevel3A))
        frogJumpLevel3.add(findViewById<Button>(ViewIds.btnFrogLevel3B))
        frogJumpLevel3.add(findViewById<Button>(ViewIds.btnFrogLevel3C))
        frogJumpLevel4 = ArrayList<Button>()
        frogJumpLevel4.add(findViewById<Button>(ViewIds.btnFrogLevel4A))
        frogJumpLevel4.add(findViewById<Button>(ViewIds.btnFrogLevel4B))
        frogJumpLevel4.add(findViewById<Button>(ViewIds.btnFrogLevel4C))
        for (button in frogJumpLevel1) {
            button.setOnClickListener(this)
        }
        for (button in frogJumpLevel2) {
            button.setOnClickListener(this)
        }
        for (button in frogJumpLevel3) {
            button.setOnClickListener(this)
        }
        for (button in frogJumpLevel4) {
            button.setOnClickListener(this)
        }
        clearLevel1Labels()
        clearLevel2Labels()
        clearLevel3Labels()
        clearLevel4Labels()
        // frogRemaining must equal the level passed to setupFrogRound, because advanceFrogRound
        // counts down from it to choose the next level.
        frogRemaining = 4
        setupFrogRound(4)
    }

    /**
     * Builds three labels: the target plus the first two shuffled pool entries that differ from it
     * ignoring case, then shuffles them so the target's button changes. For example, with
     * digitPool, target '3' and a shuffle starting '7', '3', '1', the labels are '3', '7', '1'
     * before the final shuffle. A level outside 1..4 fills no buttons.
     */
    private fun setupFrogRound(
        level: Int
    ) {
        val pool = if (!useDigits) ArrayList(letterPool.toList()) else ArrayList(digitPool.toList())
        pool.shuffle()
        val labels = ArrayList<String>()
        labels.add(character)
        var added = 1
        for (name in pool) {
            if (name.equals(character, ignoreCase = true)) {
                continue
            }
            labels.add(name)
            added++
            if (added >= 3) {
                break
            }
        }
        labels.shuffle()
        when (level) {
            1 -> fillChoiceButtons(labels, frogJumpLevel1)
            2 -> fillChoiceButtons(labels, frogJumpLevel2)
            3 -> fillChoiceButtons(labels, frogJumpLevel3)
            4 -> fillChoiceButtons(labels, frogJumpLevel4)
        }
    }

    /**
     * Needs at least as many labels as buttons. Each label is lowercased and then given a random
     * case, so the shown case may differ from the target; the tag test ignores case for the same
     * reason.
     */
    private fun fillChoiceButtons(labels: ArrayList<String>, buttons: ArrayList<Button>) {
        var index = 0
        for (button in buttons) {
            val label = labels[index].lowercase()
            button.text = randomizeCase(label)
            // tag 1 marks the button that holds the target letter
            button.tag = 0
            if (labels[index].equals(character, ignoreCase = true)) {
                button.tag = 1
            }
            index++
        }
    }

    /**
     * Returns the frog to its start, re-enables every level and starts again at level 4 without
     * rebinding views. setupFrogScene must have run first, because it assigns the frog views and
     * button lists used here.
     */
    private fun resetFrogScene(
    ) {
        frogJump.visibility = View.VISIBLE
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ViewIds.relFrogResult).visibility = View.INVISIBLE
        // Margins go back to 0 and the frog is pinned centred below frogStartAnchor, so any offset
        // from earlier jumps is undone.
        val layoutParams = frogJump.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = 0
        layoutParams.leftMargin = 0
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.BELOW, ViewIds.frogStartAnchor)
        frogJump.layoutParams = layoutParams
        setButtonsEnabled(frogJumpLevel1, true)
        setButtonsEnabled(frogJumpLevel2, true)
        setButtonsEnabled(frogJumpLevel3, true)
        setButtonsEnabled(frogJumpLevel4, true)
        clearLevel1Labels()
        clearLevel2Labels()
        clearLevel3Labels()
        clearLevel4Labels()
        frogRemaining = 4
        setupFrogRound(4)
    }

    /**
     * Only a button tagged 1 reacts; a wrong choice is ignored with no sound. A right choice marks
     * the leaf, plays the letter, starts the jump and, 2200 ms later, sets up the next level.
     */
    private fun onFrogButtonTapped(
        view: View
    ) {
        if (view.tag == 1) {
            // The level is done: a second tap on its button, before the jump disables the level,
            // must not advance again.
            view.tag = 0
            correctLeaf.visibility = View.VISIBLE
            // getLocationOnScreen gives screen coordinates, which go straight into the leaf's
            // margins, placing it one button height above the tapped button.
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val layoutParams = correctLeaf.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = location[0]
            layoutParams.topMargin = location[1] - view.height
            correctLeaf.layoutParams = layoutParams
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .duration(400)
                .playOn(correctLeaf)
            player = MediaPlayer()
            ContentLoader.playAudioAsset(this, audioId, player)
            jumpFrog(frogJump, view)
            // 2200 ms is longer than the 1000 ms wait inside jumpFrog, so the pre-draw step has
            // been registered before the next labels are filled.
            Handler(Looper.getMainLooper()).postDelayed({ advanceFrogRound() }, 2200)
        }
    }

    /**
     * From frogRemaining 4 the rounds go to 3, 2 and 1. When the level-1 choice is answered
     * frogRemaining is 1, so the frog jumps to imgFrogGoal instead and frogRemaining becomes -1.
     */
    private fun advanceFrogRound(
    ) {
        if (frogRemaining > 1) {
            frogRemaining--
            setupFrogRound(frogRemaining)
        } else {
            frogRemaining = -1
            val target = findViewById<View>(ViewIds.imgFrogGoal)
            jumpFrog(frogJump, target)
        }
    }

    /**
     * Sets isEnabled on every button in the list to the same value.
     */
    fun setButtonsEnabled(
        buttons: ArrayList<Button>,
        enabled: Boolean
    ) {
        for (button in buttons) {
            button.isEnabled = enabled
        }
    }

    /**
     * Shows child 0 and restarts the tap-the-letter game. The buttons are shuffled before styling
     * so the colours land on different buttons, and shuffled again so the visible order differs.
     * All are then hidden except the first, which bounces until tapped.
     */
    private fun setupScene1(
    ) {
        viewFlipper.displayedChild = 0
        continueButton.visibility = View.INVISIBLE
        info1.text = "TAP ON '" + character.uppercase() + "'"
        example1.text = ""
        example2.text = ""
        findViewById<Button>(ViewIds.btnPlayAgain1).visibility = View.INVISIBLE
        scene1Buttons.shuffle()
        styleScene1Buttons()
        scene1Buttons.shuffle()
        for (index in scene1Buttons.indices) {
            // Tag 0 marks a button as not yet tapped for onScene1LetterTapped.
            scene1Buttons[index].tag = 0
            scene1Buttons[index].visibility = View.INVISIBLE
        }
        scene1Buttons[0].visibility = View.VISIBLE
        startBounce(scene1Buttons[0])
        scene1Progress = 0
        // The mascot image is loaded only here; resetScene1 reuses it as loaded.
        ContentLoader.loadImage(this, findViewById<ImageView>(ViewIds.imgScene1Mascot), DrawableRes.scene1Mascot, 200, 200)
    }

    /**
     * Same restart as setupScene1, minus clearing the example texts and loading the mascot; the
     * scene-1 play-again button uses it.
     */
    private fun resetScene1(
    ) {
        viewFlipper.displayedChild = 0
        info1.text = "TAP ON '" + character.uppercase() + "'"
        continueButton.visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnPlayAgain1).visibility = View.INVISIBLE
        scene1Buttons.shuffle()
        styleScene1Buttons()
        scene1Buttons.shuffle()
        for (index in scene1Buttons.indices) {
            scene1Buttons[index].visibility = View.INVISIBLE
            scene1Buttons[index].tag = 0
        }
        scene1Buttons[0].visibility = View.VISIBLE
        startBounce(scene1Buttons[0])
        scene1Progress = 0
    }

    /**
     * Shows child 1, binds the four chests to their labels and starts the first round.
     * restartScene2 reuses these bindings, so this must run once before it.
     */
    private fun setupScene2Boxes(
    ) {
        viewFlipper.displayedChild = 1
        correctCount = 0
        scene2Boxes = ArrayList<PictureLabelPair>()
        scene2Boxes.add(
            PictureLabelPair(
                findViewById<ImageButton>(ViewIds.btnChest1),
                findViewById<TextView>(ViewIds.txtChest1)
            )
        )
        scene2Boxes.add(
            PictureLabelPair(
                findViewById<ImageButton>(ViewIds.btnChest2),
                findViewById<TextView>(ViewIds.txtChest2)
            )
        )
        scene2Boxes.add(
            PictureLabelPair(
                findViewById<ImageButton>(ViewIds.btnChest3),
                findViewById<TextView>(ViewIds.txtChest3)
            )
        )
        scene2Boxes.add(
            PictureLabelPair(
                findViewById<ImageButton>(ViewIds.btnChest4),
                findViewById<TextView>(ViewIds.txtChest4)
            )
        )
        findViewById<ImageButton>(ViewIds.btnChest1).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnChest2).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnChest3).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnChest4).setOnClickListener(this)
        ContentLoader.loadImage(this, findViewById<ImageView>(ViewIds.imgScene2Mascot), DrawableRes.scene2Mascot, 200, 200)
        setupScene2Words()
    }

    /**
     * Puts every chest back to the closed picture and tag 0, which onBoxTapped reads as not yet
     * tapped in this round.
     */
    private fun resetScene2Boxes(
    ) {
        ContentLoader.loadImage(this, scene2Boxes[0].button, DrawableRes.chestClosed, 150, 150)
        ContentLoader.loadImage(this, scene2Boxes[1].button, DrawableRes.chestClosed, 150, 150)
        ContentLoader.loadImage(this, scene2Boxes[2].button, DrawableRes.chestClosed, 150, 150)
        ContentLoader.loadImage(this, scene2Boxes[3].button, DrawableRes.chestClosed, 150, 150)
        for (pair in scene2Boxes) {
            pair.button.tag = 0
        }
    }

    /**
     * Play-again entry: resets the score and starts a round with the chest bindings made by
     * setupScene2Boxes.
     */
    private fun restartScene2(
    ) {
        viewFlipper.displayedChild = 1
        correctCount = 0
        setupScene2Words()
    }

    /**
     * Starts one chest round with four distinct letters, the target first, all in
     * ContentLoader.toNormalizedLowerCase form, shuffled over the boxes. The boxes are hidden here
     * and revealed one by one through an animation chain.
     */
    private fun setupScene2Words(
    ) {
        scene2Chars = ArrayList<String>()
        info2.text = "Find the chest '" + character.lowercase() + "'"
        findViewById<Button>(ViewIds.btnContinue2).visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnPlayAgain2).visibility = View.INVISIBLE
        resetScene2Boxes()
        // Unlocks answers for the new round after the previous right answer locked them.
        answerLocked = false
        scene2Chars.add(ContentLoader.toNormalizedLowerCase(character))
        val pool = ArrayList(letterPool.toList())
        pool.shuffle()
        var added = 0
        var index = 0
        // Stops after three distractors or when the pool runs out; the box loop below needs four
        // entries, one per chest.
        while (added < 3 && index < pool.size) {
            // Comparing normalized forms keeps out the target and duplicates. For example, if the
            // target is in the pool it is skipped, and the other 23 entries still give three
            // distractors.
            if (!scene2Chars.contains(ContentLoader.toNormalizedLowerCase(pool[index]))) {
                scene2Chars.add(ContentLoader.toNormalizedLowerCase(pool[index]))
                added++
            }
            index++
        }
        scene2Chars.shuffle()
        for (i in scene2Boxes.indices) {
            scene2Boxes[i].label.text = scene2Chars[i]
            scene2Boxes[i].button.visibility = View.INVISIBLE
            scene2Boxes[i].label.visibility = View.INVISIBLE
        }
        // Reveal chain: the boxes bounce in alternately from left and right for 300 ms each. A
        // box's picture shows when its animation starts, and its label shows when it ends, which
        // also starts the next box; see revealBox2 through revealBox4Label.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { revealBox1Picture(it) }
            .onEnd { revealBox2(it) }
            .playOn(scene2Boxes[0].button)
    }

    /**
     * Shows child 2, binds the two picture and sound buttons and builds six questions. scene3Index
     * is set to -1 because nextVocabQuestion increments it before use, so the first question is
     * index 0.
     */
    private fun setupScene3(
    ) {
        viewFlipper.displayedChild = 2
        correctCount = 0
        scene3Pictures = ArrayList<PictureSoundPair>()
        scene3Pictures.add(
            PictureSoundPair(
                findViewById<ImageButton>(ViewIds.btnScene3Picture1),
                findViewById<ImageButton>(ViewIds.btnScene3Sound1)
            )
        )
        scene3Pictures.add(
            PictureSoundPair(
                findViewById<ImageButton>(ViewIds.btnScene3Picture2),
                findViewById<ImageButton>(ViewIds.btnScene3Sound2)
            )
        )
        ContentLoader.loadImage(this, findViewById<ImageButton>(ViewIds.btnScene3Sound1), DrawableRes.soundIcon, 120, 120)
        ContentLoader.loadImage(this, findViewById<ImageButton>(ViewIds.btnScene3Sound2), DrawableRes.soundIcon, 120, 120)
        for (i in scene3Pictures.indices) {
            scene3Pictures[i].picture.setOnClickListener(this)
            scene3Pictures[i].sound.setOnClickListener(this)
        }
        scene3ResultLayout = findViewById<RelativeLayout>(ViewIds.relScene3Result)
        scene3ResultText = findViewById<TextView>(ViewIds.textScene3Result)
        buildScene3Vocab()
        scene3Index = -1
        nextVocabQuestion()
    }

    /**
     * Rebuilds and reshuffles the questions, but reuses the bindings made by setupScene3, which
     * must have run before.
     */
    private fun restartScene3(
    ) {
        correctCount = 0
        buildScene3Vocab()
        scene3Index = -1
        nextVocabQuestion()
    }

    /**
     * Shows child 3 and starts the letter grid: seven empty gems, one for each target tile to
     * find, and a new adapter over newly built tiles.
     */
    private fun setupScene4(
    ) {
        viewFlipper.displayedChild = 3
        answerLocked = false
        correctCount = 0
        // GONE rather than INVISIBLE here; showCompletionButtons makes both visible again.
        findViewById<Button>(ViewIds.btnContinue4).visibility = View.GONE
        findViewById<Button>(ViewIds.btnPlayAgain4).visibility = View.GONE
        scene4Grid = findViewById<GridView>(ViewIds.gridScene4)
        info4.text = "Find the letter '" + character.lowercase() + "'"
        scene4Gems = ArrayList<ImageView>()
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem1))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem2))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem3))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem4))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem5))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem6))
        scene4Gems.add(findViewById<ImageView>(ViewIds.imgGem7))
        for (i in scene4Gems.indices) {
            ContentLoader.loadImage(this, scene4Gems[i], DrawableRes.gemEmpty, 100, 100)
        }
        prepareScene4Data()
        scene4Adapter = TileAdapter(this, ResourceIdsSecondary.itemScene4Letter, scene4Data)
        scene4Grid.adapter = scene4Adapter
    }

    /**
     * Shows child 4 with three closed gifts. Each gift's tag holds its slot index, which onClick
     * passes to openGiftBox. answerLocked is cleared so that one gift can be opened before the
     * lock closes.
     */
    private fun setupAwardScreen(
    ) {
        viewFlipper.displayedChild = 4
        formTitle.text = completeText
        answerLocked = false
        awardGiftBoxes = ArrayList<ImageButton>()
        awardGiftBoxes.add(findViewById<ImageButton>(ViewIds.giftBox1))
        awardGiftBoxes.add(findViewById<ImageButton>(ViewIds.giftBox2))
        awardGiftBoxes.add(findViewById<ImageButton>(ViewIds.giftBox3))
        // Tags 0..2 are slot indexes into awardStickers and awardBonusPoints.
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2
        awardStickers = ArrayList<ImageView>()
        awardStickers.add(findViewById<ImageView>(ViewIds.awardSticker1))
        awardStickers.add(findViewById<ImageView>(ViewIds.awardSticker2))
        awardStickers.add(findViewById<ImageView>(ViewIds.awardSticker3))
        awardBonusPoints = ArrayList<TextView>()
        awardBonusPoints.add(findViewById<TextView>(ViewIds.bonusPoints1))
        awardBonusPoints.add(findViewById<TextView>(ViewIds.bonusPoints2))
        awardBonusPoints.add(findViewById<TextView>(ViewIds.bonusPoints3))
        findViewById<Button>(ViewIds.btnFinishLesson).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.txtOpenGift).typeface = typeface
        findViewById<TextView>(ViewIds.txtOpenGift).text = openGiftText
        for (button in awardGiftBoxes) {
            button.setOnClickListener(this)
        }
        for (text in awardBonusPoints) {
            text.visibility = View.INVISIBLE
            text.typeface = typeface
        }
        for (picture in awardStickers) {
            picture.visibility = View.INVISIBLE
        }
        ContentLoader.loadImage(this, awardGiftBoxes[0], DrawableRes.giftClosed1, 150, 150)
        ContentLoader.loadImage(this, awardGiftBoxes[1], DrawableRes.giftClosed2, 150, 150)
        ContentLoader.loadImage(this, awardGiftBoxes[2], DrawableRes.giftClosed3, 150, 150)
    }

    /**
     * Six backgrounds for six scene-1 buttons. The first colour is added twice so the count
     * matches and styleScene1Buttons can take one per button.
     */
    private fun initColorList(
    ) {
        scene1Colors = ArrayList<Int>()
        scene1Colors.add(DrawableRes.scene1Color1)
        scene1Colors.add(DrawableRes.scene1Color2)
        scene1Colors.add(DrawableRes.scene1Color3)
        scene1Colors.add(DrawableRes.scene1Color4)
        scene1Colors.add(DrawableRes.scene1Color5)
        scene1Colors.add(DrawableRes.scene1Color1)
    }

    /**
     * Shuffles the colours, then gives each button a background and the target in upper or lower
     * case chosen by (0..1).random(). colorIndex assumes there are no more buttons than colours.
     */
    private fun styleScene1Buttons(
    ) {
        scene1Colors.shuffle()
        var colorIndex = 0
        for (button in scene1Buttons) {
            if (((0..1).random()) == 0) {
                button.text = character.uppercase()
            } else {
                button.text = character.lowercase()
            }
            button.setBackgroundResource(scene1Colors[colorIndex])
            colorIndex++
        }
    }

    /**
     * Builds 35 tiles: seven copies of the lowercased target plus 28 others taken in turn from a
     * shuffled pool, skipping entries equal to the target ignoring case. The tiles are then
     * shuffled into grid order.
     */
    private fun prepareScene4Data(
    ) {
        scene4Data = ArrayList<CharTile>()
        val pool = ArrayList(letterPool.toList())
        pool.shuffle()
        for (i in 0..6) {
            scene4Data.add(CharTile(character.lowercase(), 0))
        }
        var poolIndex = -1
        var added = 0
        // The loop wraps around the pool. If the target is in the 24-entry pool, 23 entries are
        // usable and the first five come up twice to reach 28. The loop only ends if the pool
        // holds at least one entry that differs from the target.
        while (true) {
            poolIndex++
            if (poolIndex >= pool.size) {
                poolIndex = 0
            }
            if (!pool[poolIndex].equals(character, ignoreCase = true)) {
                scene4Data.add(CharTile(pool[poolIndex].lowercase(), 0))
                added++
                if (added >= 28) break
            }
        }
        scene4Data.shuffle()
    }

    /**
     * Opening review scene, child 5. The letter plays at once and the mascot starts swinging after
     * 500 ms. After 1000 ms the box drops in, bounces, opens and reveals the letter, and then the
     * continue and sound buttons appear.
     */
    private fun setupMagicBoxScene(
    ) {
        viewFlipper.displayedChild = 5
        magicBox = findViewById<ImageView>(ViewIds.imgMagicBox)
        ContentLoader.loadImage(this, magicBox, DrawableRes.magicBoxClosed, 200, 200)
        magicBox.visibility = View.INVISIBLE
        reviewText = findViewById<TextView>(ViewIds.txtReviewText1)
        reviewText.typeface = typeface
        reviewText.text = character
        reviewText.visibility = View.INVISIBLE
        findViewById<ImageButton>(ViewIds.btnReviewSound).visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnReviewContinue).visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.btnReviewContinue).typeface = typeface
        findViewById<ImageButton>(ViewIds.btnReviewSound).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnReviewContinue).setOnClickListener(this)
        ContentLoader.loadImage(this, findViewById<ImageView>(ViewIds.imgReviewMascot), DrawableRes.reviewMascot, 200, 200)
        Handler(Looper.getMainLooper()).postDelayed({ animateSwingHint() }, 500)
        player = MediaPlayer()
        ContentLoader.playAudioAsset(this, audioId, player)
        Handler(Looper.getMainLooper()).postDelayed({ animateMagicBoxIn() }, 1000)
    }

    /**
     * Adds a banner to adContainer and shows or hides it from the load result. Any exception, or a
     * NoClassDefFoundError when the ads classes cannot be loaded, hides the banner instead of
     * stopping onCreate.
     */
    private fun loadBannerAd(
    ) {
        try {
            val container = findViewById<LinearLayout>(ViewIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val adRequest = AdRequest.Builder()
                .build()
            // The ad size is set before loadAd, as the ads library requires.
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Levels 1 to 3 pick one of three images and hide the other two; any other level uses image 1
     * and hides nothing. The target animates only if it is invisible, so a call while it is still
     * on screen does nothing. It bounces in at once, swings throughout, and slides out after 3000
     * ms, ending invisible so it can be shown again.
     */
    fun showCongratImage(
        level: Int
    ) {
        val target: ImageView
        when (level) {
            1 -> {
                target = congratImage1
                congratImage2.visibility = View.INVISIBLE
                congratImage3.visibility = View.INVISIBLE
            }
            2 -> {
                target = congratImage2
                congratImage1.visibility = View.INVISIBLE
                congratImage3.visibility = View.INVISIBLE
            }
            3 -> {
                target = congratImage3
                congratImage1.visibility = View.INVISIBLE
                congratImage2.visibility = View.INVISIBLE
            }
            else -> {
                target = congratImage1
            }
        }
        if (target.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1200)
                .repeat(-1)
                .playOn(target)
            Handler(Looper.getMainLooper())
                .postDelayed({ animateCongratIn(target) }, 0)
            Handler(Looper.getMainLooper())
                .postDelayed({ animateCongratOut(target) }, 3000)
        }
    }

    /**
     * The box becomes visible only when the drop starts, and the drop's end hands over to
     * bounceMagicBox.
     */
    private fun animateMagicBoxIn(
    ) {
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .onStart { showMagicBox(it) }
            .onEnd { bounceMagicBox(it) }
            .playOn(magicBox)
    }

    /**
     * Repeat -1 keeps the review mascot swinging with no end.
     */
    private fun animateSwingHint(
    ) {
        YoYo.with(Techniques.Swing)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(2500)
            .repeat(-1)
            .playOn(findViewById<ImageView>(ViewIds.imgReviewMascot))
    }

    /**
     * Bounces the congratulation image up for 500 ms, making it visible as the animation starts.
     */
    private fun animateCongratIn(
        target: ImageView
    ) {
        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { makeCongratVisible(target, it) }
            .playOn(target)
    }

    /**
     * Slides the image out for 400 ms and hides it at the end, which lets showCongratImage animate
     * it again.
     */
    private fun animateCongratOut(
        target: ImageView
    ) {
        YoYo.with(Techniques.SlideOutDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .onEnd { hideCongratImage(target, it) }
            .playOn(target)
    }

    private fun makeCongratVisible(
        target: View,
        animator: Animator
    ) {
        target.visibility = View.VISIBLE
    }

    private fun hideCongratImage(
        target: View,
        animator: Animator
    ) {
        target.visibility = View.INVISIBLE
    }

    /**
     * Drops the view in for 500 ms and then keeps it bouncing through startBounceLoop.
     */
    fun bounceInView(
        target: View
    ) {
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .onEnd { startBounceLoop(target, it) }
            .playOn(target)
    }

    /**
     * Shows the stored score from UserPrefs; onCreate calls it once.
     */
    fun showTotalPoints(
    ) {
        val total = UserPrefs.getScore(this)
        findViewById<TextView>(ViewIds.txtTotalPoints).text = total.toString()
    }

    /**
     * The key list and the default list are parallel, and the results are read by position below,
     * so keys, defaults and reads must keep the same order.
     */
    private fun loadLocalizedStrings(
    ) {
        val values = ContentLoader.loadTranslationsWithDefaults(
            this,
            "localization/abc_scenes_form.txt",
            language,
            arrayListOf("play_again", "complete", "open_gift", "congrat", "complete_info"),
            arrayListOf(
                "Play again",
                "Complete",
                "Open a gift to get a sticker",
                "Congratulations",
                "You have completed the lesson"
            )
        )
        playAgainText = values[0]
        completeText = values[1]
        openGiftText = values[2]
        congratText = values[3]
        completeInfoText = values[4]
    }

    /**
     * Loads one interstitial into interstitialAd, or leaves it null on failure. Errors are
     * swallowed so the lesson still runs without ads.
     */
    private fun loadInterstitialAd(
    ) {
        try {
            val adRequest = AdRequest.Builder()
                .build()
            InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                }
            )
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }

    /**
     * When interstitialAd is set, the caller does not build the next scene. Only the dismissal callback
     * below builds it, from currentScene.
     */
    private fun showInterstitial(
    ) {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // Cleared once shown, so the same ad object is not shown a second time.
                    interstitialAd = null
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Without the ad, the next scene is built as on its dismissal.
                    onAdDismissedFullScreenContent()
                }
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    // A new ad is requested right away for the next scene change, then the scene
                    // in currentScene is built.
                    loadInterstitialAd()
                    if (currentScene == 2) {
                        setupScene2Boxes()
                    } else if (currentScene == 3) {
                        setupScene3()
                    } else if (currentScene == 4) {
                        setupScene4()
                    }
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Ends the activity through finish; both back controls and the system back press come here.
     */
    private fun closeForm(
    ) {
        finish()
    }

    /**
     * Order matters: language is read before loadLocalizedStrings, the localized texts before the
     * buttons use them, and scene1Buttons and the colour list before any scene-1 setup. The lesson
     * starts on the review scene, and ads load only when UserPrefs.getHideAds returns 0.
     */
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.activityAbcScenes)
        ContentLoader.initDatabase(this)
        language = UserPrefs.getLanguage(this)
        loadLocalizedStrings()
        // Both extras are required; a missing extra or value throws at the !! operators and the
        // activity fails to start.
        character = intent.extras!!.getString("character")!!
        audioId = intent.extras!!.getString("audio_id")!!
        formTitle = findViewById<TextView>(ViewIds.textFormTitle)
        formTitle.text = "Letter '" + character.lowercase() + "'"
        // Loaded directly rather than through the lazy typeface field; both use the same font
        // path.
        formTitle.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(ViewIds.txtTotalPoints).typeface = typeface
        continueButton = findViewById<Button>(ViewIds.btnContinue1)
        continueButton.typeface = typeface
        continueButton.setOnClickListener(this)
        findViewById<Button>(ViewIds.btnContinue2).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnContinue3).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnContinue4).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnFinishLesson).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnFrogContinue).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnFrogPlayAgain).setOnClickListener(this)
        congratKonfetti = findViewById<KonfettiView>(ViewIds.congratKonfettiView)
        findViewById<ImageButton>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.relBack).setOnClickListener(this)
        viewFlipper = findViewById<ViewFlipper>(ViewIds.viewFlipper)
        info1 = findViewById<TextView>(ViewIds.textInfo1)
        info1.typeface = typeface
        example1 = findViewById<TextView>(ViewIds.textExample1)
        example1.typeface = typeface
        example2 = findViewById<TextView>(ViewIds.textExample2)
        example2.typeface = typeface
        info2 = findViewById<TextView>(ViewIds.textInfo2)
        info2.typeface = typeface
        info3 = findViewById<TextView>(ViewIds.textInfo3)
        info3.typeface = typeface
        info4 = findViewById<TextView>(ViewIds.textInfo4)
        info4.typeface = typeface
        findViewById<TextView>(ViewIds.textScene3Result).typeface = typeface
        findViewById<Button>(ViewIds.btnListeningContinue).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnListeningPlay).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnListeningContinue).typeface = typeface
        findViewById<TextView>(ViewIds.txtListeningTitle).typeface = typeface
        listeningButton1 = findViewById<Button>(ViewIds.btnListeningLetter1)
        listeningButton2 = findViewById<Button>(ViewIds.btnListeningLetter2)
        listeningButton3 = findViewById<Button>(ViewIds.btnListeningLetter3)
        listeningButton4 = findViewById<Button>(ViewIds.btnListeningLetter4)
        listeningButton1.setOnClickListener(this)
        listeningButton2.setOnClickListener(this)
        listeningButton3.setOnClickListener(this)
        listeningButton4.setOnClickListener(this)
        listeningButton1.typeface = typeface
        listeningButton2.typeface = typeface
        listeningButton3.typeface = typeface
        listeningButton4.typeface = typeface
        scene1Buttons = ArrayList<Button>()
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter1))
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter2))
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter3))
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter4))
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter5))
        scene1Buttons.add(findViewById<Button>(ViewIds.btnScene1Letter6))
        initColorList()
        findViewById<Button>(ViewIds.btnPlayAgain4).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnPlayAgain3).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnPlayAgain2).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnPlayAgain1).setOnClickListener(this)
        findViewById<Button>(ViewIds.btnContinue1).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnContinue2).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnContinue3).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnContinue4).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnFinishLesson).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnReviewContinue).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnListeningContinue).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnFrogContinue).text = ContentLoader.localizedContinue(language)
        findViewById<Button>(ViewIds.btnPlayAgain1).text = playAgainText
        findViewById<Button>(ViewIds.btnPlayAgain2).text = playAgainText
        findViewById<Button>(ViewIds.btnPlayAgain3).text = playAgainText
        findViewById<Button>(ViewIds.btnPlayAgain4).text = playAgainText
        findViewById<Button>(ViewIds.btnFrogPlayAgain).text = playAgainText
        // The arguments are minimum 12, maximum 22, step 1, in unit 2, which is
        // TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnContinue1), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnContinue2), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnContinue3), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnContinue4), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnFinishLesson), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnReviewContinue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnListeningContinue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnPlayAgain1), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnPlayAgain2), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnPlayAgain3), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnPlayAgain4), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnFrogPlayAgain), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnFrogContinue), 12, 22, 1, 2)
        // The letter buttons may grow up to 80 sp, well above the 22 sp cap of the other buttons.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter1), 12, 80, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter2), 12, 80, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter3), 12, 80, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter4), 12, 80, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter5), 12, 80, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(ViewIds.btnScene1Letter6), 12, 80, 1, 2)
        for (button in scene1Buttons) {
            button.setOnClickListener(this)
            button.typeface = typeface
            button.includeFontPadding = false
        }
        congratImage1 = findViewById<ImageView>(ViewIds.imgCongrat1)
        congratImage2 = findViewById<ImageView>(ViewIds.imgCongrat2)
        congratImage3 = findViewById<ImageView>(ViewIds.imgCongrat3)
        // Starting invisible lets the first showCongratImage call for each image run its
        // animation.
        congratImage1.visibility = View.INVISIBLE
        congratImage2.visibility = View.INVISIBLE
        congratImage3.visibility = View.INVISIBLE
        monkeyImage = findViewById<ImageView>(ViewIds.imgMonkeyRight)
        monkeyImage.visibility = View.INVISIBLE
        // The review scene is the entry point of the scene chain.
        setupMagicBoxScene()
        showTotalPoints()
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Routes every click by view id. The continue buttons set the scene order: review to scene 1
     * and scene 1 to the chests through the monkey animation, chests to pictures and pictures to
     * grid possibly through an interstitial, grid to frog, and frog or listening to the award
     * screen.
     */
    override fun onClick(
        view: View
    ) {
        val id = view.id
        if (id == ViewIds.btnBack || id == ViewIds.relBack) {
            closeForm()
        } else if (id == ViewIds.btnScene1Letter1 ||
            id == ViewIds.btnScene1Letter2 ||
            id == ViewIds.btnScene1Letter3 ||
            id == ViewIds.btnScene1Letter4 ||
            id == ViewIds.btnScene1Letter5 ||
            id == ViewIds.btnScene1Letter6
        ) {
            onScene1LetterTapped(view as TextView)
        } else if (id == ViewIds.btnContinue1) {
            // playMonkeyAnimation(2) builds the chest scene in onMonkeyLeft once the monkey has
            // left.
            currentScene = 2
            playMonkeyAnimation(2)
        } else if (id == ViewIds.btnContinue2) {
            // The chests lead to the picture quiz, and its continue button to the letter grid,
            // either directly or after the interstitial closes.
            currentScene = 3
            if (interstitialAd != null) {
                showInterstitial()
            } else {
                setupScene3()
            }
        } else if (id == ViewIds.btnContinue3) {
            currentScene = 4
            if (interstitialAd != null) {
                showInterstitial()
            } else {
                setupScene4()
            }
        } else if (id == ViewIds.btnContinue4) {
            setupFrogScene()
        } else if (id == ViewIds.btnChest1) {
            onBoxTapped(0)
        } else if (id == ViewIds.btnChest2) {
            onBoxTapped(1)
        } else if (id == ViewIds.btnChest3) {
            onBoxTapped(2)
        } else if (id == ViewIds.btnChest4) {
            onBoxTapped(3)
        } else if (id == ViewIds.btnScene3Picture1) {
            // scene3Index equals the list size after the last question, so late taps on the
            // pictures or sound buttons are ignored rather than indexing past the end.
            if (scene3Index < scene3VocabList.size) {
                checkVocabAnswer(scene3VocabList[scene3Index].items[0].word)
            }
        } else if (id == ViewIds.btnScene3Picture2) {
            if (scene3Index < scene3VocabList.size) {
                checkVocabAnswer(scene3VocabList[scene3Index].items[1].word)
            }
        } else if (id == ViewIds.btnScene3Sound1) {
            if (scene3Index < scene3VocabList.size) {
                player = MediaPlayer()
                ContentLoader.playAudioAsset(this, scene3VocabList[scene3Index].items[0].audioName, player)
            }
        } else if (id == ViewIds.btnScene3Sound2) {
            if (scene3Index < scene3VocabList.size) {
                player = MediaPlayer()
                ContentLoader.playAudioAsset(this, scene3VocabList[scene3Index].items[1].audioName, player)
            }
        } else if (id == ViewIds.btnPlayAgain4) {
            setupScene4()
        } else if (id == ViewIds.btnPlayAgain3) {
            restartScene3()
        } else if (id == ViewIds.btnPlayAgain2) {
            restartScene2()
        } else if (id == ViewIds.btnPlayAgain1) {
            resetScene1()
        } else if (id == ViewIds.giftBox1 || id == ViewIds.giftBox2 || id == ViewIds.giftBox3) {
            // The gift's tag holds its slot index 0..2, set in setupAwardScreen.
            openGiftBox(view.tag.toString().toInt())
        } else if (id == ViewIds.btnReviewSound) {
            player = MediaPlayer()
            ContentLoader.playAudioAsset(this, audioId, player)
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .playOn(reviewText)
        } else if (id == ViewIds.btnReviewContinue) {
            playMonkeyAnimation(1)
        } else if (id == ViewIds.btnFinishLesson) {
            // The letter is recorded in UserPrefs before the completion screen opens.
            // FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack once the user
            // leaves it; this activity is not finished here.
            UserPrefs.addAlphabet(this, character)
            val award = Intent(this, CongratCompletionForm::class.java)
            award.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            award.putExtra("course_type", 0)
            award.putExtra("course_title", character)
            startActivity(award)
        } else if (id == ViewIds.btnListeningPlay) {
            // Guards the index, since it may already have moved past the last question.
            if (listeningIndex < listeningQuestions.size) {
                player = MediaPlayer()
                ContentLoader.playAudioAsset(this, listeningQuestions[listeningIndex], player)
            }
        } else if (id == ViewIds.btnListeningLetter1 ||
            id == ViewIds.btnListeningLetter2 ||
            id == ViewIds.btnListeningLetter3 ||
            id == ViewIds.btnListeningLetter4
        ) {
            checkListeningAnswer(view as Button)
        } else if (id == ViewIds.btnListeningContinue) {
            setupAwardScreen()
        } else if (id == ViewIds.btnFrogLevel4A ||
            id == ViewIds.btnFrogLevel4B ||
            id == ViewIds.btnFrogLevel4C ||
            id == ViewIds.btnFrogLevel1A ||
            id == ViewIds.btnFrogLevel1B ||
            id == ViewIds.btnFrogLevel1C ||
            id == ViewIds.btnFrogLevel2A ||
            id == ViewIds.btnFrogLevel2B ||
            id == ViewIds.btnFrogLevel2C ||
            id == ViewIds.btnFrogLevel3A ||
            id == ViewIds.btnFrogLevel3B ||
            id == ViewIds.btnFrogLevel3C
        ) {
            onFrogButtonTapped(view)
        } else if (id == ViewIds.btnFrogPlayAgain) {
            resetFrogScene()
        } else if (id == ViewIds.btnFrogContinue) {
            setupAwardScreen()
        }
    }

    /**
     * Picks one of seven praise words from ContentLoader.randomInt(0, 6) and returns it in
     * capitals. When withRawSound is true it also plays the matching raw sound through player. The
     * else branch returns the first word for any value outside 0..6.
     */
    private fun playPraise(
        withRawSound: Boolean
    ): String {
        when (ContentLoader.randomInt(0, 6)) {
            0 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.amazing)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "AMAZING"
            }
            1 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.wellDone)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "WELL-DONE"
            }
            2 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.correct)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "CORRECT"
            }
            3 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.good)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "GOOD"
            }
            4 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.awesome)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "AWESOME"
            }
            5 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.nice)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "NICE"
            }
            6 -> {
                if (withRawSound) {
                    player = MediaPlayer.create(this, DrawableIds.wonderful)
                    ContentLoader.setPlayerCallbacks(player)
                }
                return "WONDERFUL"
            }
            else -> {
                return "AMAZING"
            }
        }
    }

    /**
     * Each chest can be tapped once per round: its tag turns 1 before the lock check, and only
     * resetScene2Boxes, through setupScene2Words, clears it. The verdict waits for a pulse of 15
     * repeats at 100 ms each. answerLocked is set only in that end callback, so a second chest
     * tapped during the pulse is judged too.
     */
    private fun onBoxTapped(
        index: Int
    ) {
        if (Integer.parseInt(scene2Boxes[index].button.tag.toString()) == 1) {
            return
        }

        scene2Boxes[index].button.tag = 1

        if (answerLocked) {
            return
        }

        val tappedLetter = scene2Boxes[index].label.text.toString()

        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(15)
            .withListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {

                    // Compares normalized forms, the same form setupScene2Words used to build the
                    // labels.
                    if (ContentLoader.toNormalizedLowerCase(character) == ContentLoader.toNormalizedLowerCase(tappedLetter)) {
                        correctCount++
                        YoYo.with(Techniques.Wave)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .playOn(findViewById<View>(ViewIds.imgScene2Mascot))
                        ContentLoader.loadImage(
                            this@ABCScenesForm,
                            scene2Boxes[index].button,
                            DrawableRes.chestCorrect,
                            150,
                            150
                        )
                        YoYo.with(Techniques.Wave)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .playOn(scene2Boxes[index].button)
                        answerLocked = true
                        info2.text = playPraise(false)
                        player = MediaPlayer()
                        ContentLoader.playAudioAsset(this@ABCScenesForm, audioId, player)
                        ContentLoader.launchKonfettiFromView(congratKonfetti, scene2Boxes[index].button.parent as RelativeLayout)

                        // Six correct rounds finish the scene, while each correct answer before
                        // that starts a new round of four chests after 2000 ms. For example, after
                        // the fifth right chest correctCount is 5 and a new round starts; the
                        // sixth shows completeText and, 3000 ms later, the continue and play-again
                        // buttons.
                        if (correctCount >= 6) {
                            info2.text = completeText
                            Handler(Looper.getMainLooper()).postDelayed({
                                YoYo.with(Techniques.BounceInRight)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(1000)
                                    .repeat(0)
                                    .onStart { findViewById<Button>(ViewIds.btnContinue2).visibility = View.VISIBLE }
                                    .playOn(findViewById<Button>(ViewIds.btnContinue2))
                                YoYo.with(Techniques.BounceInLeft)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(1000)
                                    .repeat(0)
                                    .onStart { findViewById<Button>(ViewIds.btnPlayAgain2).visibility = View.VISIBLE }
                                    .playOn(findViewById<Button>(ViewIds.btnPlayAgain2))
                            }, 3000)
                            player = MediaPlayer.create(this@ABCScenesForm, DrawableIds.congrat)
                            ContentLoader.setPlayerCallbacks(player)

                            congratKonfetti.start(ContentLoader.defaultChartConfig())
                            showCongratImage(2)
                        } else {
                            Handler(Looper.getMainLooper()).postDelayed({
                                setupScene2Words()
                            }, 2000)
                        }
                    } else {
                        // A wrong chest keeps its tag 1 and the round stays unlocked, so the other
                        // chests can still be tried.
                        ContentLoader.loadImage(
                            this@ABCScenesForm,
                            scene2Boxes[index].button,
                            DrawableRes.chestWrong,
                            150,
                            150
                        )
                        info2.text = "WRONG - TRY AGAIN"
                        player = MediaPlayer.create(this@ABCScenesForm, DrawableIds.wrong)
                        ContentLoader.setPlayerCallbacks(player)
                    }

                }

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}
            }
        ).playOn(scene2Boxes[index].button)

    }

    /**
     * Opens the gift in slotIndex; answerLocked then blocks the others until setupAwardScreen runs
     * again. The bonus points go to the stored score, and a random sticker is loaded and its
     * number recorded before the box pulses 12 times and opens. AwardAnimationListener receives
     * the slot when the sticker zooms in.
     */
    private fun openGiftBox(
        slotIndex: Int
    ) {
        if (answerLocked) {
            return
        }

        answerLocked = true
        val bonusPoints = randomPoints()
        awardBonusPoints[slotIndex].text = "+" + bonusPoints + " Points"
        UserPrefs.addScore(this, bonusPoints)
        // randomStickerId sets stickerNumber as a side effect, so it must run before
        // recordStickerId for the recorded number to match the sticker shown.
        ContentLoader.loadImage(this, awardStickers[slotIndex], randomStickerId(), 170, 170)
        // The safe call skips the record when getDatabase returns null.
        ContentLoader.getDatabase()?.recordStickerId(stickerNumber)

        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                // After the pulse the gift switches to its opened picture and the sticker zooms
                // up, made visible from then on.
                override fun onAnimationEnd(animator: Animator) {
                    player = MediaPlayer.create(this@ABCScenesForm, DrawableIds.giftOpen)
                    ContentLoader.setPlayerCallbacks(player)
                    ContentLoader.loadImage(
                        this@ABCScenesForm,
                        awardGiftBoxes[slotIndex],
                        giftImageFor(slotIndex),
                        170,
                        170
                    )
                    YoYo.with(Techniques.ZoomInUp)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .repeat(0)
                        .withListener(AwardAnimationListener(this@ABCScenesForm, slotIndex))
                        .playOn(awardStickers[slotIndex])
                    awardStickers[slotIndex].visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
            .playOn(awardGiftBoxes[slotIndex])
    }

    /**
     * Shows what the two gifts not chosen held: position 0 reveals slots 1 and 2, position 1
     * reveals 0 and 2, position 2 reveals 0 and 1. Each gets an opened picture and a random
     * sticker that zooms in and then fades to 40 percent opacity. These stickers are not passed to
     * recordStickerId. A position outside 0..2 leaves both slots at 0.
     */
    fun revealAwards(position: Int) {
        var slotA = 0
        var slotB = 0
        when (position) {
            0 -> {
                slotA = 1
                slotB = 2
            }

            1 -> {
                slotA = 0
                slotB = 2
            }

            2 -> {
                slotA = 0
                slotB = 1
            }
        }

        ContentLoader.loadImage(this, awardGiftBoxes[slotA], giftImageFor(slotA), 150, 150)
        ContentLoader.loadImage(this, awardGiftBoxes[slotB], giftImageFor(slotB), 150, 150)
        ContentLoader.loadImage(this, awardStickers[slotA], randomStickerId(), 150, 150)
        ContentLoader.loadImage(this, awardStickers[slotB], randomStickerId(), 150, 150)
        awardStickers[slotA].visibility = View.VISIBLE
        awardStickers[slotB].visibility = View.VISIBLE

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    awardStickers[slotA].alpha = 0.4f
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            }).playOn(awardStickers[slotA])

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    awardStickers[slotB].alpha = 0.4f
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            }).playOn(awardStickers[slotB])
    }

    /**
     * Opened picture for each slot; any other position returns 0.
     */
    private fun giftImageFor(position: Int): Int {
        return when (position) {
            0 -> DrawableRes.giftOpened1
            1 -> DrawableRes.giftOpened2
            2 -> DrawableRes.giftOpened3
            else -> 0
        }
    }

    /**
     * Bonus points from ContentLoader.randomInt(30, 60).
     */
    private fun randomPoints(
    ): Int {
        return ContentLoader.randomInt(30, 60)
    }

    /**
     * Draws a number with ContentLoader.randomInt(1, 36), stores it in stickerNumber, and turns it
     * into a resource through the name 'sticker_' plus padNumber3Digits of that number.
     */
    private fun randomStickerId(
    ): Int {
        stickerNumber = ContentLoader.randomInt(1, 36)
        val name = "sticker_" + ContentLoader.padNumber3Digits(stickerNumber)
        return ContentLoader.getStickerResource(this, name)
    }

    /**
     * Plays the monkey before a scene change: it swings while bouncing in from the right after 10
     * ms, slides out after 1500 ms, and onMonkeyLeft then builds the target scene. monkeyAnimating
     * drops repeat taps until the slide-out ends.
     */
    private fun playMonkeyAnimation(
        target: Int
    ) {
        if (monkeyAnimating) {
            return
        }

        monkeyAnimating = true
        monkeyImage.visibility = View.INVISIBLE
        if (monkeyImage.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(15)
                .playOn(monkeyImage)
            Handler(Looper.getMainLooper()).postDelayed({ animateMonkeyIn() }, 10)
            Handler(Looper.getMainLooper()).postDelayed({ animateMonkeyOut(target) }, 1500)
        }
    }

    private fun animateMonkeyIn(
    ) {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showMonkey(it) }
            .playOn(monkeyImage)
    }

    private fun animateMonkeyOut(
        target: Int
    ) {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onEnd { onMonkeyLeft(target, it) }
            .playOn(monkeyImage)
    }

    private fun showMonkey(
        animator: Animator
    ) {
        monkeyImage.visibility = View.VISIBLE
    }

    /**
     * Target 1 builds scene 1 and target 2 the chest scene; any other value only clears the flag.
     */
    private fun onMonkeyLeft(
        target: Int,
        animator: Animator
    ) {
        monkeyImage.visibility = View.INVISIBLE
        monkeyAnimating = false
        if (target == 1) {
            setupScene1()
        } else if (target == 2) {
            setupScene2Boxes()
        }
    }

    /**
     * A button reacts once: tag 1 marks it tapped until a scene-1 setup resets the tags. Each tap
     * plays the letter, swings the mascot, zooms the button out with ContinueAnimationListener
     * attached, and shows a congratulation image for a level from ContentLoader.randomInt(1, 3).
     */
    private fun onScene1LetterTapped(
        view: TextView
    ) {
        if (Integer.parseInt(view.tag.toString()) == 1) {
            return
        }
        view.tag = 1
        player = MediaPlayer()
        ContentLoader.playAudioAsset(this, audioId, player)
        YoYo.with(Techniques.Swing)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1200)
            .repeat(0)
            .playOn(findViewById<ImageView>(ViewIds.imgScene1Mascot))
        YoYo.with(Techniques.ZoomOutUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .withListener(ContinueAnimationListener(view, this))
            .playOn(view)
        showCongratImage(ContentLoader.randomInt(1, 3))
    }

    /**
     * Keeps the input for a 0 from ContentLoader.randomInt(0, 1) and upper-cases it otherwise; the
     * frog labels arrive lowercased, so the result is either case.
     */
    private fun randomizeCase(
        input: String
    ): String {
        return if (ContentLoader.randomInt(0, 1) == 0) {
            input
        } else {
            input.uppercase()
        }
    }

    /**
     * Moves to the next listening question and lays out four choices: the answer plus up to three
     * entries of the shuffled listeningLetters. For example, with two letters index reaches 3, so
     * one copy of the first letter pads the list. The choices are shuffled, given random case,
     * their backgrounds reset and the question played; past the last question the complete layout
     * appears instead.
     */
    private fun advanceListening(
    ) {
        listeningIndex++

        if (listeningIndex < listeningQuestions.size) {
            answerLocked = false
            val shuffled = ArrayList<String>()
            // A question string serves both as the audio asset played and as the text the right
            // button must show, ignoring case.
            shuffled.add(listeningQuestions[listeningIndex])
            listeningLetters.shuffle()
            var index = 1
            for (s in listeningLetters) {
                shuffled.add(s)
                index++
                if (index >= 4) break
            }
            // pad with the first letter when fewer than four choices exist
            if (index < 4) {
                val missing = 4 - index
                for (i in 1..missing) {
                    // Padding reads listeningLetters[0], so the list needs at least one entry
                    // whenever padding happens.
                    shuffled.add(listeningLetters[0])
                }
            }
            shuffled.shuffle()
            listeningButton1.text = randomizeLetters(shuffled[0])
            listeningButton2.text = randomizeLetters(shuffled[1])
            listeningButton3.text = randomizeLetters(shuffled[2])
            listeningButton4.text = randomizeLetters(shuffled[3])
            listeningButton1.setBackgroundResource(DrawableRes.listeningButtonNormal)
            listeningButton2.setBackgroundResource(DrawableRes.listeningButtonNormal)
            listeningButton3.setBackgroundResource(DrawableRes.listeningButtonNormal)
            listeningButton4.setBackgroundResource(DrawableRes.listeningButtonNormal)
            player = MediaPlayer()
            ContentLoader.playAudioAsset(this, listeningQuestions[listeningIndex], player)
        } else {
            findViewById<LinearLayout>(ViewIds.layoutListeningComplete).visibility = View.VISIBLE
        }
    }

    /**
     * Compares the button text with the current question ignoring case, which undoes
     * randomizeLetters. A right answer locks input and advances after 2000 ms; a wrong one only
     * marks that button, leaving the others open.
     */
    private fun checkListeningAnswer(
        button: Button
    ) {
        if (answerLocked) {
            return
        }

        val tappedLetter = button.text.toString()
        if (tappedLetter.equals(listeningQuestions[listeningIndex], ignoreCase = true)) {
            answerLocked = true
            button.setBackgroundResource(DrawableRes.listeningButtonCorrect)
            Handler(Looper.getMainLooper()).postDelayed({ advanceListening() }, 2000)
        } else {
            button.setBackgroundResource(DrawableRes.listeningButtonWrong)
        }
    }

    /**
     * Unlike randomizeCase, this lowercases on 0 as well, so the result is fully lower or fully
     * upper case whatever the input.
     */
    private fun randomizeLetters(
        letter: String
    ): String {
        return if (ContentLoader.randomInt(0, 1) == 0) {
            letter.lowercase()
        } else {
            letter.uppercase()
        }
    }

    /**
     * Reads the word list named after the normalized target and builds six questions, each pairing
     * letter word i with a shuffled distractor. The file must yield at least twelve entries. The
     * questions are then shuffled, so their order changes on every build.
     */
    private fun buildScene3Vocab(
    ) {
        scene3VocabList = ArrayList<VocabPair>()
        val words = ContentLoader.loadWordList(
            this,
            "abc_scene3_" + ContentLoader.toNormalizedLowerCase(character) + ".txt"
        )
        // entries 0..5 match the letter, entries 6..11 are distractors
        val randomWords = ArrayList<WordItem>()
        for (i in 6..11) {
            randomWords.add(words[i])
        }
        randomWords.shuffle()
        for (i in 0..5) {
            scene3VocabList.add(
                VocabPair(
                    arrayListOf(words[i], randomWords[i])
                )
            )
        }
        scene3VocabList.shuffle()
    }

    /**
     * A word counts as right when it contains the target anywhere after trimming and lowercasing,
     * not only at its start; with target 'a', both 'apple' and 'cat' pass. A right answer locks
     * input, shows the word and plays the matching audio, and the next question loads 2000 ms
     * after the result banner bounces in. A wrong answer keeps input open.
     */
    private fun checkVocabAnswer(
        word: String
    ) {
        if (answerLocked) {
            return
        }

        if (
            word.trim().lowercase()
                .contains(character.trim().lowercase())
        ) {
            answerLocked = true
            scene3ResultLayout.setBackgroundResource(DrawableRes.resultCorrectBackground)
            scene3ResultText.text = word
            playPraise(false)
            // items[0] is tried first, so when both words contain the target its audio plays even
            // if the other picture was tapped.
            val item = if (
                scene3VocabList[scene3Index].items[0].word.lowercase()
                    .contains(character.lowercase())
            ) {
                scene3VocabList[scene3Index].items[0]
            } else {
                scene3VocabList[scene3Index].items[1]
            }
            player = MediaPlayer()
            ContentLoader.playAudioAsset(this, item.audioName, player)
        } else {
            answerLocked = false
            scene3ResultLayout.setBackgroundResource(DrawableRes.resultWrongBackground)
            scene3ResultText.text = "WRONG - TRY AGAIN"
            player = MediaPlayer.create(this, DrawableIds.incorrect)
            ContentLoader.setPlayerCallbacks(player)
        }

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Posted, so the banner becomes visible on a later main-loop pass after the
                    // animation has started.
                    Handler(Looper.getMainLooper()).post {
                        scene3ResultLayout.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Only a right answer moves on; after a wrong one the same pictures stay for
                    // another try.
                    if (answerLocked) {
                        Handler(Looper.getMainLooper()).postDelayed({ nextVocabQuestion() }, 2000)
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
            }
        ).playOn(scene3ResultLayout)
    }

    /**
     * Advances scene3Index. Within range it hides the result and buttons and shows the two
     * pictures in random order. Past the last question it shows completeText, celebrates, and
     * brings in the continue and play-again buttons after 3000 ms. answerLocked stays as the last
     * right answer set it, so the pictures no longer respond.
     */
    private fun nextVocabQuestion(
    ) {
        scene3Index++
        if (scene3Index < scene3VocabList.size) {
            answerLocked = false
            findViewById<Button>(ViewIds.btnContinue3).visibility = View.INVISIBLE
            findViewById<Button>(ViewIds.btnPlayAgain3).visibility = View.INVISIBLE
            scene3ResultLayout.visibility = View.INVISIBLE
            // Shuffling the pair decides which side holds the letter word.
            scene3VocabList[scene3Index].items.shuffle()
            val words = scene3VocabList[scene3Index].items
            ContentLoader.loadImage(this, scene3Pictures[0].picture, words[0].imageName, 200, 200)
            ContentLoader.loadImage(this, scene3Pictures[1].picture, words[1].imageName, 200, 200)
            info3.text = "Which picture starts with '" + ContentLoader.toNormalizedLowerCase(character) + "'"
        } else {
            scene3ResultText.text = completeText
            Handler(Looper.getMainLooper()).postDelayed({ showResultButtons() }, 3000)
            player = MediaPlayer.create(this, DrawableIds.congrat)
            ContentLoader.setPlayerCallbacks(player)
            congratKonfetti.start(ContentLoader.defaultChartConfig())
            showCongratImage(1)
        }
    }

    /**
     * Bounces in the continue and play-again buttons of the picture quiz, making each visible as
     * its animation starts.
     */
    private fun showResultButtons(
    ) {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showContinueButton(it) }
            .playOn(findViewById<Button>(ViewIds.btnContinue3))
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showRetryButton(it) }
            .playOn(findViewById<Button>(ViewIds.btnPlayAgain3))
    }

    /**
     * End callback for bounceInView; hands the view to the endless startBounce.
     */
    private fun startBounceLoop(
        target: View,
        animator: Animator
    ) {
        startBounce(target)
    }

    /**
     * Final step of the review reveal: the letter bounces up, and once it lands the continue and
     * sound buttons appear.
     */
    private fun animateReviewText(
    ) {
        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(500)
            .repeat(0)
            .onStart { showReviewText(it) }
            .onEnd { showNextButtons(it) }
            .playOn(reviewText)
    }

    /**
     * Seven repeats of a 200 ms bounce run before the box opens.
     */
    private fun bounceMagicBox(
        animator: Animator
    ) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(7)
            .onEnd { revealMagicBox(it) }
            .playOn(magicBox)
    }

    /**
     * Repeat -1 keeps the bounce going with no end callback, so the target bounces until something
     * else animates it.
     */
    private fun startBounce(
        target: View
    ) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1500)
            .repeat(-1)
            .playOn(target)
    }

    /**
     * The text and the tag are cleared, so a blank button is not taken for the target until
     * fillChoiceButtons sets that level again.
     */
    private fun clearLevel1Labels(
    ) {
        for (button in frogJumpLevel1) {
            button.text = ""
            button.tag = 0
        }
    }

    private fun clearLevel2Labels(
    ) {
        for (button in frogJumpLevel2) {
            button.text = ""
            button.tag = 0
        }
    }

    private fun clearLevel3Labels(
    ) {
        for (button in frogJumpLevel3) {
            button.text = ""
            button.tag = 0
        }
    }

    private fun clearLevel4Labels(
    ) {
        for (button in frogJumpLevel4) {
            button.text = ""
        }
    }

    // bounces the frog in place, then moves it onto the target once layout is ready
    private fun jumpFrog(
        from: View,
        to: View
    ) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(5)
            .playOn(from)
        Handler(Looper.getMainLooper()).postDelayed({ waitForNextDraw(from, to) }, 1000)
    }

    /**
     * PreDrawListener is registered on the view tree of from, with both views and this activity,
     * so the move runs just before the next draw.
     */
    private fun waitForNextDraw(
        from: View,
        to: View
    ) {
        from.viewTreeObserver
            .addOnPreDrawListener(PreDrawListener(from, to, this))
    }

    /**
     * First link of the chest reveal chain started in setupScene2Words.
     */
    private fun revealBox1Picture(
        animator: Animator
    ) {
        scene2Boxes[0].button.visibility = View.VISIBLE
    }

    /**
     * Shows box 1's label and starts box 2 from the right. Each revealBoxN shows the previous
     * label and starts the next box, and revealBox4Label ends the chain.
     */
    private fun revealBox2(
        animator: Animator
    ) {
        scene2Boxes[0].label.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { revealBox2Picture(it) }
            .onEnd { revealBox3(it) }
            .playOn(scene2Boxes[1].button)
    }

    private fun revealBox2Picture(
        animator: Animator
    ) {
        scene2Boxes[1].button.visibility = View.VISIBLE
    }

    private fun revealBox3(
        animator: Animator
    ) {
        scene2Boxes[1].label.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { revealBox3Picture(it) }
            .onEnd { revealBox4(it) }
            .playOn(scene2Boxes[2].button)
    }

    private fun revealBox3Picture(
        animator: Animator
    ) {
        scene2Boxes[2].button.visibility = View.VISIBLE
    }

    private fun revealBox4(
        animator: Animator
    ) {
        scene2Boxes[2].label.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { revealBox4Picture(it) }
            .onEnd { revealBox4Label(it) }
            .playOn(scene2Boxes[3].button)
    }

    private fun revealBox4Picture(
        animator: Animator
    ) {
        scene2Boxes[3].button.visibility = View.VISIBLE
    }

    private fun revealBox4Label(
        animator: Animator
    ) {
        scene2Boxes[3].label.visibility = View.VISIBLE
    }

    private fun showMagicBox(
        animator: Animator
    ) {
        magicBox.visibility = View.VISIBLE
    }

    /**
     * Swaps in the open box picture and, 300 ms later, brings in the letter.
     */
    private fun revealMagicBox(
        animator: Animator
    ) {
        ContentLoader.loadImage(this, magicBox, DrawableRes.magicBoxOpen, 200, 200)
        Handler(Looper.getMainLooper()).postDelayed({ animateReviewText() }, 300)
    }

    private fun showReviewText(
        animator: Animator
    ) {
        reviewText.visibility = View.VISIBLE
    }

    /**
     * Makes both buttons visible before their bounce-in, since setupMagicBoxScene left them
     * invisible.
     */
    private fun showNextButtons(
        animator: Animator
    ) {
        findViewById<Button>(ViewIds.btnReviewContinue).visibility = View.VISIBLE
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .playOn(findViewById<Button>(ViewIds.btnReviewContinue))
        findViewById<ImageButton>(ViewIds.btnReviewSound).visibility = View.VISIBLE
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .playOn(findViewById<ImageButton>(ViewIds.btnReviewSound))
    }

    private fun showContinueButton(
        animator: Animator
    ) {
        findViewById<Button>(ViewIds.btnContinue3).visibility = View.VISIBLE
    }

    private fun showRetryButton(
        animator: Animator
    ) {
        findViewById<Button>(ViewIds.btnPlayAgain3).visibility = View.VISIBLE
    }

    private fun showGridContinueButton(
        animator: Animator
    ) {
        findViewById<Button>(ViewIds.btnContinue4).visibility = View.VISIBLE
    }

    private fun showGridPlayAgainButton(
        animator: Animator
    ) {
        findViewById<Button>(ViewIds.btnPlayAgain4).visibility = View.VISIBLE
    }

    /**
     * Grid version of showResultButtons; it undoes the GONE set in setupScene4.
     */
    private fun showCompletionButtons(
    ) {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showGridContinueButton(it) }
            .playOn(findViewById<Button>(ViewIds.btnContinue4))
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showGridPlayAgainButton(it) }
            .playOn(findViewById<Button>(ViewIds.btnPlayAgain4))
    }

    /**
     * Every tap plays a rubber-band effect, even after the scene is locked. A tile whose text
     * equals the target ignoring case and whose state is 0 is marked found, turns yellow and fills
     * the next gem; the third find fills gem index 2. The seventh find, with seven gems, completes
     * the scene. Any other tap plays the wrong sound, including a target tile already found.
     */
    private fun onLetterTileClicked(
        view: View
    ) {
        val label = view as TextView
        // The position comes from the tag set in TileAdapter.getView, so it indexes the tapped
        // tile in scene4Data.
        val position = label.tag as Int
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(label)
        if (answerLocked) {
            return
        }
        val tappedLetter = label.text.toString()
        if (tappedLetter.equals(character, ignoreCase = true)) {
            if (scene4Data[position].state == 0) {
                correctCount++
                label.setTextColor(Color.YELLOW)
                // Storing state 1 keeps the yellow colour when the row is rebound after scrolling.
                scene4Data[position].state = 1
                ContentLoader.loadImage(this, scene4Gems[correctCount - 1], DrawableRes.gemFilled, 100, 100)
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(scene4Gems[correctCount - 1])
                if (correctCount >= scene4Gems.size) {
                    answerLocked = true
                    Handler(Looper.getMainLooper()).postDelayed({ showCompletionButtons() }, 3000)
                    info4.text = completeText
                    player = MediaPlayer.create(this, DrawableIds.congrat)
                    ContentLoader.setPlayerCallbacks(player)

                    congratKonfetti.start(ContentLoader.defaultChartConfig())
                    YoYo.with(Techniques.Swing)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .repeat(0)
                        .playOn(findViewById<View>(ViewIds.imgScene4Mascot))
                    showCongratImage(3)
                } else {
                    player = MediaPlayer()
                    ContentLoader.playAudioAsset(this, audioId, player)
                }
                return
            }
        }
        // a wrong letter or an already found tile
        player = MediaPlayer.create(this, DrawableIds.wrong)
        ContentLoader.setPlayerCallbacks(player)
    }

    /**
     * Back leaves the lesson through closeForm, the same path as the on-screen back controls.
     */
    override fun onBackPressed(
    ) {
        closeForm()
    }

    override fun onResume(
    ) {
        super.onResume()
    }

    override fun onPause(
    ) {
        super.onPause()
    }

    override fun onDestroy(
    ) {
        super.onDestroy()
    }
}
