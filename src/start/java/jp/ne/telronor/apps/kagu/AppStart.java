/*
 * Runs one app session as a JUnit test method, with Robolectric as the host. It starts the stub
 * server on a free port, routes HTTP through it via the proxy properties, and builds the chosen
 * activity with a launcher intent and extras. It then follows up to ten started activities,
 * running the main looper between steps. At the end it prints the visible texts of the front
 * activity and of any showing dialog, and saves a PNG of the window in native graphics mode. The
 * server stops in finally even when a step throws.
 */
package jp.ne.telronor.apps.kagu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start (not a test): Robolectric is the Android host here. It brings up the server
 * stand-in, points the JVM's HTTP proxy at it, launches an activity the way the launcher does
 * (MainView by default, or -Dactivity=Name with -Dextras=key=value,...), follows the screens it
 * opens and prints what the one in front shows. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, and server.port() reports it for the proxy
		// setting.
		StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			String name = System.getProperty("activity", "MainView");
			// Only classes in the app package that extend Activity are accepted. Any other name
			// fails with ClassNotFoundException or ClassCastException.
			Class<? extends Activity> cls = Class.forName("jp.ne.telronor.apps.kagu." + name).asSubclass(Activity.class);
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// Each comma-separated item is split at its first '=', so "a=b=c" gives key "a" and
			// value "b=c". Items without '=', including the empty default, are skipped.
			for (String kv : System.getProperty("extras", "").split(",")) {
				if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			Activity front = Robolectric.buildActivity(cls, intent).setup().get();
			// The cap of ten hops stops activities that keep starting each other. The loop ends
			// early once nothing was started, or the started intent has no component.
			for (int i = 0; i < 10; i++) {
				settle();
				Intent next = shadowOf(front).getNextStartedActivity();
				if (next == null || next.getComponent() == null) break;
				System.out.println("opens: " + next.getComponent().getShortClassName());
				// The next activity is built from the very intent the app started, so its extras
				// reach it as they would on a device.
				front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			settle();
			System.out.println("== in front: " + front.getClass().getSimpleName());
			print(front.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a dialog that is still showing is printed, together with its message when it is
			// an AlertDialog.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog:");
				print(dialog.getWindow().getDecorView());
				if (dialog instanceof AlertDialog) System.out.println(shadowOf((AlertDialog) dialog).getMessage());
			}
			if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
				View root = front.getWindow().getDecorView();
				// Math.max(1, ...) keeps createBitmap from being asked for a zero width or height
				// when the window was never laid out.
				Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bmp));
				File png = new File("target/screens/" + front.getClass().getSimpleName() + ".png");
				png.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(png)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("== picture: " + png);
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the app's background threads answer and their messages run on the main thread. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of idling and 50 ms sleeps give background threads about 1.5 s to post
		// results, which the next idle then runs.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(View v) {
		// Hidden views and their whole subtrees are skipped. Buttons are printed in brackets, and
		// empty texts are not printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println((v instanceof android.widget.Button ? "[" : "") + ((TextView) v).getText() + (v instanceof android.widget.Button ? "]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
