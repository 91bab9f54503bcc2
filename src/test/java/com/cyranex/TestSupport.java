package com.cyranex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.fail;

/** What the tests share: the backend stand-in, waiting on the app's worker threads, reading the screen. */
public class TestSupport {

	/**
	 * Starts the backend stand-in once per JVM (per Robolectric sandbox) on a free local port; Url
	 * and the stand-ins read sld.url, so it is pointed again at this sandbox's backend.
	 */
	public static void startBackend() {
		System.setProperty("sld.url", Backend.start());
	}

	/** Runs the main looper until the condition holds: the app's requests run on their own threads. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

}
