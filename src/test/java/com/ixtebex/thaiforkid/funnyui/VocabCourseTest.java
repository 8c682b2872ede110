package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class VocabCourseTest extends AppTestCase {
	private static void waitSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test
	public void vocabMapContinueOpensTheNextLessonsReview() {
		Activity map = Robolectric.buildActivity(VocabMapForm.class,
				new Intent(context, VocabMapForm.class).putExtra("level", 1)).setup().get();
		map.findViewById(R.id.btnContinue).performClick();
		waitSeconds(5);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ReviewWordsForm.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("course_id", 0));
		assertEquals(1, next.getIntExtra("level", 0));
	}

	@Test
	public void reviewWordsStartOpensTheStoredScenesGame() {
		UserPrefs.setVocabCourseScenePre(context, 1);
		Activity review = Robolectric.buildActivity(ReviewWordsForm.class, new Intent(context, ReviewWordsForm.class)
				.putExtra("course_id", 1).putExtra("course_title", "Animals").putExtra("level", 1)).setup().get();
		review.findViewById(R.id.btnStart).performClick();
		waitSeconds(5);
		Intent next = shadowOf(review).getNextStartedActivity();
		assertEquals(MatchGameNewForm.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("words_count", 0));
	}

	@Test
	public void picturePickRightPictureScores2AndRecordsGame13() {
		Activity pick = Robolectric.buildActivity(PicturePickForm.class,
				new Intent(context, PicturePickForm.class).putExtra("Topic", "Animals")).setup().get();
		waitSeconds(5);
		int[] ids = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6,
				R.id.option7, R.id.option8, R.id.option9};
		for (int id : ids) {
			pick.findViewById(id).performClick();
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(2, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getState().countWords("13", "animals"));
	}
}
