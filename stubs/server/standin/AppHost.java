// Stand-in for the device and Android's activity manager, for the start command and the tests;
// not part of the app. Under Robolectric it gives the device its IMEI, starts each activity the
// app asks for and runs the main looper; intents for other apps (browser, camera, gallery) are
// kept for the caller to read.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.garsadex.pepsinometro.PepsinometroActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public final class AppHost {

	private static Activity top;
	private static final List<Intent> otherApps = new ArrayList<Intent>();

	private AppHost() {
	}

	/** Starts the launcher activity on a device with this IMEI, with the stand-in server up. */
	public static Activity start(String imei) {
		StandInServer.start();
		otherApps.clear();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		top = Robolectric.buildActivity(PepsinometroActivity.class).setup().get();
		return top;
	}

	/** The activity the host started last. */
	public static Activity top() {
		return top;
	}

	/** Intents that no activity of the app answers, oldest first. */
	public static List<Intent> otherApps() {
		return otherApps;
	}

	/** Runs the app until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!step(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there; on screen: " + top.getClass().getSimpleName()
						+ " " + texts(top) + ", toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Runs the app for this long. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step(() -> false);
		}
	}

	private static boolean step(BooleanSupplier condition) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			String name = next.getComponent() == null ? null : next.getComponent().getClassName();
			if (name != null && name.startsWith("cl.garsadex.pepsinometro.")) {
				try {
					top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else {
				otherApps.add(next);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		if (condition.getAsBoolean()) {
			return true;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/** The texts of the activity's visible text views, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
