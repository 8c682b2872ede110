/*
 * While the flag set through setDragging is true, the view neither intercepts nor handles touches,
 * so a child's drag keeps receiving its events.
 */
package com.ixtebex.thaiforkid.funnyui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/** A HorizontalScrollView that stops scrolling while a picture is dragged. */
class CustomHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private var dragging = false

    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    /**
     * With dragging on, the short-circuit means the parent class never sees the event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !dragging && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = !dragging && super.onTouchEvent(ev)
}
