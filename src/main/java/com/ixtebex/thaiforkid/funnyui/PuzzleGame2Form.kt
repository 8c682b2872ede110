/*
 * Runs a picture puzzle for vocabulary words: each word's image is cut into a 2x2 or 3x3 grid of
 * shuffled tiles that the player swaps by dragging one cell onto another. onCreate reads the mode
 * from the intent, loads and shuffles the word list, and builds the grid once; later words reuse
 * those cells through advanceWord, showWordPuzzle and cropAndSlice. The drag handlers share
 * pieceOrder, pieceBitmaps and puzzleSolved, and a solve awards points, reveals the word and
 * offers the continue bar. In course mode the first solve shows a result overlay that records
 * course progress and leads to CongratCompletionForm.
 */
package com.ixtebex.thaiforkid.funnyui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.topics.FlyingCoinAnimation
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R
import com.ixtebex.thaiforkid.R.raw as SoundIds
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem

import java.io.IOException

import nl.dionsegijn.konfetti.xml.KonfettiView

/**
 * Implements View.OnClickListener itself, so one onClick serves the back, continue, stickers,
 * course-next and sound buttons registered in onCreate and setupViews.
 */
class PuzzleGame2Form : EdgeToEdgeActivity(), View.OnClickListener {
    /**
     * Index into wordList of the word on screen; starts at 0 and changes only in advanceWord.
     */
    private var wordIndex: Int = 0
    private var txtWord: TextView? = null
    private var loadingText: TextView? = null
    private var relBottomContainer: RelativeLayout? = null
    private var btnContinue: Button? = null
    private var puzzleContainer: LinearLayout? = null
    /**
     * Grid cells in row-major order (row 0 left to right, then row 1). Filled once in
     * buildPuzzleGrid and reused for every later word; a cell's position here is the slot index
     * used by pieceOrder.
     */
    private var imageViews: Array<ImageView> = arrayOf()
    /**
     * Cells per side: 2 when levelGame is 0, otherwise 3, set in onCreate before any slicing.
     */
    private var gridSize: Int = 1
    /**
     * Course level from the intent; 1 or 2 choose which vocab-course progress showResult advances,
     * and it is passed on to CongratCompletionForm.
     */
    private var level: Int = 0
    private var levelGame: Int = 0
    /**
     * Tiles of the current picture in solved order, cut row by row; cleared in showWordPuzzle
     * before the next picture is sliced.
     */
    private val pieceBitmaps: ArrayList<Bitmap> = arrayListOf()
    /**
     * pieceOrder[slot] is the index in pieceBitmaps of the tile shown in imageViews[slot]; the
     * puzzle counts as solved when it reads 0, 1, 2, ... in order.
     */
    private val pieceOrder: ArrayList<Int> = arrayListOf()
    /**
     * Once true, drag starts and drops are refused; showWordPuzzle resets it for the next word.
     */
    private var puzzleSolved: Boolean = false
    /**
     * Score shown on screen; seeded from UserPrefs in onCreate and raised one coin at a time by
     * playScoreBounce.
     */
    private var score: Int = 0
    private var scoreView: TextView? = null
    private var topic: String = ""
    private var wordList: ArrayList<WordItem>? = null

    private lateinit var player: MediaPlayer

    private var calledFromCourse: Boolean = false

    private var courseId: Int = 0
    private var courseTitle: String = ""
    private var relCourseResult: RelativeLayout? = null
    private var btnCourseNext: Button? = null
    private var language = "en"
    private var goodJobText: String = ""
    private var completedAllText: String = ""
    private var playAgainText: String = ""
    /**
     * Black 1-pixel lines between cells, hidden on a solve so the picture appears whole and shown
     * again for the next word.
     */
    private var dividerViews: ArrayList<View> = arrayListOf<View>()


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.relBack -> {
                finish()
            }

            R.id.btnContinue -> {
                advanceWord()
            }

            R.id.relStickers -> {
                startActivity(Intent(this, GetStickersForm::class.java))
            }


            // Opens CongratCompletionForm with FLAG_ACTIVITY_NO_HISTORY, so that screen is not
            // kept in the back stack once the user leaves it.
            R.id.btnCourseNext -> {
                val intent = Intent(this, CongratCompletionForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("course_type", 1)
                intent.putExtra("course_title", courseTitle)
                intent.putExtra("level", level)
                startActivity(intent)
            }

            R.id.btnSound -> {
                // A fresh MediaPlayer per press, stored in the shared player field that the solve
                // handler and showResult also reassign.
                player = MediaPlayer()
                val word = wordList!![wordIndex]
                ContentLoader.playOrSpeak(this, word, null, player)
            }


        }
    }


    /**
     * Order matters: setupViews and loadWords must run before loadWordPuzzle, which reads wordList
     * and the views; wordList needs at least one word because index 0 is read at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_game2)

        language = UserPrefs.getLanguage(this)
        loadLocalizedTexts()


        // Extras are required; a missing bundle makes the !! throw. Course mode also needs
        // course_title, and topic mode needs Topic.
        level = intent.extras!!.getInt("level")
        levelGame = intent.extras!!.getInt("level_game")
        topic = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topic = intent.extras!!.getString("Topic")!!
        }

        val titleText = findViewById<TextView>(R.id.txtTitle)
        titleText.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        if (!calledFromCourse) {
            titleText.text = "Puzzle"
        } else {
            titleText.text = courseTitle
        }

        findViewById<LinearLayout>(R.id.llScore).setBackgroundColor(Color.parseColor("#53BBFC"))
        val llPoint = findViewById<View>(R.id.llScore)
        ContentLoader.setCornerRadii(
            llPoint,
            10.0f,
            0.0f,
            0.0f,
            10.0f
        )

        // score
        scoreView = findViewById<TextView>(R.id.txtScore)
        scoreView!!.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        score = UserPrefs.getScore(this)
        scoreView!!.text = score.toString()

        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        // size of puzzle grid
        val containerSize = (330 * resources.displayMetrics.density).toInt()
        // The container is fixed at 330 dp square (990 px at density 3), so the equal-weight rows
        // and cells come out square.
        puzzleContainer = findViewById<LinearLayout>(R.id.puzzleContainer)
        val params = RelativeLayout.LayoutParams(containerSize, containerSize)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        puzzleContainer!!.layoutParams = params

        // The same levelGame test later picks 3 or 5 points on a solve.
        gridSize = if (levelGame == 0) 2 else 3
        txtWord = findViewById<TextView>(R.id.txtWord)
        loadingText = findViewById<TextView>(R.id.txtLoading)
        btnContinue = findViewById<Button>(R.id.btnContinue)
        ContentLoader.setRoundCorners(
            btnContinue!!,
            15f
        )
        btnContinue!!.setOnClickListener(this)


        relBottomContainer = findViewById<RelativeLayout>(R.id.relBottomContainer)

        setupViews()

        loadWords()
        loadWordPuzzle()
    }


    private fun playScoreBounce() {
        val coinImage = findViewById<ImageView>(R.id.TipRecImg)
        val scoreTarget = findViewById<View>(R.id.scoreTarget)
        // Uses the same 3 or 5 as the points added on solve. Each onCoinArrived adds one to the shown
        // score, so the label catches up with what UserPrefs.addScore already saved.
        val step = if(levelGame == 0) 3 else 5
        FlyingCoinAnimation(coinImage, scoreTarget,step, 100f)
            .setDuration(1000L)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {
                }

                override fun onCoinArrived(coinNumber:Int) {
                    score += 1
                    scoreView!!.text = score.toString()
                }

                override fun onEnd() {

                }

                override fun onCancel() {
                }

                override fun onRepeat() {}
            })
            .start()
    }

    /**
     * Keys and defaults are positional: loaded[i] belongs to the i-th key, so the key list,
     * default list and the three assignments must stay in the same order.
     */
    private fun loadLocalizedTexts() {
        val loaded = ContentLoader.loadTranslationsWithDefaults(
            this,
            "localization/puzzle_form.txt",
            language,
            listOf("goodjob", "completed_all", "play_again"),
            listOf("Good job", "You have completed the lessons", "Play again")
        )
        goodJobText = loaded[0]
        completedAllText = loaded[1]
        playAgainText = loaded[2]
    }

    /**
     * The list is shuffled once here; in topic mode later rounds replay it in this same order
     * after wrapping.
     */
    private fun loadWords() {
        if (!calledFromCourse) {
            wordList = ContentLoader.wordsForTopic(this, topic)
        } else {
            wordList = ContentLoader.loadVocabCourse(this, courseId)
        }
        wordList?.shuffle()
    }

    /**
     * Used only for the first word: it creates the row layouts, cells and dividers. Later words
     * keep these views and go through cropAndSlice instead.
     */
    private fun buildPuzzleGrid(bitmap: Bitmap) {
        // Integer division drops the remainder; a 500x400 bitmap with gridSize 2 gives 250x200
        // tiles, which FIT_XY then stretches into square cells.
        val pieceWidth = bitmap.width / gridSize
        val pieceHeight = bitmap.height / gridSize

        // Crop into pieces
        for (y in 0 until gridSize) {
            for (x in 0 until gridSize) {
                val piece = Bitmap.createBitmap(
                    bitmap,
                    x * pieceWidth,
                    y * pieceHeight,
                    pieceWidth,
                    pieceHeight
                )
                // Pieces are appended row by row, so a piece's index is y * gridSize + x, matching
                // the slot order of imageViews.
                pieceBitmaps.add(piece)
            }
        }

        // Random order
        pieceOrder.addAll(0 until pieceBitmaps.size)
        // pieceOrder is not cleared first, so this relies on being called once while the list is
        // still empty.
        pieceOrder.shuffle()

        val tempImageViews = mutableListOf<ImageView>()

        // Build grid layout
        for (row in 0 until gridSize) {
            // Each row has height 0 and weight 1, so rows split the container height equally;
            // cells split each row's width the same way.
            val rowLayout = LinearLayout(this)
            rowLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
            rowLayout.orientation = LinearLayout.HORIZONTAL

            for (col in 0 until gridSize) {
                val iv = ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    scaleType = ImageView.ScaleType.FIT_XY
                    adjustViewBounds = true
                    setBackgroundColor(Color.WHITE)
                }

                rowLayout.addView(iv)
                tempImageViews.add(iv)

                // Vertical divider
                if (col < gridSize - 1) {
                    // Dividers go only between cells: gridSize-1 per row plus gridSize-1 between
                    // rows, so 3 for a 2x2 grid and 8 for 3x3.
                    val vDivider = View(this)
                    vDivider.layoutParams = LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                    vDivider.setBackgroundColor(Color.BLACK)
                    rowLayout.addView(vDivider)
                    dividerViews.add(vDivider)
                }
            }

            puzzleContainer!!.addView(rowLayout)

            // Horizontal divider
            if (row < gridSize - 1) {
                val hDivider = View(this)
                hDivider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                hDivider.setBackgroundColor(Color.BLACK)
                puzzleContainer!!.addView(hDivider)
                dividerViews.add(hDivider)
            }
        }

        // Convert temp list to fixed array
        imageViews = tempImageViews.toTypedArray()

        // Set images in shuffled order
        for (i in imageViews.indices) {
            // Slot i shows piece pieceOrder[i]. Listeners are attached here once per cell and
            // serve every later word.
            imageViews[i].setImageBitmap(pieceBitmaps[pieceOrder[i]])
            setupTileListeners(imageViews[i])
        }
    }

    /**
     * Called for each word after the first; it reuses the existing imageViews and expects
     * pieceBitmaps to be empty, which showWordPuzzle ensures.
     */
    private fun cropAndSlice(bitmap: Bitmap) {
        // 1. Square crop from the top-left corner
        val size = minOf(bitmap.width, bitmap.height)
        val xOffset = 0
        val yOffset = 0
        val squared = Bitmap.createBitmap(bitmap, xOffset, yOffset, size, size)

        // 2. Resize so the side divides evenly into the grid
        val pieceSize = size / gridSize
        // For a 500x400 image and gridSize 3: size 400, pieceSize 133, perfectSize 399, so the
        // square is scaled to 399 px and cut into nine 133 px tiles with nothing left over.
        val perfectSize = pieceSize * gridSize
        val scaled = Bitmap.createScaledBitmap(squared, perfectSize, perfectSize, true)

        // 3. Slice into tiles
        for (row in 0 until gridSize) {
            for (col in 0 until gridSize) {
                val piece = Bitmap.createBitmap(
                    scaled,
                    col * pieceSize,
                    row * pieceSize,
                    pieceSize,
                    pieceSize
                )
                pieceBitmaps.add(piece)
            }
        }

        // 4. Shuffle
        pieceOrder.clear()
        // Rebuilt from scratch because the previous word left pieceOrder in its solved 0..n-1
        // state.
        pieceOrder.addAll(0 until pieceBitmaps.size)
        pieceOrder.shuffle()

        // 5. Apply to ImageViews
        for (i in imageViews.indices) {
            // Listeners are not reattached; those from buildPuzzleGrid still work because they
            // read imageViews and pieceOrder at drop time.
            imageViews[i].setImageBitmap(pieceBitmaps[pieceOrder[i]])
        }
    }


    /**
     * Topic mode steps to the next word and wraps to 0 after the last, so with 5 words index 4
     * goes back to 0; course mode ends with showResult.
     */
    private fun advanceWord() {

        if (wordIndex < (wordList!!.size - 1)) {
            wordIndex += 1
            // In course mode the result is shown once a word has been solved
            if (wordIndex >= 1 && calledFromCourse) {
                showResult(true)
                return
            }
            showWordPuzzle()
        } else {
            if (calledFromCourse) {
                showResult(true)
                return
            }
            wordIndex = 0
            showWordPuzzle()
        }
    }

    private fun showWordPuzzle() {
        // Re-enables dragging, which the previous solve turned off.
        puzzleSolved = false

        // The word and the continue bar stay hidden until the next solve animates them in.
        relBottomContainer!!.visibility = View.INVISIBLE
        txtWord!!.visibility = View.INVISIBLE
        txtWord!!.text = wordList!![wordIndex].thai
        pieceBitmaps.clear()
        // Undoes the GONE set on a solve.
        for (divider in dividerViews) {
            divider.visibility = View.VISIBLE
        }
        try {
            loadingText!!.visibility = View.INVISIBLE
            val inputStream = assets.open("images/vocab/${wordList!![wordIndex].imageName}.png")
            val newBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            cropAndSlice(newBitmap)
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to load new image", Toast.LENGTH_SHORT).show()
        }

    }

    private fun setupViews() {

        // The course result overlay starts hidden and is shown only by showResult.
        relCourseResult = findViewById<RelativeLayout>(R.id.relCourseResult)
        relCourseResult!!.visibility = View.INVISIBLE

        //result title
        val txtResult = findViewById<TextView>(R.id.txtResult)
        txtResult.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        //result description
        val txtResultDesc = findViewById<TextView>(R.id.txtResultDesc)
        txtResultDesc.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        //result point
        val txtResultAmplifier = findViewById<TextView>(R.id.txtResultAmplifier)
        txtResultAmplifier.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        //next button
        btnCourseNext = findViewById<Button>(R.id.btnCourseNext)
        btnCourseNext!!.setTypeface(
            TypefaceCache.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        btnCourseNext!!.setOnClickListener(this)
        findViewById<View>(R.id.btnSound).setOnClickListener(this)

        //sticker icon
        ContentLoader.loadImage(
            this,
            findViewById<ImageButton>(R.id.relStickers),
            DrawableRes.stickerIcon,
            100,
            100
        )
        findViewById<ImageButton>(R.id.relStickers).setOnClickListener(this)
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun setupTileListeners(view: ImageView) {
        // A press on a cell starts a system drag with the cell itself as localState, which the
        // drop handler reads back to find the source; other touch actions are left unhandled.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (puzzleSolved) return@setOnTouchListener false

                val clipData = ClipData.newPlainText("", "")
                val shadow = View.DragShadowBuilder(v)
                v.startDrag(clipData, shadow, v, 0)
                true
            } else false
        }

        view.setOnDragListener { v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // Returning false at drag start means this cell receives no more events for
                    // that drag, so nothing can be dropped once solved.
                    if (puzzleSolved) return@setOnDragListener false
                    true
                }
                DragEvent.ACTION_DROP -> {
                    if (puzzleSolved) return@setOnDragListener false

                    // Drops that carry no ImageView as local state are ignored.
                    val draggedView = event.localState as? ImageView ?: return@setOnDragListener false
                    val targetView = v as ImageView

                    // Swap bitmaps
                    if (draggedView != targetView) {
                        // Dropping a cell on itself changes nothing, and only cells holding a
                        // BitmapDrawable can be swapped.
                        val draggedBitmap = (draggedView.drawable as? BitmapDrawable)?.bitmap ?: return@setOnDragListener false
                        val targetBitmap = (targetView.drawable as? BitmapDrawable)?.bitmap ?: return@setOnDragListener false

                        draggedView.setImageBitmap(targetBitmap)
                        targetView.setImageBitmap(draggedBitmap)

                        // Swap indexes
                        val fromIndex = imageViews.indexOf(draggedView)
                        val toIndex = imageViews.indexOf(targetView)
                        // Kotlin swap idiom: the right side reads the old value at toIndex, also
                        // writes the old fromIndex value into toIndex, and the old toIndex value
                        // is then stored at fromIndex.
                        pieceOrder[fromIndex] = pieceOrder[toIndex].also { pieceOrder[toIndex] = pieceOrder[fromIndex] }

                        // Check solved
                        if (pieceOrder == (0 until pieceBitmaps.size).toList()) {
                            // Reached only when every slot holds its own piece. With 2x2 and
                            // [2,0,1,3], dropping slot 0 onto slot 2 gives [1,0,2,3], then slot 0
                            // onto slot 1 gives [0,1,2,3]. The flag is set first so no further
                            // drags start.
                            puzzleSolved = true
                            // Matches the step in playScoreBounce. The stored score is raised
                            // here, while the on-screen count is raised one at a time in
                            // onCoinArrived.
                            val point = if (levelGame == 0) 3 else 5
                            UserPrefs.addScore(this, point)
                            ContentLoader.setPoints( ContentLoader.getPoints() + point)
                            ContentLoader.saveProgress(this)

                            // Plays the solved word through playOrSpeak with a new player, as the
                            // sound button does.
                            player = MediaPlayer()
                            val word = wordList!![wordIndex]
                            ContentLoader.playOrSpeak(this, word, null, player)
                            playScoreBounce()
                            // GONE removes the dividers' 1 px from layout, so the tiles join into
                            // one picture.
                            for (divider in dividerViews) {
                                divider.visibility = View.GONE
                            }
                            // txtWord is made visible in onStart, so it stays hidden until its
                            // bounce begins.
                            val animator =
                                YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
                                    AccelerateDecelerateInterpolator()
                                ).delay(0).duration(1000).repeat(0).onStart {
                                    txtWord!!.visibility = View.VISIBLE
                                }
                            animator.playOn(txtWord)
                            animateBottomIn()
                        }
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * The bottom bar holding the continue button is shown the same way, visible only once its
     * bounce starts.
     */
    private fun animateBottomIn() {
        val animator = YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(1000).repeat(0).onStart {
            relBottomContainer!!.visibility = View.VISIBLE
        }
        animator.playOn(relBottomContainer)
    }

    /**
     * Only called with true in this class, from advanceWord in course mode.
     */
    private fun showResult(success: Boolean) {
        relCourseResult!!.visibility = View.VISIBLE
        findViewById<View>(R.id.relPopupContainer).visibility = View.VISIBLE
        if (success) {
            ContentLoader.loadImage(
                this,
                findViewById<ImageView>(R.id.resultImg),
                DrawableRes.resultSuccess,
                200,
                200
            )

            // The button is hidden now and bounced in after 3000 ms via Handler, so it cannot be
            // tapped during that delay.
            btnCourseNext!!.visibility = View.INVISIBLE
            btnCourseNext!!.setBackgroundResource(DrawableRes.btnSuccessBg)
            btnCourseNext!!.text = ContentLoader.localizedContinue(language)

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(0).duration(1000).repeat(0).onStart {
                    btnCourseNext!!.visibility = View.VISIBLE
                }.playOn(btnCourseNext)
            }, 3000)

            val txtResult = findViewById<TextView>(R.id.txtResult)
            txtResult.text = goodJobText
            val txtResultDesc = findViewById<TextView>(R.id.txtResultDesc)
            // Reads course_title from the intent again; in course mode that is the same value held
            // in courseTitle.
            txtResultDesc.text = completedAllText + ": '" + intent.extras!!.getString("course_title")!! + "'"
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(46, 198, 70))
            findViewById<TextView>(R.id.txtResultAmplifier).text = "+1"
            // One gift per completed course, matching the "+1" label above.
            UserPrefs.addGifts(this, 1)
            // Stored progress only ever rises: the saved course id is replaced only when courseId
            // is greater, and its scene is reset to 0. Level 1 writes the Pre keys, level 2 the
            // others, and any other level writes nothing.
            if (level == 1) {
                if (courseId > UserPrefs.getVocabCoursePre(this@PuzzleGame2Form)) {
                    UserPrefs.setVocabCoursePre(this, courseId)
                    UserPrefs.setVocabCourseScenePre(this, 0)
                }
            } else if (level == 2) {
                if (courseId > UserPrefs.getVocabCourse(this@PuzzleGame2Form)) {
                    UserPrefs.setVocabCourse( this, courseId)
                    UserPrefs.setVocabCourseScene(this, 0)
                }
            }

            player = MediaPlayer.create(this, SoundIds.successSound)
            ContentLoader.setPlayerCallbacks(player)
            // Hides the per-word continue button so only the course flow remains.
            btnContinue!!.visibility = View.INVISIBLE
            val konfettiView = findViewById<KonfettiView>(R.id.konfettiViews)
            konfettiView.start(ContentLoader.defaultChartConfig())
        } else {

            // Load wrong image
            ContentLoader.loadImage(this, findViewById(R.id.resultImg), DrawableRes.resultFail, 200, 200)
            // Update Try again button
            btnCourseNext!!.setBackgroundResource(DrawableRes.btnFailBg)
            btnCourseNext!!.text = "Try again"

            // Update texts
            val txtResult = findViewById<TextView>(R.id.txtResult)
            txtResult.text = "FAIL"
            val txtResultDesc = findViewById<TextView>(R.id.txtResultDesc)
            txtResultDesc.text = "You have to pass all words"
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(215, 20, 27))

            // Play wrong sound
            player = MediaPlayer.create(this, SoundIds.failSound)
            ContentLoader.setPlayerCallbacks(player)
        }
        // The result image bounces in for both outcomes.
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(700).repeat(0)
            .playOn(findViewById<ImageView>(R.id.resultImg))
    }

    /**
     * Shows the first word; pieceBitmaps and pieceOrder are not cleared here because they are
     * still empty when onCreate calls this.
     */
    private fun loadWordPuzzle() {
        try {
            relBottomContainer!!.visibility = View.INVISIBLE
            txtWord!!.visibility = View.INVISIBLE
            txtWord!!.text = wordList!![wordIndex].thai
            loadingText!!.visibility = View.INVISIBLE
            val inputStream = assets.open("images/vocab/${wordList!![wordIndex].imageName}.png")
            val newBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
            buildPuzzleGrid(newBitmap)
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to load image from assets", Toast.LENGTH_SHORT).show()
        }
    }
}
