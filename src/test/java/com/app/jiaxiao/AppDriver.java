package com.app.jiaxiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.CoachServer;

/** Runs the app as Android joins it: the server stand-in, screens started by intents, the main looper pumped. */
public class AppDriver {

	public static CoachServer server;

	/** Starts the server stand-in once per JVM and points the app at it. */
	public static CoachServer server() {
		if (server == null) {
			server = CoachServer.start(0);
			System.setProperty("jiaxiao.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper for about ms milliseconds, so background tasks can post back. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next screen that the app starts and brings it up. */
	public static Activity follow() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return open(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			pump(100);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		T activity = Robolectric.buildActivity(cls).setup().get();
		pump(100);
		return activity;
	}

	/** The screen's class, title and visible texts, one line. */
	public static String describe(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		View title = activity.findViewById(R.id.nav_title);
		return activity.getClass().getSimpleName() + " | title: "
				+ (title instanceof TextView ? ((TextView) title).getText() : activity.getTitle())
				+ " | texts:" + texts;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
