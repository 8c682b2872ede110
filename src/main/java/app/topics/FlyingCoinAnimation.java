/*
 * To use it, set it up with the chained setters and then call start once the views have been laid
 * out. start copies the source's drawable into new ImageViews on the activity's content layer and
 * moves each one from the source's window position to the target's. Each copy is removed when it
 * arrives, and the listener is told its number. Positions are made relative to the content layer
 * by subtracting that layer's own window offset.
 */
package app.topics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The one reward animation: flies up to 20 copies of an icon to a target and reports each arrival. */
public class FlyingCoinAnimation {

	public interface Listener {
		void onStart();

		void onEnd();

		void onCancel();

		void onRepeat();

		void onCoinArrived(int coinNumber);
	}

	private final ImageView source;
	private final View target;
	private final int count;
	private final float sizePx;
	private long duration = 1000;
	private Listener listener;

	public FlyingCoinAnimation(ImageView source, View target, int count, float sizePx) {
		this.source = source;
		this.target = target;
		// At most 20 coins are used. A count of zero or less makes start call onStart and then
		// onEnd right away, with no coins.
		this.count = Math.min(count, 20);
		this.sizePx = sizePx;
	}

	public FlyingCoinAnimation setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public FlyingCoinAnimation setListener(Listener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		ViewGroup layer = source.getRootView().findViewById(android.R.id.content);
		int[] from = new int[2], to = new int[2], base = new int[2];
		source.getLocationInWindow(from);
		target.getLocationInWindow(to);
		layer.getLocationInWindow(base);
		if (listener != null) listener.onStart();
		if (count <= 0 && listener != null) listener.onEnd();
		for (int i = 0; i < count; i++) {
			final int number = i + 1;
			ImageView coin = new ImageView(source.getContext());
			coin.setImageDrawable(source.getDrawable());
			layer.addView(coin, new FrameLayout.LayoutParams((int) sizePx, (int) sizePx));
			// Offsets from the layer's window position, because the coin's x and y are measured
			// inside that layer.
			coin.setX(from[0] - base[0]);
			coin.setY(from[1] - base[1]);
			// Coin i starts i*duration/(2*count) ms late, so every coin has started by half the
			// duration; for example, 1000 ms and 4 coins give delays of 0, 125, 250 and 375.
			coin.animate().x(to[0] - base[0]).y(to[1] - base[1]).setDuration(duration)
					.setStartDelay(i * duration / (2L * count)).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							layer.removeView(coin);
							if (listener == null) return;
							listener.onCoinArrived(number);
							// The last-numbered coin has the longest delay and the same duration
							// as the others, so its arrival marks the end.
							if (number == count) listener.onEnd();
						}
					});
		}
	}
}
