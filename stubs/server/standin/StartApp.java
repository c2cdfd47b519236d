// The start command's host (see README): starts the stand-in server and runs the app from its
// launcher activity under Robolectric, then prints the screen it reached and the texts on it.
// Not part of the app.
package standin;

import android.app.Activity;
import android.content.Intent;

import cl.garsadex.pepsinometro.PepsinometroActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		AppHost.start(System.getProperty("standin.imei", "356938035643809"));
		AppHost.waitFor(() -> !(AppHost.top() instanceof PepsinometroActivity) || ShadowToast.getTextOfLatestToast() != null);
		AppHost.run(1000);
		Activity screen = AppHost.top();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppHost.texts(screen)) {
			System.out.println("Text: " + text);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent : AppHost.otherApps()) {
			System.out.println("For another app: " + intent);
		}
	}
}
