/*
 * Slides a view onto another view's on-screen position, once. On the first pre-draw it detaches
 * itself, measures both views and moves the target by their difference over 600 ms. When the slide
 * ends, the offset becomes layout margins and the jump-level buttons for the form's frogRemaining
 * count are disabled. At -1 the finish sequence runs: the second frog appears, both frogs bounce,
 * the congratulation image shows, and the result panel bounces in 1.5 s later.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import com.ixtebex.thaiforkid.R.id as ViewIds
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class PreDrawListener (

    private val targetView: View,
    private val anchorView: View,
    private val form: ABCScenesForm

    ) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed first so the listener runs only once; otherwise every later frame would start
        // the jump again.
        targetView.viewTreeObserver.removeOnPreDrawListener(this)
        val targetLocation = IntArray(2)
        targetView.getLocationOnScreen(targetLocation)
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)

        // This is the screen-coordinate difference between the two top-left corners. A target at
        // (100, 900) and an anchor at (300, 500) give a shift of (200, -400).
        val targetX = (anchorLocation[0] - targetLocation[0]).toFloat()
        val targetY = (anchorLocation[1] - targetLocation[1]).toFloat()

        val animX = ObjectAnimator.ofFloat(targetView, "translationX", 0f, targetX)
        animX.duration = 600

        val animY = ObjectAnimator.ofFloat(targetView, "translationY", 0f, targetY)
        animY.duration = 600

        //animation end listener
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {

                //set target view above the anchor position
                // For example, anchor (300, 500) and target height 80 give left 310 and top 380:
                // 10 px right of the anchor and 40 px above its top.
                val newLeft = anchorLocation[0] + 10
                val newTop = anchorLocation[1] - targetView.height - 40

                // The cast requires the target to sit in a RelativeLayout. Removing BELOW and
                // CENTER_HORIZONTAL lets the new margins alone decide its place.
                val layoutParams = targetView.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.BELOW)
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                layoutParams.leftMargin = newLeft
                layoutParams.topMargin = newTop
                targetView.layoutParams = layoutParams
                // Translation is cleared because the margins now hold the position; keeping it
                // would add the slide offset a second time.
                targetView.translationX = 0f
                targetView.translationY = 0f
                targetView.requestLayout()

                //disable the current jump level
                when(form.frogRemaining) {
                    1 -> form.setButtonsEnabled(form.frogJumpLevel1,false)
                    2 -> form.setButtonsEnabled(form.frogJumpLevel2,false)
                    3 -> form.setButtonsEnabled(form.frogJumpLevel3,false)
                    4 -> form.setButtonsEnabled(form.frogJumpLevel4,false)

                }

                if (form.frogRemaining == -1) {
                    //hide the jumping frog
                    targetView.visibility = View.INVISIBLE
                    //show the second frog
                    form.frog2.visibility = View.VISIBLE
                    form.correctLeaf.visibility = View.INVISIBLE
                    //have the frogs jump
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(400).repeat(15)
                        .playOn(form.frog1)
                    // Both frogs get the same 400 ms bounce repeated 15 times, started together so
                    // they move in step.
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(400).repeat(15)
                        .playOn(form.frog2)

                    //show scene congratulation
                    form.showCongratImage(2)
                    //show the button panel
                    val handler = Handler(Looper.getMainLooper())
                    // The panel waits 1500 ms so the congratulation image is seen before the
                    // buttons.
                    handler.postDelayed(
                        {
                            showBounceInPanel(form)
                        },
                        1500
                    )
                }
            }

        }

        // Both axes run as one set, so the end handler runs once, after both.
        AnimatorSet().apply { playTogether(animX, animY); addListener(listener); start() }
        // Returning true lets the current frame draw; the movement comes from the animator set
        // started above.
        return true
    }

    /**
     * Visibility is set before playOn so the panel is shown while it slides in from the left over
     * 900 ms.
     */
    private fun showBounceInPanel(form: ABCScenesForm) {
        val btnPanel = form.findViewById<RelativeLayout>(ViewIds.relFrogResult)
        btnPanel.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(900)
            .playOn(form.findViewById(ViewIds.relFrogResult))
    }

}
