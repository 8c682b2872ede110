package app.topics;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Tells a left or right swipe on a view: a swipe to the right shows the previous item, to the left the next. */
public abstract class SwipeListener implements View.OnTouchListener {
	private final GestureDetector detector;

	public SwipeListener(Context context) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
				if (start == null) return false;
				float dx = end.getX() - start.getX();
				if (Math.abs(dx) < 100 || Math.abs(dx) < Math.abs(end.getY() - start.getY())) return false;
				if (dx > 0) onSwipePrevious();
				else onSwipeNext();
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public void onSwipePrevious() {
	}

	public void onSwipeNext() {
	}
}
