/*
 * Checks the remove-ads screen with the billing client's test hooks: with nothing bought it shows
 * the product name and price, and a purchase flow that records nothing leaves ads on. With a
 * purchase already recorded, it stores hideAds as 1 and swaps the buy row for the purchased panel.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.UserPrefs;

public class RemoveAdsFormTest extends AppTestCase {
	@After
	public void forget() {
		// Clears recorded purchases after each test, so one test's purchase can't reach the next.
		BillingClient.clearPurchasesForTest();
	}

	@Test
	public void showsTheProductAndBuyingEndsUnpaid() {
		RemoveAdsForm screen = Robolectric.buildActivity(RemoveAdsForm.class).setup().get();
		// Idling lets the product details arrive before the texts are read.
		idle();
		View root = screen.findViewById(R.id.root);
		assertTrue(visibleTexts(root).contains("Remove Ads"));
		assertTrue(visibleTexts(root).contains("$1.99"));
		screen.findViewById(R.id.relRemoveAds).performClick();
		idle();
		// No purchase was recorded, so ads stay on and the purchased panel stays hidden.
		assertEquals(0, UserPrefs.getHideAds(context));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.lnrPurchased).getVisibility());
		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRecordedPurchaseHidesAdsAndShowsThePurchasedPanel() {
		// Recorded before the screen opens, so its first purchase check finds it.
		BillingClient.recordPurchaseForTest("remove_ads");
		RemoveAdsForm screen = Robolectric.buildActivity(RemoveAdsForm.class).setup().get();
		idle();
		assertEquals(1, UserPrefs.getHideAds(context));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrPurchased).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.relRemoveAds).getVisibility());
	}
}
