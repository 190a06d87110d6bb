/*
 * Runs the app under Robolectric against a local backend, performs a search when asked, waits for
 * the screen's requests to finish, then prints the visible texts and writes a PNG of the window.
 * System properties choose the section, the qualifiers, whether the backend starts deactivated,
 * and the search words. The wait reads task counts from DataManager's executor through reflection.
 * The baseline count must therefore be taken before the search starts.
 */
package com.obvizo.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.activities.MainActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

/**
 * The start (left out of the normal test run): MainActivity on the backend stand-in, with
 * -Dsection=members|gallery, -Ddeactivated=true, -Dqualifiers=w800dp-h600dp, -Dsearch=KEYWORDS (the
 * search's results). Prints the texts shown and writes target/screen-SECTION.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
		// The backend is stopped in the finally block, even when the run fails.
		Backend backend = Backend.start(TestSupport.BACKEND_PORT, Boolean.getBoolean("deactivated"));
		try {
			// Reflection reaches the private executor so that its task counts can tell when the
			// requests are done.
			Field field = DataManager.class.getDeclaredField("mExecutor");
			field.setAccessible(true);
			final ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(DataManager.instance());
			// Without -Dsection, the first section in the settings is opened.
			String section = System.getProperty("section", Settings.getGbsettingsSectionsFirstId());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sectionId", section);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			long before = 0;
			if (System.getProperty("search") != null) {
				// Counts the tasks the first screen has already queued, so the later wait looks
				// only for the search's request.
				before = requests.getTaskCount();
				activity.onSearchRequested();
				// A condition that is already true just idles the main looper once, which lets the
				// search UI appear and take focus.
				TestSupport.waitUntil(() -> true);
				EditText edit = (EditText) activity.getWindow().getDecorView().findFocus();
				// Also records the field as the activity's current focus, so code that asks the
				// activity for it finds the field.
				Shadows.shadowOf(activity).setCurrentFocus(edit);
				edit.setText(System.getProperty("search"));
				// Sends the keyboard's search action as if the key had been pressed.
				edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				TestSupport.waitUntil(() -> true);
				// Ends the screens' swipe animations, which only frames of a real screen would run.
				ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
				container.clearDisappearingChildren();
				container.getChildAt(0).clearAnimation();
			}
			// Waits until the screen's request has been answered, with or without users.
			final long asked = before;
			// Done means at least one task beyond the baseline exists and every submitted task has
			// completed; ThreadPoolExecutor gives both counts only approximately.
			TestSupport.waitUntil(() -> requests.getTaskCount() > asked && requests.getCompletedTaskCount() == requests.getTaskCount());
			long end = System.currentTimeMillis() + 1000;
			// Keeps running the main looper for one more second, so that work the answers post to
			// it gets done.
			TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
			View decor = activity.getWindow().getDecorView();
			System.out.println("Screen of section " + section + ":");
			print(decor, "");
			// The bitmap takes the decor's laid-out size, which comes from the screen set by the
			// qualifiers.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The target directory must already exist; try-with-resources closes the stream.
			try (FileOutputStream out = new FileOutputStream("target/screen-" + section + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			backend.stop();
		}
	}

	/** Prints the texts shown, one line per row of views side by side. */
	private static void print(View view, String indent) {
		// Both INVISIBLE and GONE skip the view and its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons and edit fields are TextViews too, so their texts are printed as well.
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The indent is passed on unchanged, so every line is printed at the same depth.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
