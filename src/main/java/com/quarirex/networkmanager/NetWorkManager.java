/*
 * Single client for every server call. Endpoint methods build a list of HttpParam pairs and hand
 * it to post, which queues a task on a three-thread pool. request signs the pairs and posts them
 * to SERVER_URL plus the method name, returning the reply body on HTTP 200 or null on any failure.
 * deliver then passes that result to the callback with a fresh request number and status 0 or -1.
 * Login takes its own path: it parses the reply itself, stores the user and login state, and
 * announces the outcome with an ACTION_LOGIN broadcast. All calls return at once.
 */
package com.quarirex.networkmanager;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.phone.datacenter.aidl.HttpParam;
import com.phone.datacenter.entity.UserLoginACK;
import com.quarirex.fmm.App;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.service.DataCenterService;
import com.quarirex.utils.Constant;
import com.quarirex.utils.UserTempData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与服务器的全部接口：每个请求的参数加签名后以表单POST到 服务器地址/方法名，
 * 返回的数据(失败时为null)经NetResult回到主线程
 */
public class NetWorkManager {
	/** 服务器地址(设置项)，默认指向本机 */
	public static String SERVER_URL = "http://127.0.0.1:8080/";
	/**
	 * Mixed into every request's MD5 signature, so the server must sign with the same value.
	 */
	public static final String SECRET_KEY = "fmm_app_sign_key";
	/**
	 * Broadcast after every login attempt, successful or not.
	 */
	public static final String ACTION_LOGIN = "com.phone.action.loginSuccess";

	/**
	 * Created lazily, under the class lock, in getInstance.
	 */
	private static NetWorkManager instance;
	/**
	 * At most three requests run at once and the rest queue, so replies can complete in a
	 * different order from the calls.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Numbers are taken at delivery, not at call time, so they follow completion order and start
	 * at 1.
	 */
	private final AtomicInteger reqId = new AtomicInteger();

	public static synchronized NetWorkManager getInstance() {
		if (instance == null) {
			instance = new NetWorkManager();
		}
		return instance;
	}

	// ---------- 登录 ----------

	public void requestLogin(final String account, final String password, final Context context) {
		// Runs its own task instead of post, because the reply updates shared login state before
		// anything is announced.
		executor.execute(new Runnable() {
			public void run() {
				Intent intent = new Intent(ACTION_LOGIN);
				// Preset to -1, so receivers see -1 whenever login fails for any reason.
				intent.putExtra(Constant.KEY_USER_ID, -1);
				byte[] data = request("requestLogin", params("account", account, "password", password), null);
				try {
					// When the request has failed, data is null, building the String throws, and
					// the catch lets the broadcast go out with only the -1 id.
					JSONObject obj = new JSONObject(new String(data, "UTF-8"));
					if (obj.getInt("retCode") == 0) {
						// The data object is turned back into JSON text for Gson to map.
						UserLoginACK ack = new Gson().fromJson(obj.getJSONObject("data").toString(), UserLoginACK.class);
						UserBean user = UserBean.getInstance();
						// The user is filled and cached, and the login flag and service ack are
						// set, all before the broadcast, so receivers already see the logged-in
						// state.
						user.initData(ack);
						UserTempData.cacheUserBean(context, user);
						App.isLogin = true;
						DataCenterService.ack = ack;
						intent.putExtra(Constant.KEY_USER_ID, user.userId);
						intent.putExtra(Constant.KEY_SN, user.sn);
						intent.putExtra(Constant.KEY_USER_HEAD_ICON, user.photoId);
					} else {
						// On a server error, the message goes in the data extra, or null if the
						// reply has none.
						intent.putExtra("data", obj.optString("message", null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent in every case, from the pool thread.
				context.sendBroadcast(intent);
			}
		});
	}

	public void requestLoginOut(Context context) {
		// The user id is read now, before release clears the user, so the queued request still
		// carries it; no callback is given.
		post("requestLoginOut", params("userid", UserBean.getInstance().userId), null);
		// Local state is cleared at once, whatever the server answers.
		UserBean.getInstance().release();
		App.isLogin = false;
		DataCenterService.ack = null;
	}

	// ---------- 账号、验证 ----------

	public void verifyMobile(String phone, String type, NetResult cb) {
		post("verifyMobile", params("phoneNo", phone, "type", type), cb);
	}

	public void compareVerifyCode(String phone, String code, NetResult cb) {
		post("compareVerifyCode", params("phoneNo", phone, "code", code), cb);
	}

	public void getVerifyCode(String phone, NetResult cb) {
		post("getVerifyCode", params("phoneNo", phone), cb);
	}

	public void registerUser(String mobile, String verifyNo, String pwd, NetResult cb) {
		post("registerUser", params("phoneNo", mobile, "code", verifyNo, "password", pwd), cb);
	}

	public void updPassword(String mobile, String newPwd, NetResult cb) {
		post("updPassword", params("phoneNo", mobile, "password", newPwd), cb);
	}

	/**
	 * Caller-built lists are passed through as they are, and request removes their null-valued
	 * entries in place.
	 */
	public void updUserInfo(List<HttpParam> params, NetResult cb) {
		post("updUserInfo", params, cb);
	}

	public void queryApplyAgentDetail(int userId, NetResult cb) {
		post("queryApplyAgentDetail", params("userid", userId), cb);
	}

	public void getApplyAgentPromise(NetResult cb) {
		// With no parameters, the body carries only the signature.
		post("getApplyAgentPromise", params(), cb);
	}

	public void saveApplyAgent(List<HttpParam> params, NetResult cb) {
		post("saveApplyAgent", params, cb);
	}

	public void checkUpgrade(String imei, String versions, NetResult cb) {
		post("checkUpgrade", params("imei", imei, "versions", versions), cb);
	}

	public void getAppModelList(int status, int curPage, int pageSize, NetResult cb) {
		// Numbers are sent as their decimal text.
		post("getAppModelList", params("status", status, "curPage", curPage, "pageSize", pageSize), cb);
	}

	/**
	 * 上传文件(multipart)，返回 {retCode, url}
	 */
	public void upload(final String type, final String filePath, final int userId, final NetResult cb) {
		// upload uses its own task because only it passes a file, which switches request to
		// multipart.
		executor.execute(new Runnable() {
			public void run() {
				// A file that cannot be read makes request return null, which the callback sees as
				// status -1.
				deliver(cb, request("upload", params("type", type, "userid", userId), new File(filePath)));
			}
		});
	}

	// ---------- 城市、楼盘 ----------

	public void getCitys(int curPage, int pageSize, String provinceId, NetResult cb) {
		// A null provinceId is dropped by params, so that field is left out of the request.
		post("getCitys", params("curPage", curPage, "pageSize", pageSize, "provinceid", provinceId), cb);
	}

	public void getAreaListByCityId(int curPage, int pageSize, String cityId, NetResult cb) {
		post("getAreaListByCityId", params("curPage", curPage, "pageSize", pageSize, "cityid", cityId), cb);
	}

	public void getApartmentTypeList(int curPage, int pageSize, NetResult cb) {
		post("getApartmentTypeList", params("curPage", curPage, "pageSize", pageSize), cb);
	}

	public void getFixtureTypeList(int curPage, int pageSize, NetResult cb) {
		post("getFixtureTypeList", params("curPage", curPage, "pageSize", pageSize), cb);
	}

	public void getAdvertisementList(String cityId, NetResult cb) {
		post("getAdvertisementList", params("cityid", cityId), cb);
	}

	public void getPromotionalHoseList(List<HttpParam> params, NetResult cb) {
		post("getPromotionalHoseList", params, cb);
	}

	public void getHomeHouseList(List<HttpParam> params, NetResult cb) {
		post("getHomeHouseList", params, cb);
	}

	public void queryOfficeBuilds(List<HttpParam> params, NetResult cb) {
		post("queryOfficeBuilds", params, cb);
	}

	public void getHouseDetail(String baseId, NetResult cb) {
		post("getHouseDetail", params("baseid", baseId), cb);
	}

	public void queryLayouts(int curPage, int pageSize, String baseId, NetResult cb) {
		post("queryLayouts", params("curPage", curPage, "pageSize", pageSize, "baseid", baseId), cb);
	}

	public void queryNewsList(int curPage, int pageSize, String baseId, NetResult cb) {
		post("queryNewsList", params("curPage", curPage, "pageSize", pageSize, "baseid", baseId), cb);
	}

	public void queryVedios(int curPage, int pageSize, String baseId, NetResult cb) {
		post("queryVedios", params("curPage", curPage, "pageSize", pageSize, "baseid", baseId), cb);
	}

	public void queryPutonRecordsSetup(String baseId, NetResult cb) {
		post("queryPutonRecordsSetup", params("baseid", baseId), cb);
	}

	// ---------- 关注、订阅 ----------

	public void queryAttention(int userId, int type, String baseId, int curPage, int pageSize, NetResult cb) {
		post("queryAttention", params("userid", userId, "type", type, "baseid", baseId, "curPage", curPage, "pageSize", pageSize), cb);
	}

	public void addAttention(int userId, int type, String baseId, NetResult cb) {
		post("addAttention", params("userid", userId, "type", type, "baseid", baseId), cb);
	}

	public void cancelAttention(String attentionId, NetResult cb) {
		// The attention id is sent under the name id.
		post("cancelAttention", params("id", attentionId), cb);
	}

	public void querySub(int userId, int type, String baseId, NetResult cb) {
		post("querySub", params("userid", userId, "type", type, "baseid", baseId), cb);
	}

	public void addOrUpdateSub(List<HttpParam> params, NetResult cb) {
		post("addOrUpdateSub", params, cb);
	}

	public void cancelSub(String subId, NetResult cb) {
		post("cancelSub", params("id", subId), cb);
	}

	public void queryUserSubList(int userId, int type, String baseId, int curPage, int pageSize, NetResult cb) {
		post("queryUserSubList", params("userid", userId, "type", type, "baseid", baseId, "curPage", curPage, "pageSize", pageSize), cb);
	}

	// ---------- 经纪人：报备、成交 ----------

	public void savePutonRecords(List<HttpParam> params, NetResult cb) {
		post("savePutonRecords", params, cb);
	}

	public void checkPutonRecords(List<HttpParam> params, NetResult cb) {
		post("checkPutonRecords", params, cb);
	}

	public void getPutonRecordsList(List<HttpParam> params, NetResult cb) {
		post("getPutonRecordsList", params, cb);
	}

	public void reservationLookHouse(List<HttpParam> params, NetResult cb) {
		post("reservationLookHouse", params, cb);
	}

	public void addOrUpdateDealRecord(List<HttpParam> params, NetResult cb) {
		post("addOrUpdateDealRecord", params, cb);
	}

	public void delDealRecord(String id, NetResult cb) {
		post("delDealRecord", params("id", id), cb);
	}

	public void getDealRecordList(List<HttpParam> params, NetResult cb) {
		post("getDealRecordList", params, cb);
	}

	public void getTradeIncomes(List<HttpParam> params, NetResult cb) {
		post("getTradeIncomes", params, cb);
	}

	public void qryReferralUser(int userId, NetResult cb) {
		post("qryReferralUser", params("userid", userId), cb);
	}

	public void saveReferralUser(int userId, String phone, String name, NetResult cb) {
		post("saveReferralUser", params("userid", userId, "phoneNo", phone, "name", name), cb);
	}

	public void queryRefreralUserMsg(String code, NetResult cb) {
		post("queryRefreralUserMsg", params("code", code), cb);
	}

	// ---------- 钱包、银行卡 ----------

	public void queryWallet(List<HttpParam> params, NetResult cb) {
		post("queryWallet", params, cb);
	}

	public void getUserBankList(List<HttpParam> params, NetResult cb) {
		post("getUserBankList", params, cb);
	}

	public void getBankBaseList(List<HttpParam> params, NetResult cb) {
		post("getBankBaseList", params, cb);
	}

	public void addOrUpdateUserBank(List<HttpParam> params, NetResult cb) {
		post("addOrUpdateUserBank", params, cb);
	}

	public void delUserBank(String ids, NetResult cb) {
		post("delUserBank", params("ids", ids), cb);
	}

	public void withdraw(List<HttpParam> params, NetResult cb) {
		post("withdraw", params, cb);
	}

	// ---------- 团购 ----------

	public void getProductsForApp(int pageSize, int curPage, NetResult cb) {
		// Pairs go into the list in the order given, with page size first here.
		post("getProductsForApp", params("pageSize", pageSize, "curPage", curPage), cb);
	}

	public void getProductDetailForApp(int id, NetResult cb) {
		post("getProductDetailForApp", params("id", id), cb);
	}

	public void getParamsForApp(int id, NetResult cb) {
		post("getParamsForApp", params("id", id), cb);
	}

	public void getOrderList(int userId, int pageSize, int curPage, NetResult cb) {
		post("getOrderList", params("userid", userId, "pageSize", pageSize, "curPage", curPage), cb);
	}

	public void updateOrderStatus(String orderNo, int status, NetResult cb) {
		post("updateOrderStatus", params("orderNo", orderNo, "status", status), cb);
	}

	public void orderConfirm(List<HttpParam> params, NetResult cb) {
		post("orderConfirm", params, cb);
	}

	public void getCommunityAddr(int curPage, int pageSize, NetResult cb) {
		post("getCommunityAddr", params("curPage", curPage, "pageSize", pageSize), cb);
	}

	public void addAppraise(List<HttpParam> params, NetResult cb) {
		post("addAppraise", params, cb);
	}

	public void tuanSuggest(int userId, String comm, String brand, String content, NetResult cb) {
		post("tuanSuggest", params("userid", userId, "comm", comm, "brand", brand, "content", content), cb);
	}

	// ---------- 推送 ----------

	public void queryWearningCatagory(String sn, NetResult cb) {
		post("queryWearningCatagory", params("sn", sn), cb);
	}

	// ---------- 请求 ----------

	private static List<HttpParam> params(Object... nameValues) {
		List<HttpParam> list = new ArrayList<HttpParam>();
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				// Names must be strings; values become text through String.valueOf.
				list.add(new HttpParam((String) nameValues[i], String.valueOf(nameValues[i + 1])));
			}
		}
		return list;
	}

	/**
	 * Fire and forget: the caller returns at once, and cb may be null.
	 */
	private void post(final String method, final List<HttpParam> params, final NetResult cb) {
		executor.execute(new Runnable() {
			public void run() {
				deliver(cb, request(method, params, null));
			}
		});
	}

	/**
	 * Does nothing when there is no callback, so those requests take no request number.
	 */
	private void deliver(NetResult cb, byte[] data) {
		if (cb != null) {
			// Exceptions thrown by the callback are printed and stop here instead of reaching the
			// pool thread.
			try {
				// Status -1 means no reply body, and 0 means a body arrived.
				cb.result.onNetResult(reqId.incrementAndGet(), data == null ? -1 : 0, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 签名后POST，file不为null时以multipart上传；失败返回null
	 */
	private byte[] request(String method, List<HttpParam> params, File file) {
		// Removes null-valued entries from the caller's list in place, before signing.
		for (Iterator<HttpParam> it = params.iterator(); it.hasNext();) {
			if (it.next().getValue() == null) {
				it.remove();
			}
		}
		StringBuilder body = new StringBuilder();
		// getMd5Sign receives the key and the empty body builder; whatever it writes there becomes
		// the body that is sent, and its return value is the signature.
		String sign = HttpResultParser.getMd5Sign(params, SECRET_KEY, body);
		// The signature is appended as the last field, e.g. a=1 becomes a=1&sign=..., and an empty
		// body becomes just sign=....
		body.append(body.length() > 0 ? "&" : "").append("sign=").append(sign);
		try {
			// SERVER_URL is read on every request, so a changed setting applies to later calls; it
			// must end with a slash for the method name to form a path.
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + method).openConnection();
			// Allows 10 s to connect and 30 s between reads; a timeout is caught below and returns
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out;
			if (file == null) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
			} else {
				// The boundary is built from the current time.
				String boundary = "----fmm" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				out = conn.getOutputStream();
				StringBuilder head = new StringBuilder();
				// Each name=value pair of the signed body, split at its first '=', becomes one
				// form part, so sign travels as a part too.
				for (String pair : body.toString().split("&")) {
					String[] nv = pair.split("=", 2);
					head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(nv[0])
							.append("\"\r\n\r\n").append(nv[1]).append("\r\n");
				}
				// The file goes last, as the part named file, typed as raw bytes.
				head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
						.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				// The closing boundary ends the form.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			out.close();
			// Any status other than 200 yields null without reading the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The whole reply is buffered in memory.
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, result);
			in.close();
			return result.toByteArray();
		} catch (Exception e) {
			// Any failure while connecting, writing or reading yields null.
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int len;
		// Copies until read reports the end of the stream.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
	}
}
