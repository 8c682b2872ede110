package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class GameHardFormTest extends AppTestCase {
	@Test
	public void onlyThePictureOfTheSpokenWordScoresAndRecordsGame7() {
		GameHardForm form = Robolectric.buildActivity(GameHardForm.class,
				new Intent(context, GameHardForm.class).putExtra("Topic", "Animals")).setup().get();
		int[] ids = {R.id.imgbtnOption1, R.id.imgbtnOption2, R.id.imgbtnOption3, R.id.imgbtnOption4, R.id.imgbtnOption5, R.id.imgbtnOption6};
		int wrong = 0;
		for (int id : ids) {
			form.findViewById(id).performClick();
			if (UserPrefs.getScore(context) > 0) break;
			wrong++;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getState().countWords("7", "animals"));
		form.findViewById(ids[(wrong + 1) % 6]).performClick();
		assertEquals(3, UserPrefs.getScore(context));
	}
}
