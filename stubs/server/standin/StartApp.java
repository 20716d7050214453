// The host's part of the start command (Robolectric stands in for the phone): launches the app's
// launcher activity as Android does, lets the startup run against the stand-in servers until
// AUL_ViewHostActivity shows the first page, prints that screen and saves it as target/start-screen.png.
package standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.buildit.StandInRunner;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** The launcher activity of the last launch (the splash screen). */
	public static Activity splash;

	/** Launches the app and returns the first page, or null when none opened within the time. */
	public static Activity launch() throws Exception {
		splash();
		return next(60);
	}

	/** Starts the app's launcher activity as Android does and returns it. */
	public static Activity splash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		return splash;
	}

	/** Runs the main thread until an activity is started, then creates and shows it. */
	public static Activity next(int seconds) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Unlike Android, Robolectric records started activities rather than creating them.
			// Only the first one found is built here; any later ones stay queued for the next
			// call.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				return activity;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void start() throws Exception {
		Activity page = launch();
		assertNotNull("no first page", page);
		View screen = page.getWindow().getDecorView();
		System.out.println("First page: " + page.getClass().getName() + " \"" + page.getTitle() + "\"");
		print(screen, "");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start-screen.png");
	}
}
