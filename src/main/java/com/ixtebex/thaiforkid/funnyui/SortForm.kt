/*
 * Runs a drag-and-drop sorting game: image items start in a fourth, unlabelled pool layout, and
 * the player long-presses them and drags them into three labelled slots. onCreate builds the items
 * and the slot tags for one of two modes, either three words from each of three topics or three
 * copies each of three words from one topic. Every drop, whether onto a slot's container or onto
 * another item, moves the view and then asks TopicChecks.allTagsMatch whether that slot now holds
 * the right items. A matched slot is locked and shows its OK mark, and once all three marks are
 * visible, onSortComplete awards points and reveals the congratulation text and the continue bar.
 * The drag handlers index the lists filled in onCreate, so those lists must exist before any drag
 * begins.
 */
package com.ixtebex.thaiforkid.funnyui

import android.annotation.SuppressLint
import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.lesson.TopicChecks
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import app.topics.FlyingCoinAnimation
import com.ixtebex.thaiforkid.R
import app.topics.Topic
import app.topics.TypefaceCache
import app.topics.UserPrefs
import app.topics.WordItem
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

@Suppress("WeakerAccess")
class SortForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * Drop-target containers. Index i lines up with containerLayouts, containerBackgrounds and
     * containerEnteredBackgrounds, and handleContainerDrag receives that same i.
     */
    private lateinit var containers: List<RelativeLayout>
    /**
     * Layouts that hold the item views. Index 3 is the pool (containerLayout4), which has no
     * capacity limit and no tag. Indices 0 to 2 are slots that receive a "slotIndex|expectedTag"
     * tag in onCreate.
     */
    private lateinit var containerLayouts: List<LinearLayout>
    /**
     * The three OK marks. They are hidden in onCreate and made visible only by a matching drop.
     */
    private lateinit var containersOK: List<ImageView>

    /**
     * Resting backgrounds, indexed like containers. They are restored on drop and on exit so the
     * highlight never sticks.
     */
    private lateinit var containerBackgrounds: List<Int>
    /**
     * Highlight backgrounds, shown while a drag hovers over container i.
     */
    private lateinit var containerEnteredBackgrounds: List<Int>

    private lateinit var horizontalScrollView: CustomHorizontalScrollView
    private lateinit var relBottom: RelativeLayout
    private lateinit var btnContinue: Button
    private lateinit var txtCongrat: TextView
    private lateinit var txtScore:TextView
    /**
     * After onCreate, holds every item to lay out: nine in TOPIC mode after data2 and data3 are
     * appended, and nine in WORD mode.
     */
    private lateinit var data1: ArrayList<WordItem>
    private lateinit var data2: ArrayList<WordItem>
    private lateinit var data3: ArrayList<WordItem>

    /**
     * These are read from intent extras only when the key is present. Otherwise they keep 0 or "".
     */
    private var taskId: Int = 0
    private var taskCountRequired:Int=0
    private lateinit var relTaskCompleted:RelativeLayout
    /**
     * Starts at the stored score and grows by one per coin arrival in animateScore, so the label
     * counts up as the coins land.
     */
    private var score: Int=0
    /**
     * Parsed from the "sort_type" extra with valueOf. It selects how items, labels and slot tags
     * are built.
     */
    enum class SortType {
        TOPIC,
        WORD
    }


    /**
     * Lazy, so the font is loaded on first use, which happens in onCreate after the view is set.
     */
    private val fontTypeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    private val draggableViews = ArrayList<ImageView>()
    /**
     * Holds Topic enum constant names, which are passed to Topic.valueOf in onCreate.
     */
    private var topic1 = "" // Default value to avoid null
    private var topic2 = "" // Default value to avoid null
    private var topic3 = "" // Default value to avoid null
    /**
     * In WORD mode these receive the codes "0", "1" and "2" and end up in the slot tags.
     */
    private var word1 = "" // Default value to avoid null
    private var word2 = "" // Default value to avoid null
    private var word3 = "" // Default value to avoid null
    private var language: String = ""
    private var taskType: String = ""
    private var sortType:SortType=SortType.TOPIC
    /**
     * Returns true only when all three OK marks are visible. The drop handlers set a mark visible
     * only after its slot matches.
     */
    private fun hasAllOkViews(): Boolean {
        return findViewById<ImageView>(R.id.imgOk1).visibility == View.VISIBLE &&
                findViewById<ImageView>(R.id.imgOk2).visibility == View.VISIBLE &&
                findViewById<ImageView>(R.id.imgOk3).visibility == View.VISIBLE
    }

    /**
     * Flies coins from the score icon to the score target. The displayed score rises one step per
     * arrival rather than jumping at once.
     */
    private fun animateScore() {

        val startView = findViewById<ImageView>(R.id.imgScoreIcon)
        val endView = findViewById<View>(R.id.scoreTarget)
        FlyingCoinAnimation(startView, endView, 5,100f)
            .setDuration(1000)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onRepeat() {}
                override fun onCancel() {}
                override fun onEnd() {

                }

                override fun onStart() {}

                override fun onCoinArrived(reachCount: Int) {
                    score++
                    txtScore.text=score.toString()

                }
            })
            .start()

    }

    /**
     * Removing the long-click listeners stops the items in a finished slot from starting new
     * drags, which keeps the slot locked.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun clearLongClickListeners(layout: LinearLayout) {
        for (i in 0 until layout.childCount) {
            layout.getChildAt(i).setOnLongClickListener(null)
        }
    }

    /**
     * The pool accepts any number of items, while a slot holds at most three. For example, a slot
     * with 2 children accepts a drop and one with 3 refuses it.
     */
    private fun canAcceptDrop(layout: LinearLayout): Boolean {

        return if (layout.id == R.id.containerLayout4) {
            true
        } else {
            layout.childCount < 3
        }
    }

    /**
     * Passes the view itself as local state so the drop handlers can read it back from
     * event.localState. The scroll view is told a drag is in progress, and the flag is cleared on
     * drop or drag end. Returning true consumes the long press.
     */
    private fun startDrag(view: View): Boolean {
        val dragShadowBuilder = View.DragShadowBuilder(view)
        view.startDragAndDrop(null, dragShadowBuilder, view, 0)
        horizontalScrollView.setDragging(true)
        return true
    }

    /**
     * Handles a drop onto an existing item: the dragged view is inserted at that item's position
     * inside the item's own layout, so one handler covers both reordering and moving between
     * layouts.
     */
    private fun handleItemDrag(view: View, event: DragEvent): Boolean {
        when (event.action) {
            // A view must return true for ACTION_DRAG_STARTED to keep receiving the later events
            // of that drag, so these actions fall through to the final return true.
            DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION -> {
                // Accept the drag
            }

            DragEvent.ACTION_DROP -> {
                // Any failed cast or lookup during the drop drops out to the catch, and the move
                // is then ignored.
                try {
                    val draggedView = event.localState as View
                    // Despite its name, this is the layout of the item being dropped on, which is
                    // the destination of the move.
                    val draggedParent = view.parent as LinearLayout
                    val dropIndex: Int

                    // A full slot only accepts items that already belong to it
                    if (draggedParent.id != containerLayouts[3].id && draggedParent.childCount >= 3) {
                        val sourceParent = draggedView.parent as ViewGroup?
                        if (sourceParent == null || sourceParent.id != draggedParent.id) {
                            return true
                        }
                    }

                    // The index is taken before removal. In [A,B,C], dropping A on C gives index
                    // 2, removal leaves [B,C], and the insert yields [B,C,A]. Dropping C on A
                    // gives index 0 and yields [C,A,B].
                    dropIndex = (view.parent as LinearLayout).indexOfChild(view)
                    // The first removal covers a move within the same layout. The next line
                    // detaches the view from any other parent, because addView fails while a view
                    // still has a parent.
                    draggedParent.removeView(draggedView)
                    (draggedView.parent as? ViewGroup)?.removeView(draggedView)
                    draggedParent.addView(draggedView, dropIndex)
                    draggedView.visibility = View.VISIBLE
                    // The drop ends the drag, so scrolling is restored here as well as on
                    // ACTION_DRAG_ENDED.
                    horizontalScrollView.setDragging(false)
                    // Only slot layouts carry a tag, so drops into the pool skip the match check.
                    if (draggedParent.tag != null) {
                        // arr[0] is the slot index used to find the OK mark, and arr[1] is the
                        // expected item tag passed to TopicChecks.
                        val arr = draggedParent.tag.toString().split('|')
                        if(TopicChecks.allTagsMatch(draggedParent,arr[1])){

                            // Locks the matched slot so its items can no longer be dragged out.
                            clearLongClickListeners(draggedParent)
                            val rl = draggedParent.parent as ViewGroup?
                            rl?.let {
                                // The OK mark inside the slot's container is found by a tag equal
                                // to the slot index taken from arr[0].
                                val slotIndex = ContentLoader.parseIntOrZero(arr[0])
                                val okTag = ""+slotIndex

                                val imageViewByTag = it.findViewWithTag<ImageView>(okTag)
                                imageViewByTag?.visibility = View.VISIBLE


                            }
                            // Looks up the same OK mark again, this time to animate it.
                            val rl2 = draggedParent.parent as ViewGroup?
                            var okImage: ImageView?=null
                            rl2?.let {
                                val slotIndex = ContentLoader.parseIntOrZero(arr[0])
                                okImage = it.findViewWithTag<ImageView>("$slotIndex")

                            }

                            okImage?.let {
                                val animatorSet = YoYo.with(Techniques.ZoomInDown)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(500)
                                    .repeat(0)
                                animatorSet.playOn(it)


                            }

                            // Checked after every matching drop. The third matched slot triggers
                            // completion.
                            if (hasAllOkViews()){

                                onSortComplete()
                            }
                        }
                    }

                } catch (e: Exception) {
                    // A failed drop is ignored
                }
            }

            // Sent to every listening view when the drag ends, including a drop outside any
            // target, so scrolling is always restored.
            DragEvent.ACTION_DRAG_ENDED -> {
                horizontalScrollView.setDragging(false)
            }

            else -> return false
        }
        return true
    }

    /**
     * Handles a drop onto the container area rather than onto an item: the item is appended to the
     * end of layout i.
     */
    private fun handleContainerDrag(i: Int, view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                // Uses the highlight drawable with the same index as the container.
                view.setBackgroundResource(containerEnteredBackgrounds[i])
            }

            DragEvent.ACTION_DROP -> {
                try {
                    val draggedView = event.localState as ImageView
                    val targetLayout = containerLayouts[i]

                    // An item already in the target is removed first, so it is re-added at the end
                    // and is not counted against the capacity. A full slot of 3 that includes the
                    // dragged item drops to 2 and accepts it back.
                    if (targetLayout.indexOfChild(draggedView) != -1) {
                        removeViewAt(targetLayout, targetLayout.indexOfChild(draggedView))
                    }

                    // When the target is full, nothing is added and the item stays attached to the
                    // layout it came from.
                    if (canAcceptDrop(targetLayout)) {
                        addViewToLayout(targetLayout, draggedView)
                    }

                    // The resting background is restored on drop because the highlight set on
                    // entry would otherwise remain.
                    view.setBackgroundResource(containerBackgrounds[i])
                    if (targetLayout.tag != null) {
                        val arr = targetLayout.tag.toString().split('|')
                        if(TopicChecks.allTagsMatch(targetLayout,arr[1])){

                            clearLongClickListeners(targetLayout)
                            val rl = targetLayout.parent as ViewGroup?
                            rl?.let {
                                val slotIndex = ContentLoader.parseIntOrZero(arr[0])
                                val okTag = ""+slotIndex

                                val imageViewByTag = it.findViewWithTag<ImageView>(okTag)
                                imageViewByTag?.visibility = View.VISIBLE


                            }
                            val rl2 = targetLayout.parent as ViewGroup?
                            var okImage: ImageView?=null
                            rl2?.let {
                                val slotIndex = ContentLoader.parseIntOrZero(arr[0])
                                okImage = it.findViewWithTag<ImageView>("$slotIndex")

                            }

                            okImage?.let {
                                val animatorSet = YoYo.with(Techniques.ZoomInDown)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(500)
                                    .repeat(0)
                                animatorSet.playOn(it)


                            }
                        }
                    }

                    // Runs for every container drop, the pool included, so completion is checked
                    // whatever the target.
                    if (hasAllOkViews()){

                        onSortComplete()
                    }

                } catch (e: Exception) {
                    // A failed drop is ignored
                }
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                view.setBackgroundResource(containerBackgrounds[i])
            }
        }
        // Returns true for every action, including ACTION_DRAG_STARTED, so the container keeps
        // receiving the events of each drag.
        return true
    }

    /**
     * Detaches the view first, because a View can belong to only one parent.
     */
    private fun addViewToLayout(layout: LinearLayout, view: ImageView) {
        (view.parent as? ViewGroup)?.removeView(view)
        layout.addView(view)
    }

    private fun removeViewAt(layout: LinearLayout, index: Int) {
        val childView = layout.getChildAt(index)
        layout.removeView(childView as ImageView)
    }

    /**
     * Adds 5 to the stored score and 3 to the ContentLoader points, then saves progress before the
     * animations start. The congratulation text appears at 300 ms and the bottom bar at 700 ms.
     */
    private fun onSortComplete() {

        UserPrefs.addScore(this,5)
        ContentLoader.setPoints(ContentLoader.getPoints()+3)
        ContentLoader.saveProgress(this)
        animateScore()


        // Disable long clicks on all items in the layouts
        containerLayouts.forEach { layout ->
            for (i in 0 until layout.childCount) {
                // Locks every item in every layout, the pool included, so nothing can be dragged
                // after completion.
                layout.getChildAt(i).setOnLongClickListener(null)
            }
        }
        Handler(Looper.getMainLooper()).postDelayed({

            animateBottomIn()
        },700)
        Handler(Looper.getMainLooper()).postDelayed({
            animateCongratIn()
        },300)

    }

    /**
     * relBottom starts INVISIBLE. The onStart callback makes it visible only as the bounce begins,
     * so it does not flash in place beforehand.
     */
    private fun animateBottomIn() {
        val animatorSet = YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { animator -> showBottom(animator) }

        animatorSet.playOn(relBottom)
    }

    private fun showBottom(animator: Animator) {
        relBottom.visibility = View.VISIBLE
    }

    /**
     * Works like animateBottomIn, but for the hidden congratulation text.
     */
    private fun animateCongratIn() {
        val animatorSet = YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { animator -> showCongrat(animator) }

        animatorSet.playOn(txtCongrat)
    }

    private fun showCongrat(animator: Animator) {
        txtCongrat.visibility = View.VISIBLE
    }

    /**
     * Back, the back area and continue all close the activity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.relBack,R.id.btnContinue-> finish()
        }
    }



    @SuppressLint("ClickableViewAccessibility")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before the findViewById calls below. Any failure in setup is
        // caught at the end and shown in a dialog.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actv_sort_form)
        try {
            ContentLoader.initDatabase(this)
            language = UserPrefs.getLanguage(this)
            // A missing or unknown "sort_type" throws here, and the rest of setup is skipped
            // through the catch.
            sortType= SortType.valueOf(intent.getStringExtra("sort_type")!!)
            if (sortType==SortType.TOPIC) {


                // Get the passed topics
                topic1 = intent.extras!!.getString("topic1", "")
                topic2 = intent.extras!!.getString("topic2", "")
                topic3 = intent.extras!!.getString("topic3", "")
                val titleTxtView = findViewById<TextView>(R.id.txtTitle)
                titleTxtView.text ="Sort"


                // With no language set, labels show the topic title alone. Otherwise they read
                // "Title (localized name)".
                if (language == "") {
                    findViewById<TextView>(R.id.txtLabel1).text = Topic.valueOf(topic1).title
                    findViewById<TextView>(R.id.txtLabel2).text = Topic.valueOf(topic2).title
                    findViewById<TextView>(R.id.txtLabel3).text = Topic.valueOf(topic3).title
                } else {
                    findViewById<TextView>(R.id.txtLabel1).text =
                        Topic.valueOf(topic1).title + " (" + ContentLoader.getTopicNameForLanguage(
                            Topic.valueOf(topic1),
                            language
                        ) + ")"
                    findViewById<TextView>(R.id.txtLabel2).text =
                        Topic.valueOf(topic2).title + " (" + ContentLoader.getTopicNameForLanguage(
                            Topic.valueOf(topic2),
                            language
                        ) + ")"
                    findViewById<TextView>(R.id.txtLabel3).text =
                        Topic.valueOf(topic3).title + " (" + ContentLoader.getTopicNameForLanguage(
                            Topic.valueOf(topic3),
                            language
                        ) + ")"
                }
                // Load data for each topic


                data1 = ArrayList(ContentLoader.wordsForTopic(this, topic1)!!.apply { shuffle() }
                    .take(3))
                data1.forEach { it.meaning = "0" }

                data2 = ArrayList(ContentLoader.wordsForTopic(this, topic2)!!.apply { shuffle() }
                    .take(3))
                data2.forEach { it.meaning = "1" }

                data3 = ArrayList(ContentLoader.wordsForTopic(this, topic3)!!.apply { shuffle() }
                    .take(3))
                data3.forEach { it.meaning = "2" }

                // Merges all three groups into data1 and shuffles them so the pool mixes the
                // topics.
                data1.addAll(data2)
                data1.addAll(data3)
                data1.shuffle()
            } else if(sortType==SortType.WORD){
                // Get the passed topic
                topic1 = intent.extras!!.getString("topic1", "")
                val titleTxtView = findViewById<TextView>(R.id.txtTitle)
                // The title is left empty when the topic name contains "-". Otherwise it shows the
                // topic name in the chosen language.
                titleTxtView.text = if(!topic1.contains("-",ignoreCase = true)) ContentLoader.getTopicNameForLanguage(Topic.valueOf(topic1),language) else ""
                val  words = ArrayList(ContentLoader.wordsForTopic(this, topic1)!!.apply { shuffle() }.take(3))
                // Fewer than three words makes these indexed reads throw, which is caught by the
                // outer catch.
                words[0].meaning = "0"
                words[1].meaning = "1"
                words[2].meaning = "2"
                findViewById<TextView>(R.id.txtLabel1).text =words[0].thai
                findViewById<TextView>(R.id.txtLabel2).text =words[1].thai
                findViewById<TextView>(R.id.txtLabel3).text =words[2].thai
                word1 = words[0].meaning
                word2 = words[1].meaning
                word3 = words[2].meaning
                // The same three WordItem objects are added three times each, giving nine entries
                // but only three distinct tags. Each slot must collect all three copies of its
                // word.
                data1= ArrayList()
                data1.addAll(words)
                data1.addAll(words)
                data1.addAll(words)
                data1.shuffle()


            }

            // Labels shrink uniformly from 20 sp down to 12 sp in 1 sp steps so long names fit.
            androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                findViewById<TextView>(R.id.txtLabel1), 12, 20, 1, android.util.TypedValue.COMPLEX_UNIT_SP
            )
            androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                findViewById<TextView>(R.id.txtLabel2), 12, 20, 1, android.util.TypedValue.COMPLEX_UNIT_SP
            )
            androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                findViewById<TextView>(R.id.txtLabel3), 12, 20, 1, android.util.TypedValue.COMPLEX_UNIT_SP
            )
            val titleTxtView = findViewById<TextView>(R.id.txtTitle)
            titleTxtView.typeface = fontTypeface
            findViewById<ImageButton>(R.id.btnBack).setOnClickListener(this)
            findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

            // Initialize views
            horizontalScrollView = findViewById<CustomHorizontalScrollView>(R.id.horizontalScrollView)
            relBottom = findViewById<RelativeLayout>(R.id.relBottom)
            btnContinue = findViewById<Button>(R.id.btnContinue)
            btnContinue.text = ContentLoader.localizedContinue(language)
            btnContinue.setOnClickListener(this)
            relBottom.visibility=View.INVISIBLE
            txtCongrat = findViewById<TextView>(R.id.txtCongrat)
            txtCongrat.typeface = fontTypeface
            txtCongrat.visibility=View.INVISIBLE


            txtScore = findViewById<TextView>(R.id.txtScore)
            txtScore.typeface = fontTypeface
            // Reads the stored score, which is shown and also used as the starting value for coin
            // increments.
            txtScore.text = "${UserPrefs.getScore(this)}"
            score= UserPrefs.getScore(this)
            // Set initial score
            txtScore.text = "$score"


            // Define container backgrounds
            containerBackgrounds = listOf(
                DrawableRes.containerBg1,
                DrawableRes.containerBg2,
                DrawableRes.containerBg3,
                DrawableRes.containerBg4
            )

            containerEnteredBackgrounds = listOf(
                DrawableRes.containerBgEntered1,
                DrawableRes.containerBgEntered2,
                DrawableRes.containerBgEntered3,
                DrawableRes.containerBgEntered4
            )


            // Initialize containers and layouts
            containers = listOf(
                findViewById<RelativeLayout>(R.id.container1),
                findViewById<RelativeLayout>(R.id.container2),
                findViewById<RelativeLayout>(R.id.container3),
                findViewById<RelativeLayout>(R.id.container4)
            )

            containerLayouts = listOf(
                findViewById<LinearLayout>(R.id.containerLayout1),
                findViewById<LinearLayout>(R.id.containerLayout2),
                findViewById<LinearLayout>(R.id.containerLayout3),
                findViewById<LinearLayout>(R.id.containerLayout4)
            )
            // Slot tags have the form "slotIndex|expectedItemTag". Because word1 to word3 hold
            // "0", "1" and "2", both modes produce the same three tags.
            if (sortType==SortType.TOPIC) {
                containerLayouts[0].tag = "0|0"
                containerLayouts[1].tag = "1|1"
                containerLayouts[2].tag = "2|2"
            } else if (sortType == SortType.WORD){
                containerLayouts[0].tag = "0|"+word1
                containerLayouts[1].tag = "1|"+word2
                containerLayouts[2].tag = "2|"+word3
            }

            containersOK = listOf(
                findViewById<ImageView>(R.id.imgOk1),
                findViewById<ImageView>(R.id.imgOk2),
                findViewById<ImageView>(R.id.imgOk3)
            )
            // Hiding the marks keeps hasAllOkViews false until the slots match.
            for (ok in containersOK){
                ok.visibility=View.INVISIBLE
            }

            // Setup draggable items
            for (imageItem in data1) {
                val imageView = ImageView(this)

                ContentLoader.loadImage(this,imageView,imageItem.imageName,250,250)
                // Items are 90 dp square. The margins below are raw pixels, not dp.
                val width = ContentLoader.dipToPixels(this, 90)
                val height = ContentLoader.dipToPixels(this, 90)

                // Create layout parameters with width, height, and margins
                val params = LinearLayout.LayoutParams(width, height).apply {
                    marginStart = 10
                    marginEnd = 10
                }

                imageView.layoutParams = params

                // The item tag is the slot-index code from meaning, which is what TopicChecks
                // compares against the slot tag's second part.
                if(sortType==SortType.TOPIC) {
                    imageView.tag = imageItem.meaning
                }else if(sortType==SortType.WORD){
                    imageView.tag = imageItem.meaning
                }

                // Drag and Drop Listeners
                imageView.setOnLongClickListener(View.OnLongClickListener { startDrag(it) })

                // Items are drop targets as well, which lets the player drop between or onto items
                // to reorder them.
                imageView.setOnDragListener { view, event ->
                    handleItemDrag(
                        view,
                        event
                    )
                }


                // Add the view to the draggable list
                draggableViews.add(imageView)
                // Every item starts in the pool, which is layout index 3.
                containerLayouts[3].addView(imageView)
            }

            // Setup container drag listeners
            containers.forEachIndexed { i, container ->
                container.setOnDragListener { view, event -> handleContainerDrag(i, view, event) }
            }
            // These task extras are optional and default to 0 or "" when absent.
            if(intent.extras!!.containsKey("task_id")) {
                taskId=intent.extras!!.getInt("task_id")
            }
            if(intent.extras!!.containsKey("task_type")) {
                taskType=intent.extras!!.getString("task_type")!!
            }
            if(intent.extras!!.containsKey("task_count_required")) {
                taskCountRequired=intent.extras!!.getInt("task_count_required")
            }
            relTaskCompleted=findViewById<RelativeLayout>(R.id.relTaskCompleted)
            relTaskCompleted.visibility=View.INVISIBLE
        }catch (e:Exception)
        {
            // Any setup failure is reported with its message, or with the exception text when
            // there is no message.
            ContentLoader.showSingleButtonDialog(this, e.message ?: e.toString(), 200)

        }

    }

}
