/*
 * Plays four compound-word rounds. It reads the activity's private firstPart and secondPart fields
 * by reflection and finds the picture tagged with each part. Out-of-order taps must do nothing,
 * and in-order taps must add one point and show the joined word. After four rounds the prompt must
 * show the completion text.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.topics.UserPrefs;

public class CompoundWordFormTest extends AppTestCase {
	private static final int[] PICS = {R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4};

	/**
	 * Clicks every one of the four pictures whose tag equals part; nothing happens if none match,
	 * and all are clicked if several do.
	 */
	private static void tap(CompoundWordForm s, String part) {
		for (int id : PICS) if (part.equals(s.findViewById(id).getTag())) s.findViewById(id).performClick();
	}

	@Test
	public void twoPartsInOrderShowTheWordAndScoreOne() {
		UserPrefs.setScore(context, 0);
		CompoundWordForm screen = Robolectric.buildActivity(CompoundWordForm.class).setup().get();
		TextView prompt = screen.findViewById(R.id.txtCompoundWord);
		for (int w = 0; w < 4; w++) {
			String first = ReflectionHelpers.getField(screen, "firstPart");
			String second = ReflectionHelpers.getField(screen, "secondPart");
			// Tapping the second part first must leave the prompt on the first part, and the score
			// check below shows it added nothing.
			tap(screen, second);
			assertEquals(first, prompt.getText().toString());
			tap(screen, first);
			tap(screen, second);
			// The score starts at 0, so after round w it must be w + 1; a tap counted twice, or
			// the early wrong tap scoring, would break this.
			assertEquals(w + 1, UserPrefs.getScore(context));
			assertEquals(first + second, ((TextView) screen.findViewById(R.id.txtCompoundWordFinal)).getText().toString());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.relCompound).getVisibility());
			screen.findViewById(R.id.btnNext).performClick();
		}
		assertEquals("GOOD JOB!\nYou've completed all quizzes.", prompt.getText().toString());
	}
}
