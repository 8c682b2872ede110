/*
 * Opens the lessons list and clicks rows by position through clickItem, which the topic list test
 * also imports. The intent each click starts shows which game the row opens and which extras it
 * passes. Row 1's topic is random, so it is sampled 60 times to check that Alphabet is never
 * chosen.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;


public class CuteLessonsFormTest extends AppTestCase {
	/**
	 * Passes a null view to performItemClick, which works only while the list's listener does not
	 * use the view; it returns null if the click started nothing.
	 */
	static Intent clickItem(Activity screen, int listId, int position) {
		ListView list = screen.findViewById(listId);
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void eachLessonOpensItsGameWithTheExtrasItReads() {
		CuteLessonsForm screen = Robolectric.buildActivity(CuteLessonsForm.class).setup().get();
		assertEquals(CompoundWordForm.class.getName(), clickItem(screen, R.id.lessonList, 0).getComponent().getClassName());
		Intent word = clickItem(screen, R.id.lessonList, 1);
		assertEquals(WordGameForm.class.getName(), word.getComponent().getClassName());
		assertNotEquals(null, word.getStringExtra("Topic"));
		for (int i = 0; i < 60; i++) { // every Alphabet word has a space, which WordGameForm drops
			assertNotEquals("Alphabet", clickItem(screen, R.id.lessonList, 1).getStringExtra("Topic"));
		}
		Intent sort = clickItem(screen, R.id.lessonList, 2);
		assertEquals(SortForm.class.getName(), sort.getComponent().getClassName());
		assertEquals("TOPIC", sort.getStringExtra("sort_type"));
		// The sort topics are random, so this only checks that topic1 and topic3 differ on this
		// run.
		assertNotEquals(sort.getStringExtra("topic1"), sort.getStringExtra("topic3"));
		Intent search = clickItem(screen, R.id.lessonList, 5);
		assertEquals(WordSearchForm.class.getName(), search.getComponent().getClassName());
		// Row 5 opens word search at level_game 1, searching by picture; row 4 must give
		// level_game 2.
		assertEquals(1, search.getIntExtra("level_game", 0));
		assertEquals("pic", search.getStringExtra("search_by"));
		assertEquals(2, clickItem(screen, R.id.lessonList, 4).getIntExtra("level_game", 0));
	}
}
