package com.quarirex.fmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarirex.fmm.entity.AppUpdateEntity;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.DesUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in on 127.0.0.1 with the test's own data and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in with the given tables (JSON; single quotes allowed) and points the app at it. */
	protected BackendServer startServer(String json) throws Exception {
		File data = File.createTempFile("backend", ".json");
		data.deleteOnExit();
		// Every single quote becomes a double quote, so test data cannot carry an apostrophe
		// inside a value. It would turn into a quote and break the JSON.
		Files.write(data.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// The port argument is 0. The URL the app uses is read back from server.url(), so no test
		// depends on a fixed port.
		server = new BackendServer(data, 0);
		// SERVER_URL is static, so every request in the process goes here until a test changes it
		// again.
		NetWorkManager.SERVER_URL = server.url();
		return server;
	}

	/**
	 * These are static fields. Without this reset, a login, city, ack or update flag would carry
	 * into the next test in the same process.
	 */
	@After
	public void resetApp() {
		if (server != null) {
			server.stop();
		}
		UserBean.getInstance().release();
		App.isLogin = false;
		App.cityId = null;
		App.curLocCity = "";
		DataCenterService.ack = null;
		AppUpdateEntity.getInstance().flag = "1";
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so one that already holds passes even at
		// the limit of 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle first, so that callbacks posted to the main looper by request threads run
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Logs in through NetWorkManager, as LoginActivity does, and waits until the app is logged in. */
	protected void login(String account, String password) throws Exception {
		NetWorkManager.getInstance().requestLogin(account, password, app());
		waitFor(() -> App.isLogin);
	}

	/** Saves credentials the way LoginActivity does, for the auto-login at start. */
	protected void saveCredentials(String account, String password) {
		ConfigurationData.saveSpDataString(app(), "account", DesUtil.encrypt(account, DesUtil.DES_KEY));
		ConfigurationData.saveSpDataString(app(), "password", DesUtil.encrypt(password, DesUtil.DES_KEY));
		// The key is written with exactly this spelling. The auto-login reads whatever is stored
		// under it.
		ConfigurationData.saveSpDataBoolean(app(), "if_aouto_login", true);
	}

	/** Picks a picture as the gallery would answer the app's album request (request code 19). */
	protected void pickPicture(Activity activity) throws Exception {
		File picture = new File(app().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Precondition: the latest dialog is the picture chooser that holds choose_album_tv.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_tv).performClick();
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result goes back with the same intent that was started, so the activity sees its own
		// request.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Collects the broadcasts of one action. */
	protected List<Intent> catchBroadcasts(String action) {
		final List<Intent> caught = new ArrayList<Intent>();
		// The receiver stays registered for the rest of the test. The list fills only as the
		// looper delivers broadcasts.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				caught.add(intent);
			}
		}, new IntentFilter(action));
		return caught;
	}

	/** The texts of the visible TextViews under a view, in order. */
	protected static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not visible hides its whole subtree. TextViews with empty text are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(android.app.Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		// Fails with an exception if the id is missing or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
