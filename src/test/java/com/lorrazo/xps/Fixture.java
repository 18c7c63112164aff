package com.lorrazo.xps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorrazo.info.XPSData;
import com.lorrazo.lib.XPSConfig;
import com.lorrazo.lib.XPSService;
import com.lorrazo.stat.Stat;
import com.lorrazo.xps.activity.XPSDataIntent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the stubs/ server on a free port that the config's server setting names, serving a copy of stubs/content
 * (started once a JVM), and an opened service for each test.
 */
public abstract class Fixture {
	protected Application	app;

	/** the folder that the server serves */
	protected static File folder() throws Exception {
		// System.class and the system properties are shared by every class loader in the JVM, so
		// the server starts only once even if Fixture is loaded more than once.
		synchronized (System.class) {
			if (System.getProperty("xps.stub") == null) {
				// A fresh copy for each JVM. The server and folder() use the copy, not
				// stubs/content.
				final Path copy = Files.createTempDirectory("xps-content");
				final Path from = new File("stubs/content").toPath();
				try (Stream<Path> files = Files.walk(from)) {
					for (Path p : (Iterable<Path>) files::iterator) {
						final Path to = copy.resolve(from.relativize(p).toString());
						if (Files.isDirectory(p)) {
							Files.createDirectories(to);
						} else {
							Files.copy(p, to);
						}
					}
				}
				// stubs/ContentServer.java, in the unnamed package, on a free port
				final Object server = Class.forName("ContentServer").getMethod("start", int.class, File.class).invoke(null, 0, copy.toFile());
				System.setProperty("xps.stub.port", String.valueOf(((HttpServer) server).getAddress().getPort()));
				// Set after the port, so a non-null "xps.stub" marks a completed start.
				System.setProperty("xps.stub", copy.toString());
				// Stored with put because the server is not a String, so httpServer can hand it
				// out.
				System.getProperties().put("xps.stub.server", server);
			}
			return new File(System.getProperty("xps.stub"));
		}
	}

	@Before
	public void openService() throws Exception {
		folder();
		app = RuntimeEnvironment.getApplication();
		final java.lang.reflect.Field stat = Stat.class.getDeclaredField("stat");
		stat.setAccessible(true);
		// Clears Stat's static instance, so each test starts with fresh stats.
		stat.set(null, null);
		assertTrue(XPSService.getInstance().open(app));
		pointAtServer();
	}

	/** the config's server setting, pointed at the tests' server (again after Launch opens the service) */
	protected static void pointAtServer() throws Exception {
		final java.lang.reflect.Field config = XPSConfig.class.getDeclaredField("config");
		config.setAccessible(true);
		((JSONObject) config.get(XPSService.getInstance().getConfig())).put("server", server());
	}

	/** the tests' server, for tests that add their own handlers to it */
	protected static HttpServer httpServer() {
		return (HttpServer) System.getProperties().get("xps.stub.server");
	}

	protected static String server() {
		return "http://localhost:" + System.getProperty("xps.stub.port");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** idles the main looper until the condition holds, 10 s at most */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. The main looper is idled each round so posted
		// callbacks run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent intentFor(XPSData data) {
		// A throwaway activity serves only as the context for building the intent.
		return new XPSDataIntent(Robolectric.buildActivity(Activity.class).create().get(), data);
	}

	/** starts the screen of the data as XPSDataIntent picks it */
	protected static Activity open(XPSData data) throws Exception {
		final Intent intent = intentFor(data);
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected static Intent next(Activity activity) {
		// Takes the next started intent off the queue, or null when there is none. Each call
		// consumes one.
		return shadowOf(activity).getNextStartedActivity();
	}
}
