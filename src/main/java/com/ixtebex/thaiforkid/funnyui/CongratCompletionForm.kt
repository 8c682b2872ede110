/*
 * Shows a congratulation screen after a course with a reward amount, and on the first tap of the
 * claim button adds that reward to the stored score and to ContentLoader's points, then animates
 * coins into the score display and closes itself. The reward comes from the intent extras read in
 * onCreate, and rewardClaimed makes sure the reward is granted only once per screen. The score on
 * screen counts up from the value read at startup and ends on the saved total.
 */
package com.ixtebex.thaiforkid.funnyui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.topics.ContentLoader
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.FlyingCoinAnimation
import app.topics.ScreenSetup
import app.topics.TypefaceCache
import app.topics.UserPrefs

class CongratCompletionForm : EdgeToEdgeActivity(), View.OnClickListener {

    /**
     * level is read only when course_type is not 0, and decides the reward then.
     */
    private var level = 0
    private var courseType = 0

    private var courseTitle = ""

    private lateinit var scoreText: TextView

    /**
     * Starts at the stored score read in onCreate before the reward is added, and counts up as
     * coins arrive.
     */
    private var score = 0
    private var reward = 0
    /**
     * Set before the animation starts, so a second tap on claim cannot add the reward again.
     */
    private var rewardClaimed = false

    private fun playRewardAnimation() {
        val rewardIcon = findViewById<ImageView>(ResourceIdsPrimary.imgReward)
        val rewardTarget = findViewById<View>(ResourceIdsPrimary.rewardTarget)

        // The reward is stored and progress saved before the animation runs, so leaving
        // mid-animation still keeps it.
        UserPrefs.addScore(this, reward)
        ContentLoader.setPoints(ContentLoader.getPoints() + reward)
        ContentLoader.saveProgress(this)

        var counter = 0
        // Read after addScore, so it already includes the reward and is the number the display
        // ends on.
        val finalScore = UserPrefs.getScore(this)

        FlyingCoinAnimation(rewardIcon, rewardTarget, reward, 150f)
            .setDuration(1000)
            .setListener(object : FlyingCoinAnimation.Listener {
                override fun onCoinArrived(step: Int) {
                    score++
                    counter++
                    scoreText.text = score.toString()
                    // The animation shows at most 20 steps, so the last one shows the saved score
                    if (counter >= Math.min(reward, 20)) {
                        scoreText.text = finalScore.toString()
                    }
                }

                override fun onEnd() {
                    // Closing is posted 200 ms later on the main thread, so the final score stays
                    // on screen briefly before the screen closes.
                    val handler = Handler(Looper.getMainLooper())
                    val runnable = Runnable {
                        try {
                            finish()
                        } catch (ex: Exception) {
                        }
                    }
                    handler.postDelayed(runnable, 200)
                }

                override fun onStart() {}

                override fun onRepeat() {}

                override fun onCancel() {}
            })
            .start()
    }

    private fun closeForm() {
        finish()
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == ResourceIdsPrimary.btnBack || id == ResourceIdsPrimary.relBack) {
            closeForm()
        } else if (id == ResourceIdsPrimary.btnClaim) {
            // Claiming a second time is ignored, while the back button and the empty area still
            // close the screen.
            if (!rewardClaimed) {
                rewardClaimed = true
                playRewardAnimation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.formCongratCompletion)

        // Both extras and course_title are required; a missing one throws at the !! operators
        // here.
        val extras = intent.extras!!
        courseType = extras.getInt("course_type")

        // A course_type of 0 gives a fixed reward of 60, and any other type takes its reward from
        // the level extra.
        if (courseType == 0) {
            courseTitle = intent.extras!!.getString("course_title")!!
            reward = 60
            val rewardText = findViewById<TextView>(ResourceIdsPrimary.txtReward)
            rewardText.text = "+$reward"
        } else {
            level = intent.extras!!.getInt("level")
            // Level 1 gives 100 and any other level, including a missing one read as 0, gives 180.
            reward = if (level == 1) 100 else 180
            val rewardText = findViewById<TextView>(ResourceIdsPrimary.txtReward)
            rewardText.text = "+$reward"

            courseTitle = intent.extras!!.getString("course_title")!!
        }

        val title = findViewById<TextView>(ResourceIdsPrimary.txtTitle)
        title.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val closeButton = findViewById<ImageButton>(ResourceIdsPrimary.btnBack)
        closeButton.setOnClickListener(this)

        val emptyAreaButton = findViewById<RelativeLayout>(ResourceIdsPrimary.relBack)
        emptyAreaButton.setOnClickListener(this)

        val congratText = findViewById<TextView>(ResourceIdsPrimary.txtCongrat)
        congratText.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val rewardScore = findViewById<TextView>(ResourceIdsPrimary.txtReward)
        rewardScore.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val courseTitleText = findViewById<TextView>(ResourceIdsPrimary.txtCourseTitle)
        courseTitleText.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val congratMessageText = findViewById<TextView>(ResourceIdsPrimary.txtCongratMessage)
        congratMessageText.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val rewardButton = findViewById<TextView>(ResourceIdsPrimary.btnClaim)
        rewardButton.setTypeface(TypefaceCache.loadTypeface("fonts/Dosis-Bold.ttf", this))

        scoreText = findViewById(ResourceIdsPrimary.txtScore)
        // This value is taken before any reward is added and becomes the starting point of the
        // count-up.
        score = UserPrefs.getScore(this)
        scoreText.text = score.toString()

        val claimButton = findViewById<Button>(ResourceIdsPrimary.btnClaim)
        claimButton.setOnClickListener(this)

        val title2 = findViewById<TextView>(ResourceIdsPrimary.txtCourseTitle)
        title2.text = courseTitle

        // Called last, after the layout and all views are set up.
        ScreenSetup.configure(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
