/*
 * Drives three home-menu screens through their views: the profile screen must save the typed name,
 * the chosen avatar and a nonzero user id, then finish. The maths screen must score only the right
 * answer, with each wrong button left unrewarded. The expression map must keep the second
 * expression locked until the first is marked learned.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.UserPrefs;

public class HomeScreensTest extends AppTestCase {
	@Test
	public void profileSavesNameAvatarAndAUserId() {
		UserNameActivity screen = Robolectric.buildActivity(UserNameActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.nameEdit)).setText("Nok");
		((LinearLayout) screen.findViewById(R.id.avatarRow)).getChildAt(2).performClick();
		screen.findViewById(R.id.saveBtn).performClick();
		assertEquals("Nok", UserPrefs.getUserName(context));
		assertEquals("avatar_3", UserPrefs.getUserAvatar(context));
		assertNotEquals(0, UserPrefs.getUserId(context));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRightSumAddsToTheScoreAndAWrongOneDoesNot() {
		MathsForm screen = Robolectric.buildActivity(MathsForm.class).setup().get();
		// The sum reads "a + b", so splitting on spaces puts the numbers at 0 and 2; "3 + 4" gives
		// 3 and 4, so the answer is 7.
		String[] sum = ((TextView) screen.findViewById(R.id.sumText)).getText().toString().split(" ");
		int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[2]);
		int[] ids = {R.id.answer1, R.id.answer2, R.id.answer3};
		for (int id : ids) {
			Button button = screen.findViewById(id);
			// Clicks each wrong button first, so the zero check below shows that wrong answers add
			// nothing.
			if (!button.getText().toString().equals("" + answer)) button.performClick();
		}
		assertEquals(0, UserPrefs.getScore(context));
		for (int id : ids) {
			Button button = screen.findViewById(id);
			// Stops after the one right button, so the score rises by exactly one.
			if (button.getText().toString().equals("" + answer)) { button.performClick(); break; }
		}
		assertEquals(1, UserPrefs.getScore(context));
		assertEquals("1", ((TextView) screen.findViewById(R.id.scoreText)).getText().toString());
	}

	@Test
	public void expressionsOpenInOrderAndLearningOneUnlocksTheNext() {
		ExpressionMapForm screen = Robolectric.buildActivity(ExpressionMapForm.class).setup().get();
		ListView list = screen.findViewById(R.id.expressionList);
		// Position 1 is still locked, so the detail panel stays gone.
		list.performItemClick(null, 1, 1);
		assertEquals(View.GONE, screen.findViewById(R.id.expressionPanel).getVisibility());
		list.performItemClick(null, 0, 0);
		assertEquals("สวัสดี", ((TextView) screen.findViewById(R.id.expressionText)).getText().toString());
		screen.findViewById(R.id.learnedBtn).performClick();
		// Marking the first expression learned raises the course to 1, which opens position 1.
		assertEquals(1, UserPrefs.getExpressionCourse(context));
		list.performItemClick(null, 1, 1);
		assertEquals("Thank you", ((TextView) screen.findViewById(R.id.subExpressionText)).getText().toString());
	}
}
