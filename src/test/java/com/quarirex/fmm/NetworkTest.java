/*
 * Tests login, logout, pushed messages and the delivery of location fixes, with startServer
 * holding the single account in USERS. Login results come back as loginSuccess broadcasts,
 * gathered by catchBroadcasts. Pushed messages go in through MsgDistribute as a type plus content.
 * Location fixes are driven through the shadow LocationManager and the Geocoder in App's private
 * mGeocoder field.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.phone.datacenter.msgdistribute.MsgDistribute;
import com.phone.datacenter.msgdistribute.MsgInfo;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.entity.LocationInfo;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.UserTempData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NetworkTest extends AppTestBase {
	/**
	 * The one account is user 5 with password secret and userType 2; the login test expects that
	 * type to map to USER_TYPE_BORKER.
	 */
	private static final String USERS = "'users':[{'userId':5,'sn':'sn5','mobileNo':'13800000000','password':'secret',"
			+ "'nickName':'Ann','photoId':'http://127.0.0.1/a.png','userType':2,'hasPayPwd':1}]";

	@Test
	public void loginFillsTheUserAndBroadcastsSuccess() throws Exception {
		startServer("{" + USERS + "}");
		List<Intent> caught = catchBroadcasts("com.phone.action.loginSuccess");
		// A good login broadcasts the user id, sn and head icon, and fills the UserBean singleton.
		login("13800000000", "secret");
		waitFor(() -> !caught.isEmpty());
		assertEquals(5, caught.get(0).getIntExtra("user_id", 0));
		assertEquals("sn5", caught.get(0).getStringExtra("sn"));
		assertEquals("http://127.0.0.1/a.png", caught.get(0).getStringExtra("user_head_icon"));
		UserBean user = UserBean.getInstance();
		assertEquals("Ann", user.nickName);
		assertEquals(UserBean.USER_TYPE_BORKER, user.userType);
		assertTrue(user.hasPayPwd);
		assertNotNull(DataCenterService.ack);
		// The reference user was taken before release, so the last check passes only if
		// assignUserBean refills that same singleton object.
		UserBean.getInstance().release();
		UserTempData.assignUserBean(app());
		assertEquals(5, user.userId);
	}

	@Test
	public void wrongPasswordBroadcastsTheServersMessage() throws Exception {
		startServer("{" + USERS + "}");
		List<Intent> caught = catchBroadcasts("com.phone.action.loginSuccess");
		NetWorkManager.getInstance().requestLogin("13800000000", "wrong", app());
		waitFor(() -> !caught.isEmpty());
		// A failed login uses the same broadcast action, with user id -1 and the server's message
		// under data.
		assertEquals(-1, caught.get(0).getIntExtra("user_id", 0));
		assertEquals("Wrong account or password", caught.get(0).getStringExtra("data"));
		assertFalse(App.isLogin);
	}

	@Test
	public void logoutUndoesTheLogin() throws Exception {
		startServer("{" + USERS + "}");
		login("13800000000", "secret");
		// Logout takes effect at once; the checks below run without any wait.
		NetWorkManager.getInstance().requestLoginOut(app());
		assertFalse(App.isLogin);
		assertEquals(-1, UserBean.getInstance().userId);
		assertNull(DataCenterService.ack);
	}

	@Test
	public void messageCentrePushPostsItsNotificationAndOfflinePushLogsOutOnce() throws Exception {
		startServer("{" + USERS + ",'categories':[{'typeId':7,'name':'deal','description':'d','categoryName':'Deals'}]}");
		ConfigurationData.saveSpDataBoolean(app(), "if_aouto_login", true);
		login("13800000000", "secret");
		// The service is created before the pushes below, so that it handles them.
		Robolectric.buildService(DataCenterService.class).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A type 2 message carries JSON: t value 7 selects the Deals category, whose name becomes
		// the notification title, and c becomes the text. The quotes are turned into double quotes
		// because this content is passed as a raw JSON string.
		MsgDistribute.getInstance().distribute(new MsgInfo(2,
				"{'c':'A new deal','t':'7','lat':'0','lng':'0','address':'here','time':'now','id':'1'}".replace('\'', '"')));
		waitFor(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Deals", shadowOf(n).getContentTitle().toString());
		assertEquals("A new deal", shadowOf(n).getContentText().toString());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildActivity(LoginActivity.class).setup();
		List<Intent> pushed = catchBroadcasts("FMM_action_push_msg");
		// A type 1 message has its content rebroadcast and shown as a toast; it also clears the
		// login and finishes the main screen.
		MsgDistribute.getInstance().distribute(new MsgInfo(1, "elsewhere"));
		waitFor(() -> !pushed.isEmpty());
		assertEquals("elsewhere", pushed.get(0).getStringExtra("content"));
		assertEquals("elsewhere", ShadowToast.getTextOfLatestToast());
		assertFalse(App.isLogin);
		assertTrue(main.isFinishing());
		// Five more seconds of looper time bring no second broadcast, which shows this handling
		// runs only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pushed.size());
	}

	@Test
	public void locationFixReachesRegisteredHandlersAsLocationInfo() throws Exception {
		App app = (App) app();
		final List<LocationInfo> fixes = new ArrayList<LocationInfo>();
		// Collects the LocationInfo objects that arrive as message code 6666.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 6666) {
					fixes.add((LocationInfo) msg.obj);
				}
			}
		};
		Address address = new Address(Locale.getDefault());
		address.setLocality("Shenzhen");
		address.setAddressLine(0, "1 Main Road");
		// The geocoder's answer supplies the city and the first address line of the LocationInfo.
		shadowOf((Geocoder) ReflectionHelpers.getField(app, "mGeocoder")).setFromLocation(Collections.singletonList(address));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.regestMyLocationListenerHandler(handler);
		// Location is started only after the handler is registered, and with true instead of the
		// false used elsewhere.
		app.startLocation(true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.5);
		location.setLongitude(114.1);
		shadowOf(lm).simulateLocation(location);
		waitFor(() -> !fixes.isEmpty());
		assertEquals("Shenzhen", fixes.get(0).city);
		assertEquals(22.5, fixes.get(0).lat, 1e-9);
		assertEquals("1 Main Road", fixes.get(0).addr);
		app.unRegestMyLocationListenerHandler(handler);
	}
}
