/*
 * Runs a Thai word-search game: it places up to eight topic words into a square letter grid, lets
 * the player drag straight or diagonal lines across the grid, and marks any word found. onCreate
 * loads and shuffles the topic's words, then populateGrid fills the letters matrix, buildGrid
 * turns it into a GridLayout of TextViews, and buildWordList shows the target words as text or as
 * pictures. A single touch listener maps each finger position to a cell. It grows the selection on
 * move and checks it on release, and each event then redraws cell colours from selectedCells,
 * foundPaths and wordColors. When every placed word is found, coins are awarded, the score is
 * animated, and a Continue bar appears that calls resetGame to rebuild everything in the same
 * order.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.flexbox.FlexboxLayout
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Keeps all game state in fields shared by the build, touch and refresh methods, so those methods
 * must run after populateGrid has filled letters and buildGrid has filled gridViews.
 */
class WordSearchForm : EdgeToEdgeActivity(), View.OnClickListener {

    // Grid size (9x9 for level 1, 12x12 otherwise)
    private var gridSize = 8
    /**
     * Stops placement once this many words fit, so the word list never holds more than eight
     * entries.
     */
    private var maxWords = 8
    private var level: Int = 1
    /**
     * An empty string marks a cell that no word has claimed yet; after populateGrid no cell stays
     * empty.
     */
    private var letters = mutableListOf<MutableList<String>>() // 2D grid of characters
    /**
     * Before populateGrid this holds every candidate word; afterwards only the words actually
     * placed, in the same order as wordViews.
     */
    private var placedWords = mutableListOf<WordItem>()
    private var unplacedWords = mutableListOf<WordItem>()
    /**
     * Matches the word text, so a word counts as found once no matter which cells spelled it.
     */
    private val foundWords = mutableSetOf<String>()
    private lateinit var topic: String
    private var wordList: ArrayList<WordItem>? = null
    private lateinit var player: MediaPlayer
    /**
     * Stores the cell path of each found word in insertion order; refreshCellStyles colours by the
     * first path that contains a cell.
     */
    private val foundPaths = mutableMapOf<String, List<Pair<Int, Int>>>()
    private val wordColors = mutableMapOf<String, Int>()
    private lateinit var bottomContainer: RelativeLayout
    private lateinit var continueButton: Button
    private lateinit var scoreView: TextView
    private lateinit var gridContainer: LinearLayout
    private var gridViews: MutableList<MutableList<TextView>> = mutableListOf() // Store grid cells
    /**
     * Cells of the drag in progress; they are drawn yellow and bold until the finger lifts.
     */
    private var selectedCells: MutableSet<Pair<Int, Int>> = mutableSetOf()
    private var startCell: Pair<Int, Int>? = null
    private var endCell: Pair<Int, Int>? = null
    /**
     * Set by checkSelectedWord on a new match and consumed once on ACTION_UP.
     */
    private var highlightCells: List<Pair<Int, Int>>? = null  // cells to pulse
    private lateinit var gridLayout: GridLayout
    private lateinit var wordLayout: FlexboxLayout
    /**
     * Index i here belongs to placedWords[i], which refreshPathsAndWords relies on.
     */
    private var wordViews: MutableList<View> = mutableListOf()
    private var score: Int = 0
    /**
     * "word" shows target words as text; any other value shows each word's picture instead.
     */
    private var searchBy: String = "word"
    private var language: String = "en"
    /**
     * Left empty so the back key cannot leave the game; the home icons call finish instead.
     */
    override fun onBackPressed() {
        // Prevent back press during the search
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wordsearch_form)

        language = UserPrefs.getLanguage(this)
        // The extras are required: a missing Topic or search_by string throws here.
        topic = intent.extras!!.getString("Topic")!!
        level = (intent.extras!!.getInt("level_game"))
        gridSize = if (level == 1) 9 else 12
        searchBy = intent.extras!!.getString("search_by")!!
        gridContainer = findViewById(R.id.gridContainer)
        gridLayout = findViewById(R.id.gridCrossword)
        wordLayout = findViewById(R.id.ListWordFlexboxLayout)
        val topicColor = Color.parseColor("#17BAD4")
        findViewById<LinearLayout>(R.id.headerLayout).setBackgroundColor(topicColor)
        ContentLoader.setCornerRadii(findViewById(R.id.headerLayout), 10f, 0f, 0f, 10f)
        wordList = ContentLoader.wordsForTopic(this, topic)
        wordList?.shuffle()
        // Words longer than 12 characters are dropped because they cannot fit even the 12x12 grid;
        // on the 9x9 grid words of 10 to 12 characters still pass this filter but never fit.
        for (w in wordList!!) {
            if (w.word.length <= 12) placedWords.add(w)
        }
        // Order matters: buildGrid reads letters filled by populateGrid, and buildWordList needs
        // the final placedWords list.
        populateGrid()
        buildGrid()
        buildWordList()
        // set grid layout to square size
        gridContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                gridContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Caps the side at 400dp; e.g. at density 2.75 the cap is 1100px, so a 1000px wide
                // container gives a 1000x1000 grid.
                val maxWidth = min(gridContainer.width, (400 * resources.displayMetrics.density).toInt())
                gridLayout.layoutParams.width = maxWidth
                gridLayout.layoutParams.height = maxWidth
                gridLayout.requestLayout()
            }
        })
        // Returning true consumes ACTION_DOWN, which keeps the MOVE and UP events of the same
        // gesture coming to this listener.
        gridLayout.setOnTouchListener { _, event ->
            handleTouch(event!!)
            true
        }
    }

    /**
     * Places words by random trial: each word gets up to 1000 random start cells and directions,
     * and a word that never fits goes to unplacedWords. Words still waiting when eight are placed
     * are put in neither list. Cells left empty are then filled with random Thai characters so
     * hidden words blend in.
     */
    private fun populateGrid() {
        val thaiChars = "อิอะอึอุเอะแอะโอะเอาะเออะไอใออากขฃคฅ".toCharArray()

        // Resets the matrix so a replay starts from an empty grid before words are placed.
        letters = MutableList(gridSize) { MutableList(gridSize) { "" } }
        val allWords = placedWords
        placedWords = mutableListOf()
        unplacedWords = mutableListOf()

        for (item in allWords) {
            var placed = false
            var tries = 0
            while (!placed && tries < 1000) {
                tries++
                val direction = listOf(0, 2, 4, 6).random() // 0:→ 1:← 2:↓ 3:↑ 4:↘ 5:↙ 6:↗ 7:↖
                val row = Random.nextInt(0, gridSize)
                val col = Random.nextInt(0, gridSize)
                if (canPlaceWord(item.word, row, col, direction)) {
                    placeWord(item.word, row, col, direction)
                    placed = true
                }
            }
            if (placed) {
                placedWords.add(item)
            } else {
                unplacedWords.add(item)
            }
            if (placedWords.size >= maxWords) break
        }

        // Fill remaining empty cells with random Thai characters
        for (i in 0 until gridSize) {
            for (j in 0 until gridSize) {
                if (letters[i][j] == "") {
                    letters[i][j] = thaiChars.random().toString()
                }
            }
        }
    }

    /**
     * Walks the path one Char per cell and rejects it if a cell is off the grid or already holds a
     * different letter. Matching letters are allowed, so words may cross. Example: a 2-letter word
     * at (8,8) going right on a 9x9 grid needs column 9 and is rejected.
     */
    private fun canPlaceWord(
        word: String,
        startRow: Int,
        startCol: Int,
        direction: Int
    ): Boolean {
        var row = startRow
        var col = startCol
        val len = word.length
        // Row and column steps indexed by direction: 0 is right, 2 is down, 4 is down-right, 6 is
        // up-right.
        val dr = listOf(0, 0, 1, -1, 1, 1, -1, -1)
        val dc = listOf(1, -1, 0, 0, 1, -1, 1, -1)
        for (i in 0 until len) {
            if (row < 0 || row >= gridSize || col < 0 || col >= gridSize) return false
            if (letters[row][col] != "" && letters[row][col] != word[i].toString()) {
                return false
            }
            row += dr[direction]
            col += dc[direction]
        }
        return true
    }

    /**
     * Writes without bounds checks, so it must only follow a true result from canPlaceWord with
     * the same arguments.
     */
    private fun placeWord(word: String, startRow: Int, startCol: Int, direction: Int) {
        var row = startRow
        var col = startCol
        val len = word.length
        val chars = word.toCharArray()
        val dr = listOf(0, 0, 1, -1, 1, 1, -1, -1)
        val dc = listOf(1, -1, 0, 0, 1, -1, 1, -1)

        for (i in 0 until len) {
            letters[row][col] = chars[i].toString()
            row += dr[direction]
            col += dc[direction]
        }
        // Each channel is drawn from 100 to 254 so found-word highlights stay light enough for
        // black letters to read.
        wordColors[word] = Color.rgb(
            Random.nextInt(100, 255),
            Random.nextInt(100, 255),
            Random.nextInt(100, 255)
        )
    }

    /**
     * Creates one TextView per letter and keeps it in gridViews[row][col], so touch and pulse code
     * can reach a cell by its coordinates.
     */
    private fun buildGrid() {
        gridLayout.removeAllViews()
        gridLayout.rowCount = gridSize
        gridLayout.columnCount = gridSize

        // The placeholder TextViews are replaced in the loop below; only the list shape matters
        // here.
        gridViews = MutableList(gridSize) { MutableList(gridSize) { TextView(this) } }

        for (row in 0 until gridSize) {
            for (col in 0 until gridSize) {
                val cell = TextView(this).apply {
                    text = letters[row][col]
                    setTextColor(Color.BLACK)
                    gravity = Gravity.CENTER
                    if (level == 1) textSize = 23f else textSize = 19f

                    val param = GridLayout.LayoutParams().apply {
                        // Weight 1 with zero width and height makes all cells share the grid's
                        // square size equally.
                        rowSpec = GridLayout.spec(row, 1f)
                        columnSpec = GridLayout.spec(col, 1f)
                        width = 0
                        height = 0
                    }
                    val shape = GradientDrawable().apply {
                        setColor(Color.parseColor("#EBEBEB"))
                        setStroke(1, Color.BLACK)
                    }
                    background = shape
                    gridLayout.addView(this, param)
                }
                gridViews[row][col] = cell
            }
        }
        findViewById<View>(R.id.icon_home).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutIcon).setOnClickListener(this)
        // Topic names with a dash are not single Topic enum values, so Topic.valueOf is skipped
        // for them.
        if (!topic.contains("-", ignoreCase = true)) {
            setTopicTitle(ContentLoader.getTopicNameForLanguage(Topic.valueOf(topic), language))
        } else {
            setTopicTitle("All Topics")
        }
        ContentLoader.setCornerRadii(findViewById(R.id.headerLayout), 10f, 0f, 0f, 10f)

        // Re-read from prefs on every build, so after a reward the reset grid starts from the
        // saved total.
        score = UserPrefs.getScore(this)
        updateScoreText()

        scoreView = findViewById(R.id.tvScore)
        scoreView.typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)


        // Setup Continue button
        continueButton = findViewById(R.id.continueButton)
        ContentLoader.setRoundCorners(continueButton, 15f)
        continueButton.setOnClickListener(this)

        bottomContainer = findViewById(R.id.bottomContainer)
        // Kept hidden until every word is found; INVISIBLE keeps its space in the layout.
        bottomContainer.visibility = View.INVISIBLE

    }

    /**
     * Adds one view per placed word to the flexbox in placedWords order, so wordViews[i] always
     * matches placedWords[i].
     */
    private fun buildWordList() {
        wordLayout.removeAllViews()
        wordViews.clear()

        for (item in placedWords) {
            val param = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(8, 8, 8, 8)
            }

            val shape = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                cornerRadius = 20f
                setColor(Color.WHITE)
                setStroke(1, Color.BLACK)
            }

            if (searchBy == "word") {
                val wordView = TextView(this).apply {
                    text = item.word
                    setTextColor(Color.BLACK)
                    textSize = 16f
                    setPadding(16, 8, 16, 8)
                    background = shape
                }
                wordLayout.addView(wordView, param)
                wordViews.add(wordView)
            } else {
                // Create container FrameLayout
                val container = FrameLayout(this)

                val imageView = ImageView(this).apply {
                    val options = RequestOptions()
                        .placeholder(R.drawable.defaulticon)
                        .error(R.drawable.defaulticon)
                        .override(170, 170)

                    Glide.with(this@WordSearchForm)
                        .load(Uri.parse("file:///android_asset/images/vocab/${item.imageName}.png"))
                        .apply(options)
                        .into(this)
                }
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.background = shape
                imageView.layoutParams = FrameLayout.LayoutParams(200, 200)

                val checkIcon = ImageView(this).apply {
                    setImageResource(android.R.drawable.checkbox_on_background)
                    visibility = View.GONE
                }
                val checkParams = FrameLayout.LayoutParams(50, 50).apply {
                    gravity = Gravity.END or Gravity.TOP
                }
                checkIcon.layoutParams = checkParams

                container.addView(imageView)
                container.addView(checkIcon)

                container.tag = item.word

                wordLayout.addView(container, param)
                wordViews.add(container)
            }
        }
    }

    /**
     * Maps the touch point to a cell by dividing by cell size and clamping. Example: a 900px wide
     * 9x9 grid has 100px cells, so x=250 gives column 2 and x=950 gives 9, clamped to 8.
     */
    private fun handleTouch(event: MotionEvent) {
        // Before the first layout the size is zero, which would make the cell size zero.
        if (gridLayout.width == 0 || gridLayout.height == 0) return

        val cellWidth = gridLayout.width.toFloat() / gridSize
        val cellHeight = gridLayout.height.toFloat() / gridSize
        val col = max(0, min(gridSize - 1, (event.x / cellWidth).toInt()))
        val row = max(0, min(gridSize - 1, (event.y / cellHeight).toInt()))
        val cell = Pair(row, col)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startCell = cell
                endCell = cell
                selectedCells.clear()
                selectedCells.add(cell)
            }
            MotionEvent.ACTION_MOVE -> {
                if (cell != endCell) {
                    endCell = cell
                    updateSelection()
                }
            }
            // Checks the word before clearing the selection. The pulse reads highlightCells, which
            // checkSelectedWord has just set.
            MotionEvent.ACTION_UP -> {
                checkSelectedWord()
                selectedCells.clear()
                // trigger sequential scaling
                highlightCells?.let { pulseCellsInOrder(it) }
                // reset after pulse
                highlightCells = null
            }
        }

        refreshCellStyles()  // ใช้สไตล์ตามปกติที่ไม่ใช่เอฟเฟกต์นี้
    }

    /**
     * Turns start and end into a straight line of cells. A drag that is neither straight nor at 45
     * degrees is ignored, so the last valid line stays selected. Example: (2,3) to (5,6) has steps
     * of +1,+1 and length 4, giving (2,3),(3,4),(4,5),(5,6); (2,3) to (4,6) is rejected.
     */
    private fun updateSelection() {
        val start = startCell ?: return
        val end = endCell ?: return
        var row = start.first
        var col = start.second
        val dRow = end.first - row
        val dCol = end.second - col

        if (dRow == 0 && dCol == 0) {
            selectedCells = mutableSetOf(start)
            return
        }
        if (abs(dRow) != 0 && abs(dCol) != 0 && abs(dRow) != abs(dCol)) {
            return
        }

        val stepRow = if (dRow == 0) 0 else if (dRow > 0) 1 else -1
        val stepCol = if (dCol == 0) 0 else if (dCol > 0) 1 else -1
        val length = max(abs(dRow), abs(dCol)) + 1

        selectedCells.clear()
        for (i in 0 until length) {
            selectedCells.add(Pair(row, col))
            row += stepRow
            col += stepCol
        }
    }

    /**
     * Reads the letters along the line and accepts them if they equal an unfound placed word
     * either forward or backward. Only the text is compared, so any matching run of letters
     * counts. A reversed match stores its cells reversed so the path runs in the word's reading
     * order.
     */
    private fun checkSelectedWord() {
        highlightCells = null
        val start = startCell ?: return
        val end = endCell ?: return

        val startRow = start.first
        val startCol = start.second
        val endRow = end.first
        val endCol = end.second

        val dRow = endRow - startRow
        val dCol = endCol - startCol

        // Uses the last endCell; an off-angle final position was already ignored by
        // updateSelection, but here it cancels the check.
        if (abs(dRow) != 0 && abs(dCol) != 0 && abs(dRow) != abs(dCol)) {
            return
        }

        val stepRow = if (dRow == 0) 0 else if (dRow > 0) 1 else -1
        val stepCol = if (dCol == 0) 0 else if (dCol > 0) 1 else -1
        val length = max(abs(dRow), abs(dCol)) + 1

        var row = startRow
        var col = startCol
        var selectedWord = ""
        val cellsUsed = mutableListOf<Pair<Int, Int>>()
        for (i in 0 until length) {
            selectedWord += letters[row][col]
            cellsUsed += Pair(row, col)
            row += stepRow
            col += stepCol
        }
        // Reverse the selected string
        val reversedWord = selectedWord.reversed()
        // A single tap gives length 1, so it can only match a one-character word.
        if (placedWords.any { it.word == selectedWord } && !foundWords.contains(selectedWord)) {
            foundWords.add(selectedWord)
            foundPaths[selectedWord] = cellsUsed
            highlightCells = cellsUsed
            refreshPathsAndWords()
            // A new player is created for each found word and handed to ContentLoader to play the
            // word's sound.
            player = MediaPlayer()
            ContentLoader.playOrSpeak(
                this,
                placedWords.firstOrNull { it.word == selectedWord }!!,
                null,
                player
            )
            // The word list only holds placed words, so equal counts mean the puzzle is solved.
            if (foundWords.size == placedWords.size) {
                animateReward()
                animateBottomIn()
            }
        } else if (placedWords.any { it.word == reversedWord } && !foundWords.contains(reversedWord)) {
            val reversedCells = cellsUsed.reversed()
            foundWords.add(reversedWord)
            foundPaths[reversedWord] = reversedCells
            highlightCells = reversedCells
            refreshPathsAndWords()
            player = MediaPlayer()
            ContentLoader.playOrSpeak(
                this,
                placedWords.firstOrNull { it.word == reversedWord }!!,
                null,
                player
            )
            if (foundWords.size == placedWords.size) {
                animateReward()
                animateBottomIn()
            }
        }


    }

    private fun updateScoreText() {
        findViewById<TextView>(R.id.tvScore).text = (UserPrefs.getScore(this)).toString()
    }

    /**
     * Saves the reward first, then only animates it. Reward is 8 or 10 coins per placed word; e.g.
     * level 1 with 8 words gives 64. The display climbs by one per arriving coin, then jumps to
     * the saved total.
     */
    private fun animateReward() {
        val coinImageView = findViewById<ImageView>(R.id.coin_flying)
        val targetView = findViewById<View>(R.id.glowIcon)
        val rewardCoins = (if (level == 1) 8 else 10) * placedWords.size
        UserPrefs.addScore(this, rewardCoins)
        ContentLoader.setPoints(ContentLoader.getPoints() + rewardCoins)
        ContentLoader.saveProgress(this)
        var arrivedCoins = 0  // Coins that have arrived so far
        // Taken before any coin arrives so the last update shows the full sum even if fewer coins
        // arrive than were awarded.
        val finalScore = score + rewardCoins  // Final score after adding rewardCoins
        val coinAnimation = FlyingCoinAnimation(coinImageView!!, targetView!!, rewardCoins, 100.0f)
            .setDuration(1000)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onStart() {}

                override fun onEnd() {}

                override fun onCancel() {}

                override fun onRepeat() {}

                override fun onCoinArrived(coinNumber: Int) {
                    score++  // Increase score with each coin
                    arrivedCoins++
                    scoreView.text = score.toString()

                    // Example: with 64 coins, the 20th arrival sets the text to score+64.
                    if (arrivedCoins >= minOf(rewardCoins, 20)) {
                        scoreView.text = finalScore.toString()
                    }
                }
            })

        coinAnimation.start()
    }

    /**
     * Makes the Continue bar visible only when the bounce starts, so it never shows at rest before
     * sliding in.
     */
    private fun animateBottomIn() {
        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { bottomContainer.visibility = View.VISIBLE }
            .playOn(bottomContainer)
    }

    /**
     * Clears the found words, paths, colours and drag state, then repeats the onCreate build order
     * with a fresh shuffle. Colours are cleared before populateGrid, which assigns new ones. The
     * closing refreshes remove old highlights, strike-through and check marks.
     */
    private fun resetGame() {
        bottomContainer.visibility = View.INVISIBLE

        foundWords.clear()
        foundPaths.clear()
        wordColors.clear()
        selectedCells.clear()
        startCell = null
        endCell = null

        highlightCells = null

        wordList?.shuffle()
        placedWords.clear()
        for (w in wordList!!) {
            if (w.word.length <= 12) placedWords.add(w)
        }

        populateGrid()
        buildGrid()
        buildWordList()
        refreshCellStyles()
        refreshPathsAndWords()
    }

    private fun setTopicTitle(topicName: String) {
        val title = findViewById<TextView>(R.id.topicName)
        title.text = topicName.uppercase()
    }

    /**
     * Rebuilds every cell background on every touch event. Selected cells are yellow and bold,
     * cells on a found path take that word's colour, and the rest are grey. Where paths cross, the
     * earliest found word's colour wins.
     */
    private fun refreshCellStyles() {
        for (row in 0 until gridSize) {
            for (col in 0 until gridSize) {
                val cellView = gridViews[row][col]
                val cell = Pair(row, col)
                val shape = GradientDrawable().apply {
                    if (!selectedCells.contains(cell)) {
                        val color = foundPaths.entries.firstOrNull { it.value.contains(cell) }?.let { wordColors[it.key] }
                        setColor(color ?: Color.parseColor("#EBEBEB"))
                        setStroke(1, Color.BLACK)
                    } else {
                        setColor(Color.YELLOW)
                        setStroke(1, Color.BLACK)
                    }
                }
                cellView.background = shape

                cellView.setTypeface(
                    null,
                    if (selectedCells.contains(cell)) Typeface.BOLD else Typeface.NORMAL
                )
            }
        }
    }

    /**
     * Shrinks a cell back from 1.5x to 1x in 200ms once its grow animation ends; one listener
     * resets both axes.
     */
    class ScaleBackListener(private val view: TextView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            val scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 1f).apply {
                duration = 200
            }
            val scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 1f).apply {
                duration = 200
            }
            scaleXDown.start()
            scaleYDown.start()
        }
    }

    /**
     * Grows each cell on the path in turn, 50ms apart. Example: a 5-cell word starts its last cell
     * at 200ms and settles at 200+500+200 = 900ms.
     */
    private fun pulseCellsInOrder(cells: List<Pair<Int, Int>>) {
        cells.forEachIndexed { index, cell ->
            val delay = index * 50L  // 50ms between scaling each cell

            // Use Handler to delay animation for sequential effect
            Handler(Looper.getMainLooper()).postDelayed({
                val view = gridViews[cell.first][cell.second]
                val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f).apply {
                    duration = 500
                }
                val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f).apply {
                    duration = 500
                }

                scaleX.start()
                scaleY.start()

                // After the animation ends, reverse it back to the normal scale
                scaleX.addListener(ScaleBackListener(view))
            }, delay)
        }
    }

    /**
     * Updates the word list from foundWords, marking each found word with strike-through and a
     * pale colour in text mode, or a pale tint and a check mark in picture mode. Unfound words are
     * reset, which resetGame uses to clear the marks.
     */
    private fun refreshPathsAndWords() {
        for (i in placedWords.indices) {
            val word = placedWords[i].word
            val view = wordViews[i]
            val isFound = foundWords.contains(word)

            if (view is TextView) {
                view.paintFlags =
                    if (isFound) (view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG) else (view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                view.setTextColor(if (isFound) Color.parseColor("#C2D7F5") else Color.BLACK)
            } else if (view is FrameLayout) {
                val imageView = view.getChildAt(0) as ImageView
                val checkIcon = view.getChildAt(1) as ImageView

                if (isFound) {
                    // Apply a tint to dim the image
                    imageView.setColorFilter(Color.parseColor("#C2D7F5"), PorterDuff.Mode.MULTIPLY)
                    checkIcon.visibility = View.VISIBLE
                } else {
                    imageView.clearColorFilter()
                    checkIcon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The two home views close the game; Continue starts a new round in place.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon_home, R.id.layoutIcon -> finish()
            R.id.continueButton -> resetGame()
            else -> {}
        }
    }

    /**
     * Drops a touch that starts within the system edge slop of the left edge, so edge gestures do
     * not start a grid selection.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val edgeSlop = ViewConfiguration.get(this).scaledEdgeSlop
            // If the touch is within the left edge area, do nothing
            if (ev.x <= edgeSlop)
                return true
        }

        return super.dispatchTouchEvent(ev)
    }
}
