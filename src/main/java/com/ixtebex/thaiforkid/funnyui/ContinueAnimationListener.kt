/*
 * Steps through the scene-1 button chain each time a watched TextView animation ends. The finished
 * view is hidden, and either the next button in scene1Buttons is shown with a bounce or, after the
 * last one, the win state plays. The win state sets the info text, plays winSound and starts the
 * confetti. After a 3-second main-thread delay it bounces in the continue and play-again buttons
 * from opposite sides. scene1Progress on the form is the shared index of the button now showing.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import app.topics.ContentLoader
import com.ixtebex.thaiforkid.R.raw as DrawableIds
import com.ixtebex.thaiforkid.R.id as ViewIds
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class ContinueAnimationListener(
    private val view: TextView, private val form: ABCScenesForm
) : Animator.AnimatorListener {

    companion object {

        /**
         * Both 1-second entrances start at once, and each button is made visible in its onStart so
         * it appears as it bounces in.
         */
        private fun animateContinueButtons(form: ABCScenesForm) {
            //start the bounce in animation
            YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(1000).repeat(0)
                .onStart(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        showContinueButton(form, animator)
                    }
                })
                .playOn(form.continueButton)

            //same for second button
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(1000).repeat(0)
                .onStart(object : YoYo.AnimatorCallback {
                    override fun call(animator: Animator) {
                        showPlayAgainButton(form, animator)
                    }
                })
                .playOn(form.findViewById<Button>(ViewIds.btnPlayAgain1))

        }

        private fun showPlayAgainButton(form: ABCScenesForm, animator: Animator) {
            val playAgainButton = form.findViewById<Button>(ViewIds.btnPlayAgain1)
            playAgainButton.visibility = View.VISIBLE
        }

        private fun showContinueButton(form: ABCScenesForm, animator: Animator) {
            form.continueButton.visibility = View.VISIBLE
        }

    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        //hide this view
        view.visibility = View.INVISIBLE

        // The chain moves on only while a later button exists. With 5 buttons, progress 3 moves to
        // 4 and shows that button, while progress 4 goes to the win branch.
        if (form.scene1Progress < form.scene1Buttons.size - 1) {
            form.scene1Progress = form.scene1Progress + 1

            //show the next button
            form.scene1Buttons[form.scene1Progress].visibility = View.VISIBLE
            //animate view drop
            form.bounceInView(form.scene1Buttons[form.scene1Progress])
        } else {
            //show you win
            form.info1.text = "AMAZING!"
            form.player = MediaPlayer.create(form, DrawableIds.winSound)
            ContentLoader.setPlayerCallbacks(form.player)

            //view the konfetti
            form.congratKonfetti.start(ContentLoader.defaultChartConfig())
            //show the 2 continue buttons
            val handler = Handler(Looper.getMainLooper())
            // Waits 3000 ms so the win message and confetti show first. The Handler uses the main
            // looper because the posted code changes views.
            handler.postDelayed(
                {
                    animateContinueButtons(form)
                },
                3000
            )
        }
    }

    /**
     * Left empty, but Android follows a cancel with onAnimationEnd, so a cancelled animation still
     * advances the progress.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
