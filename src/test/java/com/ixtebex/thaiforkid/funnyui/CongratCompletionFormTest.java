/*
 * Checks the course completion screen. It builds the screen with course type, title and level
 * extras and reads the reward label. It then taps claim twice to show the reward is added to the
 * saved score only once. After the main looper runs for five seconds, the score label must be
 * updated and the screen finishing.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.topics.UserPrefs;

public class CongratCompletionFormTest extends AppTestCase {
	/**
	 * Course type and level are the extras the reward label depends on, as the second test shows.
	 */
	private CongratCompletionForm start(int type, int level) {
		Intent intent = new Intent(context, CongratCompletionForm.class).putExtra("course_type", type)
				.putExtra("course_title", "Animals").putExtra("level", level);
		return Robolectric.buildActivity(CongratCompletionForm.class, intent).setup().get();
	}

	@Test
	public void claimPaysTheRewardOnceAndCloses() {
		UserPrefs.setScore(context, 500);
		CongratCompletionForm screen = start(1, 1);
		assertEquals("+100", ((TextView) screen.findViewById(R.id.txtReward)).getText().toString());
		screen.findViewById(R.id.btnClaim).performClick();
		// The second tap must be ignored: from 500 with a reward of 100 the total stays 600, not
		// 700.
		screen.findViewById(R.id.btnClaim).performClick();
		assertEquals(600, UserPrefs.getScore(context));
		// The score label and the finish come from delayed main-looper work, so the fake clock is
		// advanced before they are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("600", ((TextView) screen.findViewById(R.id.txtScore)).getText().toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rewardDependsOnCourseTypeAndLevel() {
		// Samples of the reward rule: type 0 level 0 gives 60, type 1 level 1 gives 100 (first
		// test), and type 1 level 2 gives 180.
		assertEquals("+60", ((TextView) start(0, 0).findViewById(R.id.txtReward)).getText().toString());
		assertEquals("+180", ((TextView) start(1, 2).findViewById(R.id.txtReward)).getText().toString());
	}
}
