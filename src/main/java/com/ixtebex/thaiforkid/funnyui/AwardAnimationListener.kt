/*
 * Runs the award sequence for one slot. When the watched animator starts, the sticker at index is
 * shown. When it ends, the bonus-points view at the same index bounces down over 500 ms, and after
 * that the form plays the bonus sound, shows total points, reveals awards and shows the finish
 * button. index must be valid for both awardStickers and awardBonusPoints.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.id as ViewIds
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class AwardAnimationListener(
    private val form: ABCScenesForm,
    private val index: Int
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

        //show the award sticker
        form.awardStickers[index].visibility = View.VISIBLE

    }

    override fun onAnimationEnd(animation: Animator) {

        //start the bounce in animation
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(500).repeat(0)
            .onStart(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator?) {

                    // Made visible in onStart so the view appears together with its drop-in, not
                    // after it.
                    form.awardBonusPoints[index].visibility = View.VISIBLE

                }

            })
            .onEnd(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator?) {

                    form.player = MediaPlayer.create(form, DrawableIds.bonusSound)
                    ContentLoader.setPlayerCallbacks(form.player)

                    //show points
                    form.showTotalPoints()

                    form.revealAwards(index)

                    form.findViewById<Button>(ViewIds.btnFinishLesson).visibility = View.VISIBLE

                }
            })
            .playOn(form.awardBonusPoints[index])

    }

    /**
     * Empty here, but Android calls onAnimationEnd after a cancel, so the bonus sequence runs then
     * too.
     */
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
