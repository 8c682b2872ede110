package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class WordBalloonFormTest extends AppTestCase {
	@Test
	public void poscountTwoShowsSixBalloonsAndRecordsUnderTwenty() {
		WordBalloonForm form = Robolectric.buildActivity(WordBalloonForm.class, new Intent(context, WordBalloonForm.class)
				.putExtra("Topic", "Fruits").putExtra("poscount", 2)).setup().get();
		ViewGroup sky = form.findViewById(R.id.balloonArea);
		assertEquals(6, sky.getChildCount());
		for (int i = 0; i < 6 && UserPrefs.getScore(context) == 0; i++) sky.getChildAt(i).performClick();
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getState().countWords("20", "fruits"));
	}
}
