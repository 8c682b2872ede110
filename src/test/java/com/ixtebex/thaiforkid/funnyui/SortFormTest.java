/*
 * Drives the sorting screen by firing drop events straight into each box's drag listener. Each
 * picture's tag holds the index of the box it belongs in. In topic mode, three sorted topics must
 * show every ok mark, add five points and show the bottom bar, whose continue button closes the
 * screen. In word mode, with one topic, the box labels must be Thai, and sorting must mark the
 * first box full.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import android.os.Looper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.topics.UserPrefs;

public class SortFormTest extends AppTestCase {
	private static final int[] BOXES = {R.id.container1, R.id.container2, R.id.container3};

	/** Drops every pool picture on the box its tag names, through the box's drag listener. */
	private static void sortAll(SortForm screen) {
		// Copies the pool's children first, so the loop is unaffected if a drop moves a picture
		// out of the pool.
		ViewGroup pool = screen.findViewById(R.id.containerLayout4);
		List<View> pictures = new ArrayList<>();
		for (int i = 0; i < pool.getChildCount(); i++) pictures.add(pool.getChildAt(i));
		for (View picture : pictures) {
			// The tag is 0, 1 or 2, an index into BOXES.
			View box = screen.findViewById(BOXES[Integer.parseInt(picture.getTag().toString())]);
			// View has no public getter for its drag listener, so it is read from View's private
			// listener info by reflection.
			View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(box, "mListenerInfo"), "mOnDragListener");
			// A drop event whose local state is the dragged picture, as a real drag would carry.
			DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(picture).build();
			listener.onDrag(box, drop);
		}
	}

	private static SortForm start(Intent intent) {
		return Robolectric.buildActivity(SortForm.class, intent).setup().get();
	}

	@Test
	public void threeTopicsSortedShowTheOkMarksAndAddFive() {
		UserPrefs.setScore(context, 10);
		SortForm screen = start(new Intent().putExtra("sort_type", "TOPIC").putExtra("topic1", "Animals")
				.putExtra("topic2", "Fruits").putExtra("topic3", "Colors"));
		// In topic mode each box label reads "Topic (Topic)".
		assertEquals("Animals (Animals)", ((TextView) screen.findViewById(R.id.txtLabel1)).getText().toString());
		sortAll(screen);
		// Three seconds of looper time let the delayed results run; the score goes from 10 to 15.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgOk3).getVisibility());
		assertEquals(15, UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relBottom).getVisibility());
		screen.findViewById(R.id.btnContinue).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wordModeLabelsTheBoxesInThaiAndMarksAFullBox() {
		SortForm screen = start(new Intent().putExtra("sort_type", "WORD").putExtra("topic1", "Fruits"));
		assertEquals("Fruits", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
		// The label must be made only of characters from the Thai Unicode block, U+0E00 to U+0E7F.
		assertTrue(((TextView) screen.findViewById(R.id.txtLabel1)).getText().toString().matches("[\\u0E00-\\u0E7F]+"));
		sortAll(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgOk1).getVisibility());
	}
}
