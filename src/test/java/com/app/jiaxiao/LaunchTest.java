/*
 * Robolectric tests of a first launch: with no user stored, LoadingActivity routes to the guide
 * and finishes. The guide's three-page ViewPager reveals its button only on the last page, and
 * that button leads to sign-up.
 */
package com.app.jiaxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.jiaxiao.activity.GuideActivity;
import com.app.jiaxiao.activity.LoadingActivity;
import com.app.jiaxiao.activity.RegistStepOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fresh install: the launch screen leads to the guide, whose button leads a new user to sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void freshLaunchShowsTheGuide() {
		AppDriver.server();
		Activity loading = AppDriver.launch(LoadingActivity.class);
		Activity guide = AppDriver.follow();
		assertTrue(guide instanceof GuideActivity);
		AppDriver.waitFor(loading::isFinishing);
	}

	@Test
	public void guideButtonShowsOnlyOnTheLastPageAndLeadsToSignUp() {
		AppDriver.server();
		Activity guide = AppDriver.launch(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		View button = guide.findViewById(R.id.welcome_btn);
		assertEquals(3, pager.getAdapter().getCount());
		// isShown also needs every parent visible. The button is hidden on pages 0 and 1.
		assertFalse(button.isShown());
		pager.setCurrentItem(2);
		assertTrue(button.isShown());
		pager.setCurrentItem(1);
		assertFalse(button.isShown());
		pager.setCurrentItem(2);
		button.performClick();
		assertEquals(RegistStepOneActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// The click clears isFirst, so later launches skip the guide.
		assertFalse(MyApplication.getIsFirst());
	}
}
