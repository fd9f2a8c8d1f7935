package com.app.jiaxiao;

import android.app.Activity;
import android.content.Intent;

import com.app.jiaxiao.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric as Android starts it (MyApplication, then LoadingActivity)
 * against the server stand-in, follows the screens it opens and prints each one.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		AppDriver.server();
		Activity screen = AppDriver.launch(LoadingActivity.class);
		System.out.println(AppDriver.describe(screen));
		for (int i = 0; i < 10; i++) {
			AppDriver.pump(1500);
			Intent next = AppDriver.nextStarted();
			if (next == null) {
				break;
			}
			screen = AppDriver.open(next);
			System.out.println(AppDriver.describe(screen));
		}
	}
}
