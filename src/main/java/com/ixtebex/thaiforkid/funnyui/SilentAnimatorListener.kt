/*
 * Implements every Animator.AnimatorListener callback as an empty body, so YoYo gets a listener
 * that ignores all animation events.
 */
package com.ixtebex.thaiforkid.funnyui

import android.animation.Animator

class SilentAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
}
