/*
 * Common setup for the Robolectric tests. Each test routes HTTP through one shared stub server via
 * the proxy properties, and records how many requests the server already had, so requests() sees
 * only the current test's. It also resets the billing and ad-tracking test switches. Helpers
 * launch activities, read the next started intent, wait on the main looper for background results,
 * simulate a down server, mark the tutorial done and save two profiles.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.util.IabHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared by the tests: the server stand-in (one per test JVM) reached through the proxy setting,
 * billing back to unpaid, and a wait for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The server is static, so one instance outlives each test and its request log keeps growing.
	 * mRequestsBefore is this test's offset into that log.
	 */
	static StubServer server;
	private int mRequestsBefore;
	private HttpServer mFailing;
	protected Context context;

	@Before
	public void setUpApp() {
		if (server == null) server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port is set again before every test because serverFails points it at another server.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		mRequestsBefore = server.requests().size();
		IabHelper.resetForTest();
		AdvertisingIdClient.setLimitAdTrackingForTest(false);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopFailing() {
		// This only stops the failing server; the proxy port goes back to the stub server in the
		// next setUpApp.
		if (mFailing != null) mFailing.stop(0);
	}

	/** Points the app at a server that answers every request with an error, as a server that is down. */
	void serverFails() throws IOException {
		mFailing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 503 with no body, where a length of -1 means no response body.
		mFailing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		mFailing.start();
		System.setProperty("http.proxyPort", String.valueOf(mFailing.getAddress().getPort()));
	}

	/** Runs the main looper until the condition holds (the app's threads answer), at most 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The looper is idled before each check, so a condition met after one idle returns at
			// once. Otherwise it retries every 20 ms until the 10 s deadline and then fails the
			// test.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The requests the stand-in got during this test whose line contains the text. */
	List<String> requests(String contains) {
		List<String> all = server.requests();
		List<String> found = new ArrayList<>();
		// The sublist starts after the count taken in setUpApp. For example, with 12 earlier
		// requests and 3 new ones, only those 3 are searched.
		for (String line : all.subList(mRequestsBefore, all.size())) {
			if (line.contains(contains)) found.add(line);
		}
		return found;
	}

	/** Creates, starts and resumes the activity the way its caller's intent does. */
	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the given one started (null when none). */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	void tutorialDone() {
		// Integer.MAX_VALUE is the value TutorialView writes to its tutorial counter when Start is
		// pressed.
		PreferenceUtils.saveInt(context, "tutorial_counter", Integer.MAX_VALUE);
	}

	/** Saves a valid profile for person 0 (and person 1), as EditPersonView does. */
	void saveProfiles() {
		String[][] names = {{"山田", "花子", "19850315", "f"}, {"佐藤", "太郎", "19830704", "m"}};
		// Person 0 gets a female profile and person 1 a male one. Only names, birthday and sex are
		// set; everything else stays as PersonUtils.build returns it.
		for (int i = 0; i < 2; i++) {
			Person p = PersonUtils.build(i);
			p.setSurname(names[i][0]);
			p.setGivenname(names[i][1]);
			p.setBirthday(names[i][2]);
			p.setSex(names[i][3]);
			PersonUtils.save(context, p);
		}
	}
}
