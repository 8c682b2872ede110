/*
 * Shows a scrolling map of vocabulary lessons for one of two levels, marks which lessons are
 * unlocked and which comes next, and opens a review screen for a chosen lesson after a short
 * rocket animation. onCreate reads the level extra, loads the localized strings, the course rows
 * and an explainer panel. WordAdapter draws each row as a left and a right lesson and tags their
 * views with the lesson index. A click on those views or on Continue is checked against the stored
 * progress for the level, then startRocketLaunch chains the background, slide-in, bounce and
 * slide-out animations before openReviewWords starts ReviewWordsForm. The isAnimating flag blocks
 * a second launch until onResume clears it, and a banner ad loads only when the hide-ads
 * preference is 0.
 */
package com.ixtebex.thaiforkid.funnyui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.drawable as DrawableRes
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.TypefaceCache
import app.topics.UserPrefs

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import com.bumptech.glide.request.RequestOptions

class VocabMapForm : EdgeToEdgeActivity(), View.OnClickListener {

    private lateinit var lstList: ListView
    private lateinit var relExplainer: RelativeLayout
    /**
     * Rows read from ContentLoader, each holding two lessons; the adapter is built over this same
     * list.
     */
    private lateinit var wordList: ArrayList<WordItem>
    /**
     * Loaded on first access, which happens in onCreate after setContentView.
     */
    private val font: Typeface by lazy { TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private lateinit var txtExplain: TextView
    /**
     * Taken from the "level" extra; 1 and 2 choose the progress preference, colours and header,
     * and any other value makes the progress lookups fall back to 1.
     */
    private var level = 1
    private lateinit var adapter: WordAdapter
    private var language = ""
    private var vocabTitle = ""
    /**
     * This and the neighbouring text fields are filled by loadLocalization before any of them is
     * read.
     */
    private var easyText = ""
    private var hardText = ""
    private var preschoolText = ""
    private var helloText = ""
    private var firstLessonText = ""
    private var doingWellText = ""
    private var currentLessonText = ""
    private var amazingText = ""
    private var completedAllText = ""
    private lateinit var imgRocketCat: ImageView
    private lateinit var relRunningBgr: RelativeLayout
    /**
     * Set by startRocketLaunch and cleared only in onResume, so taps during a launch, or before
     * returning from the review, do nothing.
     */
    private var isAnimating = false
    private lateinit var relGrayOverlay: RelativeLayout
    /**
     * Stays null until loadAd runs; onDestroy releases it.
     */
    private var adView: AdView? = null

    /**
     * The system back key closes the screen the same way the on-screen back views do.
     */
    override fun onBackPressed() {
        finishForm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.vocabMapForm)
        // The `!!` throws if the activity was started without extras, and a missing "level" key
        // reads as 0, which matches neither level branch.
        level = intent.extras!!.getInt("level")
        // The database must be ready before loadWordData reads the course list.
        ContentLoader.initDatabase(this)
        language = UserPrefs.getLanguage(this)
        relExplainer = findViewById(ResourceIdsPrimary.relExplainer)
        txtExplain = findViewById(ResourceIdsPrimary.txtExplain)
        txtExplain.typeface = font
        // Must run before the title below is built, because the title uses vocabTitle,
        // preschoolText and hardText.
        loadLocalization()
        // Loads the explainer picture from the app assets at 160x160, showing the placeholder
        // drawable while loading and on error.
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/explainer.png"))
            .apply(RequestOptions().placeholder(DrawableRes.explainerPlaceholder).error(DrawableRes.explainerPlaceholder).override(160, 160))
            .into(findViewById<ImageView>(ResourceIdsPrimary.imgExplainer))
        imgRocketCat = findViewById(ResourceIdsPrimary.imgRocketCat)
        // The rocket, running background and gray overlay start hidden, and only startRocketLaunch
        // shows them.
        imgRocketCat.visibility = View.INVISIBLE
        relRunningBgr = findViewById(ResourceIdsPrimary.relRunningBgr)
        relRunningBgr.visibility = View.INVISIBLE
        relGrayOverlay = findViewById(ResourceIdsPrimary.relGrayOverlay)
        relGrayOverlay.visibility = View.INVISIBLE
        // The status bar colour depends on the level, while both levels use the same
        // running-background colour.
        if (level == 1) {
            window.statusBarColor = android.graphics.Color.parseColor("#9FC33E")
            relRunningBgr.setBackgroundColor(android.graphics.Color.parseColor("#0099ff"))
        } else if (level == 2) {
            window.statusBarColor = android.graphics.Color.parseColor("#4DCF88")
            relRunningBgr.setBackgroundColor(android.graphics.Color.parseColor("#0099ff"))
        }
        findViewById<TextView>(ResourceIdsPrimary.txtTitle).typeface = TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this)
        if (level == 1) {
            findViewById<TextView>(ResourceIdsPrimary.txtTitle).text = "$vocabTitle - $preschoolText"
            findViewById<RelativeLayout>(ResourceIdsPrimary.relHeader).setBackgroundResource(DrawableRes.headerPreschool)
            findViewById<LinearLayout>(ResourceIdsPrimary.linFooter).setBackgroundResource(DrawableRes.footerPreschool)
        } else if (level == 2) {
            findViewById<TextView>(ResourceIdsPrimary.txtTitle).text = "$vocabTitle - $hardText"
            findViewById<RelativeLayout>(ResourceIdsPrimary.relHeader).setBackgroundResource(DrawableRes.headerHard)
            findViewById<LinearLayout>(ResourceIdsPrimary.linFooter).setBackgroundResource(DrawableRes.footerHard)
        }
        (findViewById<View>(ResourceIdsPrimary.txtStars) as? TextView)?.typeface = font
        findViewById<ImageButton>(ResourceIdsPrimary.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ResourceIdsPrimary.relBack).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btnContinue).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btnCloseExplainer).setOnClickListener(this)
        findViewById<Button>(ResourceIdsPrimary.btnContinue).text =
            ContentLoader.localizedContinue(language)
        lstList = findViewById(ResourceIdsPrimary.lstList)
        // Order matters: showExplainer calls getWordText, which reads wordList, and
        // scrollToCurrentWord selects rows in a list that needs the adapter set.
        loadWordData()
        showExplainer()
        setupAdapter()
        updateStars()
        scrollToCurrentWord()
        // The banner is requested only when getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Runs again when the user comes back from the review screen. It hides the overlay, refreshes
     * the stars and explainer in case progress changed, redraws the rows and clears isAnimating so
     * a new launch can start. Any exception is caught, so the screen stays open.
     */
    override fun onResume() {
        super.onResume()
        try {
            relGrayOverlay.visibility = View.INVISIBLE
            updateStars()
            showExplainer()
            adapter.notifyDataSetChanged()
    isAnimating = false
        relRunningBgr.visibility = View.INVISIBLE
        } catch (_: Exception) {
        }
    }

    /**
     * Timeline from the tap: the background animation starts after 1 ms and runs 1000 ms, the
     * rocket slides in at 800 ms and ends near 1400 ms, the slide-out is posted 500 ms later
     * (about 1900 ms), and the review opens when the 500 ms slide-out ends, near 2400 ms. The gray
     * overlay stays over the list during all of this.
     */
    private fun startRocketLaunch(level: Int, courseId: Int, wordText: String) {
        if (isAnimating) return
        isAnimating = true
        imgRocketCat.visibility = View.INVISIBLE
        relRunningBgr.visibility = View.INVISIBLE
        relGrayOverlay.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ showRunningBackground() }, 1L)
        Handler(Looper.getMainLooper()).postDelayed({
            slideInRocket(level, courseId, wordText)
        }, 800L)
    }

    private fun showRunningBackground() {
        // The view becomes visible only once the animation starts, so it does not show in its
        // resting place before it bounces in.
        val bgViewAnimator = YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1000L)
            .repeat(0)
            .onStart { relRunningBgr.visibility = View.VISIBLE }
        bgViewAnimator.playOn(relRunningBgr)
    }

    private fun slideInRocket(level: Int, courseId: Int, wordText: String) {
        // onEnd chains the next step, so the bounce starts only after the slide-in finishes.
        val slideInAnimator = YoYo.with(Techniques.SlideInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(600L)
            .repeat(0)
            .onStart { imgRocketCat.visibility = View.VISIBLE }
            .onEnd { bounceRocket(level, courseId, wordText) }
        slideInAnimator.playOn(imgRocketCat)
    }

    private fun bounceRocket(level: Int, courseId: Int, wordText: String) {
        val bounceAnimator = YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(200L)
            .repeat(3)
        bounceAnimator.playOn(imgRocketCat)
        // The slide-out is scheduled on a fixed 500 ms timer from the bounce start, not on the
        // bounce's end.
        Handler(Looper.getMainLooper()).postDelayed({ slideOutRocket(level, courseId, wordText) }, 500L)
    }

    private fun slideOutRocket(level: Int, courseId: Int, wordText: String) {
        // Its onEnd is where control leaves the animation chain for the review screen.
        val slideOutAnimator = YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(500L)
            .repeat(0)
            .onEnd { hideRocketAndOpenReview(level, courseId, wordText) }
        slideOutAnimator.playOn(imgRocketCat)
    }

    private fun hideRocketAndOpenReview(level: Int, courseId: Int, wordText: String) {
        imgRocketCat.visibility = View.INVISIBLE
        // Back during the launch has closed the screen: no review opens.
        if (!isFinishing) openReviewWords(level, courseId, wordText)
    }

    private fun finishForm() {
        finish()
    }

    override fun onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Throws IndexOutOfBoundsException if the course list is empty. Otherwise the first row's
     * status is forced to 0, which the adapter draws with the rowStatus0 background.
     */
    private fun loadWordData() {
        wordList = ContentLoader.readCourseList(this)
        wordList[0].status = 0
    }

    private fun loadLocalization() {
        // Keys and default texts are parallel lists and results come back by position, so the
        // assignments below must keep the same order as the keys.
        val texts = ContentLoader.loadTranslationsWithDefaults(
            this,
            "localization/vocab_map_form.txt",
            language,
            arrayListOf("vocab", "easy", "hard", "preschool", "hello", "first_lesson", "doing_well", "current_lesson", "amazing", "completed_all"),
            arrayListOf("Vocab", "Easy", "Hard", "Preschool", "Hello!", "Let's learn the first lesson", "You're doing well", "Your current lesson", "Amazing", "You have completed all lessons")
        )
        vocabTitle = texts[0]
        easyText = texts[1]
        hardText = texts[2]
        preschoolText = texts[3]
        helloText = texts[4]
        firstLessonText = texts[5]
        doingWellText = texts[6]
        currentLessonText = texts[7]
        amazingText = texts[8]
        completedAllText = texts[9]
    }

    private fun setupAdapter() {
        // If building the adapter fails, the exception is caught and the adapter stays unset;
        // onResume's catch then absorbs the error from using it.
        try {
            adapter = WordAdapter(this, ResourceIdsSecondary.vocabMapRow, wordList)
            lstList.adapter = adapter
        } catch (_: Exception) {
        }
    }

    /**
     * Treats the stored progress as the highest reached lesson and the one after it as current.
     * Example: progress 5 sets the Continue tag to 6 and names lesson 6 through getWordText.
     * Progress 0 shows the greeting with a fixed first-lesson label, and progress of 80 or more
     * shows the completion text and hides Continue.
     */
    private fun showExplainer() {
        val maxIndex = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        findViewById<Button>(ResourceIdsPrimary.btnContinue).tag = maxIndex + 1
        when {
            maxIndex == 0 -> txtExplain.text = "$helloText!\n$firstLessonText, \"\u0e2a\u0e35 (1)\"."
            maxIndex < 80 -> txtExplain.text = "$doingWellText.\n$currentLessonText: \"${getWordText(maxIndex + 1)}\"."
            else -> {
                txtExplain.text = "$amazingText!\n$completedAllText."
                findViewById<Button>(ResourceIdsPrimary.btnContinue).visibility = View.INVISIBLE
            }
        }
        relExplainer.visibility = View.VISIBLE
        val animator = YoYo.with(Techniques.SlideInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1000L)
            .repeat(0)
            .onEnd { }
        animator.playOn(relExplainer)
    }

    private fun updateStars() {
        // Shows the stored score as the star count.
        findViewById<TextView>(ResourceIdsPrimary.txtStars).text = UserPrefs.getScore(this).toString()
    }

    /**
     * Selects the first row whose left or right index equals the stored progress; if no row
     * matches, the list keeps its position.
     */
    private fun scrollToCurrentWord() {
        val curIndex = if (level == 1) UserPrefs.getVocabCoursePre(this) else UserPrefs.getVocabCourse(this)
        for (i in wordList.indices) {
            if (wordList[i].leftIndex == curIndex || wordList[i].rightIndex == curIndex) {
                lstList.setSelection(i)
                break
            }
        }
    }

    private fun openReviewWords(level: Int, courseId: Int, wordText: String) {
        val intent = Intent(this, ReviewWordsForm::class.java).apply {
            // With FLAG_ACTIVITY_NO_HISTORY the review activity is not kept in the back stack once
            // the user leaves it.
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra("level", level)
            putExtra("course_id", courseId)
            putExtra("course_title", wordText)
        }
        startActivity(intent)
    }

    /**
     * Scans rows in order and checks the left side before the right, returning that side's "l_th"
     * or "r_th" translation. It returns "" when no row has the index, and the `!!` throws if the
     * matching translation key is absent.
     */
    private fun getWordText(index: Int): String {
        wordList.forEach {
            if (it.leftIndex == index) return it.translation["l_th"]!!
            if (it.rightIndex == index) return it.translation["r_th"]!!
        }
        return ""
    }

    /**
     * One listener of each kind is shared by every row; the clicked view's tag tells which lesson
     * was tapped.
     */
    private val leftClickListener = View.OnClickListener { v -> handleLeftClick(v) }
    private val rightClickListener = View.OnClickListener { v -> handleRightClick(v) }

    @SuppressLint("InflateParams")
    private inner class WordAdapter(
        context: Context,
        layoutResourceId: Int,
        private val items: ArrayList<WordItem>
    ) : ArrayAdapter<WordItem>(context, layoutResourceId, items) {

        override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View {
            // Recycled rows keep their ViewHolder in the row tag, so only new rows are inflated
            // and have their children looked up. They are inflated with no parent.
            val (row, holder) = if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val row = inflater.inflate(ResourceIdsSecondary.vocabMapRow, null)
                val holder = ViewHolder().apply {
                    leftBtn = row.findViewById(ResourceIdsPrimary.leftBtn)
                    rightBtn = row.findViewById(ResourceIdsPrimary.rightBtn)
                    leftBtn.setOnClickListener(leftClickListener)
                    rightBtn.setOnClickListener(rightClickListener)
                    leftText = row.findViewById(ResourceIdsPrimary.leftText)
                    rightText = row.findViewById(ResourceIdsPrimary.rightText)
                    leftText.setOnClickListener(leftClickListener)
                    rightText.setOnClickListener(rightClickListener)
                    leftArrow = row.findViewById(ResourceIdsPrimary.leftArrow)
                    rightArrow = row.findViewById(ResourceIdsPrimary.rightArrow)
                    leftSubtitle = row.findViewById(ResourceIdsPrimary.leftSubtitle)
                    rightSubtitle = row.findViewById(ResourceIdsPrimary.rightSubtitle)
                    relLeftText = row.findViewById(ResourceIdsPrimary.relLeftText)
                    relRightText = row.findViewById(ResourceIdsPrimary.relRightText)
                }
                row.tag = holder
                row to holder
            } else {
                convertView to (convertView.tag as ViewHolder)
            }

            val item = items[position]
            (row!!.findViewById<RelativeLayout?>(ResourceIdsPrimary.relRow))?.let { relRow ->
                when (item.status) {
                    0 -> relRow.setBackgroundResource(DrawableRes.rowStatus0)
                    1 -> relRow.setBackgroundResource(DrawableRes.rowStatus1)
                    2 -> relRow.setBackgroundResource(DrawableRes.rowStatus2)
                    3 -> relRow.setBackgroundResource(DrawableRes.rowStatus3)
                    4 -> relRow.setBackgroundResource(DrawableRes.rowStatus4)
                }
                relRow.background?.alpha = 70
            }

            // English uses the row's own left and right texts as subtitles, and other languages
            // look up "l_" or "r_" plus the language code in the translation map.
            if (language == "en") {
                holder.leftSubtitle.text = item.leftText
                holder.rightSubtitle.text = item.rightText
            } else {
                holder.leftSubtitle.text = item.translation["l_$language"]
                holder.rightSubtitle.text = item.translation["r_$language"]
            }
            holder.leftText.text = item.translation["l_th"]
            holder.rightText.text = item.translation["r_th"]
            // These tags carry the lesson index that handleLeftClick and handleRightClick parse
            // back to an Int.
            holder.leftBtn.tag = item.leftIndex
            holder.rightBtn.tag = item.rightIndex
            holder.leftText.tag = item.leftIndex
            holder.rightText.tag = item.rightIndex
            ContentLoader.loadImage(this@VocabMapForm, holder.leftBtn, item.leftImage, 120, 120)
            ContentLoader.loadImage(this@VocabMapForm, holder.rightBtn, item.rightImage, 120, 120)
            // Both sides are reset to locked first because recycled rows may still show an
            // unlocked background.
            holder.relLeftText.setBackgroundResource(DrawableRes.lessonLocked)
            holder.relRightText.setBackgroundResource(DrawableRes.lessonLocked)

            // Example: with progress 5, indices up to 5 get the unlocked background, and index 6
            // gets the current-lesson arrow below.
            val maxIndex = if (level == 1) UserPrefs.getVocabCoursePre(this@VocabMapForm)
                else if (level == 2) UserPrefs.getVocabCourse(this@VocabMapForm) else 1
            if (item.leftIndex <= maxIndex) holder.relLeftText.setBackgroundResource(DrawableRes.lessonUnlocked)
            if (item.rightIndex <= maxIndex) holder.relRightText.setBackgroundResource(DrawableRes.lessonUnlocked)

            // A "_" entry marks an empty side of the row
            holder.leftBtn.visibility = View.VISIBLE
            holder.leftText.visibility = View.VISIBLE
            // An underscore anywhere in the side's text hides its button and label, leaving a gap
            // in the map.
            if (item.leftText.contains("_", true)) {
                holder.leftBtn.visibility = View.INVISIBLE
                holder.leftText.visibility = View.INVISIBLE
            }
            holder.rightBtn.visibility = View.VISIBLE
            holder.rightText.visibility = View.VISIBLE
            if (item.rightText.contains("_", true)) {
                holder.rightBtn.visibility = View.INVISIBLE
                holder.rightText.visibility = View.INVISIBLE
            }

            holder.leftArrow.visibility = View.INVISIBLE
            // The arrow marks the lesson right after the progress value, but never an index of 80
            // or above.
            if (item.leftIndex == (maxIndex + 1) && item.leftIndex < 80) {
                holder.leftArrow.visibility = View.VISIBLE
                ContentLoader.loadImage(this@VocabMapForm, holder.leftArrow, DrawableRes.arrowCurrent, 100, 100)
            }
            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightIndex == (maxIndex + 1) && item.rightIndex < 80) {
                holder.rightArrow.visibility = View.VISIBLE
                ContentLoader.loadImage(this@VocabMapForm, holder.rightArrow, DrawableRes.arrowCurrent, 100, 100)
            }
            // Subtitles are hidden with GONE for "th", so they take no space, and are made visible
            // again for other languages because rows are recycled.
            holder.leftSubtitle.visibility = View.VISIBLE
            if (language == "th") holder.leftSubtitle.visibility = View.GONE
            holder.rightSubtitle.visibility = View.VISIBLE
            if (language == "th") holder.rightSubtitle.visibility = View.GONE
            return row
        }
    }

    /**
     * Caches one row's child views so getView does not repeat findViewById on recycled rows.
     */
    private class ViewHolder {
        lateinit var leftBtn: ImageButton
        lateinit var rightBtn: ImageButton
        lateinit var leftText: TextView
        lateinit var rightText: TextView
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
        lateinit var leftSubtitle: TextView
        lateinit var rightSubtitle: TextView
        lateinit var relLeftText: RelativeLayout
        lateinit var relRightText: LinearLayout
    }

    /**
     * Example: with progress 5, a tag of 6 starts the launch and a tag of 7 shows a dialog naming
     * lesson 6. Tags at or below the progress also launch, so finished lessons can be reopened.
     */
    private fun handleLeftClick(view: View) {
        val maxIndex = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        val targetIndex = view.tag.toString().toInt()
        // Only lessons up to the next unfinished one can be opened
        if (targetIndex > maxIndex + 1) {
            ContentLoader.showSingleButtonDialog(this, "$currentLessonText: '${getWordText(maxIndex + 1)}'.", 110)
        } else {
            startRocketLaunch(level, view.tag.toString().toInt(), getWordText(view.tag.toString().toInt()))
        }
    }

    /**
     * Applies the same progress rule as handleLeftClick to right-side views.
     */
    private fun handleRightClick(view: View) {
        val maxIndex = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        val targetIndex = view.tag.toString().toInt()
        if (targetIndex > maxIndex + 1) {
            ContentLoader.showSingleButtonDialog(this, "$currentLessonText: '${getWordText(maxIndex + 1)}'.", 110)
        } else {
            startRocketLaunch(level, view.tag.toString().toInt(), getWordText(view.tag.toString().toInt()))
        }
    }

    override fun onClick(view: View) {
        // The Continue tag comes from showExplainer as progress plus one, so with progress 80 the
        // tag is 81 and the tap does nothing.
        when (view.id) {
            ResourceIdsPrimary.relBack, ResourceIdsPrimary.btnBack -> finishForm()
            ResourceIdsPrimary.btnContinue -> if (view.tag.toString().toInt() <= 80) {
                startRocketLaunch(level, view.tag.toString().toInt(), getWordText(view.tag.toString().toInt()))
            }
            ResourceIdsPrimary.btnCloseExplainer -> {
                // The explainer slides down over 300 ms and is made invisible only when the
                // animation ends.
                val animator = YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(300L)
                    .repeat(0)
                    .onEnd { relExplainer.visibility = View.INVISIBLE }
                animator.playOn(relExplainer)
            }
        }
    }

    /**
     * The listener hides the banner on a failed load and shows it when one arrives. The size is
     * set before loadAd is called. NoClassDefFoundError is an Error, not an Exception, so it needs
     * its own catch, and both catches hide the view if it was created.
     */
    private fun loadAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(ResourceIdsPrimary.adContainer)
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
            adView!!.setAdSize(ContentLoader.getAdaptiveBannerSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * One map row holding two lessons side by side. status picks the row background, and
     * translation is keyed by side prefix and language code, such as "l_th" or "r_" plus the
     * current language.
     */
    class WordItem(
        var leftIndex: Int,
        var rightIndex: Int,
        var leftText: String,
        var rightText: String,
        var leftImage: String,
        var rightImage: String,
        var status: Int,
        var leftSubtitle: String,
        var rightSubtitle: String,
        var translation: HashMap<String, String>
    )
}
