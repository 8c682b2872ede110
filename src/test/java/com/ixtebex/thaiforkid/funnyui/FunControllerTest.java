/*
 * Checks the topic list screen in the two modes set by the bookmarked extra. The full list shows
 * one row per Topic value, and a row opens the topic actions with its name. The bookmarked list
 * shows only topics marked in the database and must reload when the activity comes back to the
 * front.
 */
package com.ixtebex.thaiforkid.funnyui;

import static com.ixtebex.thaiforkid.funnyui.CuteLessonsFormTest.clickItem;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.FunController;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.topics.ContentLoader;

public class FunControllerTest extends AppTestCase {
	@Test
	public void topicsOpenTheirActionsAndBookmarksListOnlyTheBookmarked() {
		Intent all = new Intent(context, FunController.class).putExtra("bookmarked", false);
		Activity screen = Robolectric.buildActivity(FunController.class, all).setup().get();
		// One row per Topic value, and row 1 must be Fruits.
		assertEquals(app.topics.Topic.values().length, ((ListView) screen.findViewById(R.id.topicList)).getAdapter().getCount());
		Intent next = clickItem(screen, R.id.topicList, 1);
		assertEquals(TopicActionsForm.class.getName(), next.getComponent().getClassName());
		assertEquals("Fruits", next.getStringExtra("Topic"));

		// The bookmark is set before the second screen is built, so that screen must list only
		// Colors.
		ContentLoader.initDatabase(context).setBookmark("Colors", true);
		Intent marked = new Intent(context, FunController.class).putExtra("bookmarked", true);
		ActivityController<FunController> bookmarks = Robolectric.buildActivity(FunController.class, marked).setup();
		assertEquals(1, ((ListView) bookmarks.get().findViewById(R.id.topicList)).getAdapter().getCount());
		assertEquals("Colors", clickItem(bookmarks.get(), R.id.topicList, 0).getStringExtra("Topic"));
		ContentLoader.getDatabase().setBookmark("Colors", false); // un-bookmarked in TopicActionsForm, then back
		// Drives the activity back to the foreground; the list must be rebuilt on this path, or
		// the count would stay 1.
		bookmarks.pause().stop().restart().start().resume();
		assertEquals(0, ((ListView) bookmarks.get().findViewById(R.id.topicList)).getAdapter().getCount());
	}
}
