package com.dorbedor.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.dorbedor.music.service.AudioPlayerService;
import com.dorbedor.music.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/**
 * The host's part in tests: starts the server stand-in, creates the app's bound services when an
 * activity binds them (Robolectric hands a binder only when told one), and runs the main looper
 * while the app's network threads answer.
 */
public final class TestApp {

	private TestApp() {
	}

	public static ApiStubServer server() {
		ApiStubServer server = ApiStubServer.start();
		server.reset();
		return server;
	}

	private static Application servicesBoundFor;

	/**
	 * Creates the activity, hands it the services it binds, then runs it to the resumed state. The
	 * services are created once per test, after the first activity (AudioPlayerService takes the
	 * first player activity as its listener when it is created).
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		List<ServiceController<? extends Service>> services = new ArrayList<>();
		Application app = RuntimeEnvironment.getApplication();
		if (servicesBoundFor != app) {
			servicesBoundFor = app;
			services.add(bind(AudioPlayerService.class));
			services.add(bind(DownloadService.class));
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
		for (ServiceController<? extends Service> service : services) {
			service.create();
		}
		controller.start().postCreate(null).resume().visible();
		idle();
		return controller;
	}

	public static <S extends Service> ServiceController<S> bind(Class<S> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, cls);
		ServiceController<S> controller = Robolectric.buildService(cls, intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, cls), controller.get().onBind(intent));
		return controller;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) {
					return true;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return false;
	}
}
