package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class GameMediumFormTest extends AppTestCase {
	@Test
	public void checkingThePictureOfTheSpokenWordScores3AndRecordsGame6() {
		GameMediumForm form = Robolectric.buildActivity(GameMediumForm.class,
				new Intent(context, GameMediumForm.class).putExtra("Topic", "Animals")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int id : new int[] {R.id.picLayout1, R.id.picLayout2, R.id.picLayout3, R.id.picLayout4}) {
			form.findViewById(id).performClick();
			form.findViewById(R.id.btnCheck).performClick();
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getState().countWords("6", "animals"));
	}
}
