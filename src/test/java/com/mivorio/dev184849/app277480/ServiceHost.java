/*
 * Makes Robolectric tests behave as if the system ran the app's services. Each service class has
 * one instance, created on demand and shared by tests and activities. The constructor registers
 * the bound services' binders so that the activities' bind calls receive them. settle() then
 * repeatedly drains started-service intents, idles background loopers and the main looper, and
 * waits for AsyncTask work, until several rounds in a row find nothing to do.
 */
package com.mivorio.dev184849.app277480;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The system's part that Robolectric leaves out: it creates the app's services, registers the binders of the
 * bound ones, hands each started-service intent to its service (an IntentService works it off on its own thread, which
 * settle() waits for) and lets the main looper deliver broadcasts.
 */
final class ServiceHost {

	/** The bound services and the actions they are bound with; the last one also answers any other bind. */
	private static final Object[][] BOUND = {
			{ AudioCacheService.class, "com.mivorio.dev184849.app277480.AudioCache.action.START" },
			{ AudioService.class, "com.mivorio.dev184849.app277480.audio.action.START" } };

	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApplication = shadowOf(application);
	/**
	 * Keyed by class name and holding each service once it is created, so every caller gets the
	 * same instance.
	 */
	private final Map<String, Service> services = new HashMap<>();
	/**
	 * Incremented before each onStartCommand, so start ids begin at 1.
	 */
	private int startId;

	ServiceHost() {
		for (Object[] bound : BOUND) {
			Class<?> type = (Class<?>) bound[0];
			Intent intent = new Intent((String) bound[1], null, application, type);
			IBinder binder = service(type).onBind(intent);
			// The binder comes from the service's own onBind, so a caller bound through the shadow
			// talks to the same instance that service() returns.
			shadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
			shadowApplication.setComponentNameAndServiceForBindService(intent.getComponent(), binder);
		}
	}

	/** The running instance of a service, created on first use as the system would. */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<?> type) {
		Service service = services.get(type.getName());
		if (service == null) {
			// create() runs onCreate once; the service only gets intents when runStartedServices
			// passes them to onStartCommand.
			service = (Service) Robolectric.buildService((Class<? extends Service>) type).create().get();
			services.put(type.getName(), service);
		}
		return (T) service;
	}

	/** Runs started services, background tasks and the main looper until nothing is left to do. */
	void settle() {
		int quiet = 0;
		// Ends after three quiet rounds in a row or after 500 rounds; at 20 ms per busy round, the
		// sleeping alone is bounded at about ten seconds.
		for (int round = 0; round < 500 && quiet < 3; round++) {
			boolean busy = runStartedServices() || !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// AsyncTask work counts as busy while a task runs or waits in the pool's queue.
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				busy = true;
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 20 : 5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops settling.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private boolean runStartedServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowApplication.getNextStartedService()) != null) {
			any = true;
			service(classOf(intent)).onStartCommand(intent, 0, ++startId);
		}
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Other live loopers, such as a worker thread's, are idled so their queued messages
			// run. This work does not set the return value, so only handed-over intents make the
			// round busy through this method.
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		return any;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
