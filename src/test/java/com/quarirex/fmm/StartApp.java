/*
 * Drives one cold start end to end under Robolectric. The sample JSON is served, credentials are
 * saved, and the launcher activity is found by asking the package manager for MAIN/LAUNCHER rather
 * than named. Each screen's next intent is taken from its shadow and used to build the following
 * activity, so splash, guide and main run in that order. The run ends by drawing the main window
 * into a bitmap.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quarirex.fmm.activity.GuidActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.service.DataCenterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * The start: the stand-in with its sample data, the manifest's launcher activity, the 2 s splash,
 * the guide of the first start up to its last page, then the main screen, whose visible texts are
 * printed and whose picture goes to target/start.png. With saved credentials the app logs in on the way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void splashLeadsToTheMainScreenLoggedIn() throws Exception {
		// The path is relative to the working directory the tests run in.
		startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8));
		saveCredentials("13800000001", "123456");

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(app(), launchers.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// The splash is expected to start DataCenterService as soon as it is set up.
		assertEquals(DataCenterService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());

		// Advancing the main looper clock by two seconds runs what the splash scheduled in that
		// time. Afterwards it must have started the guide and be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent first = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuidActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The login with the saved credentials completes separately, so the test waits for
		// App.isLogin instead of asserting at once.
		waitFor(() -> App.isLogin);

		Activity guide = Robolectric.buildActivity(GuidActivity.class, first).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// The enter control is clicked only after jumping to the last page, where the guide ends.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		guide.findViewById(R.id.experience_iv).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		View screen = main.getWindow().getDecorView();
		// The text comes from the served sample data, so its appearance shows the main screen has
		// loaded server content.
		waitFor(() -> visibleTexts(screen).contains("Sea View Garden"));
		System.out.println("Main screen: " + visibleTexts(screen));

		// The decor view has no size from a real display, so measure and layout with exact 480×800
		// specs must come before draw. NATIVE graphics mode is what makes draw put real pixels
		// into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
