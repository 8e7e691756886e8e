/*
 * Checks the helpers the screens rely on, one fixed input each, asserting exact output. The
 * user-cache test also shows the order the singleton needs: fill it with initData, cache it,
 * release it, then assign from storage to refill that same instance.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.phone.datacenter.aidl.HttpParam;
import com.phone.datacenter.entity.UserLoginACK;
import com.quarirex.fmm.entity.CityBean;
import com.quarirex.fmm.entity.MsgInfoDetail;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.fmm.entity.WearnSetsInfo;
import com.quarirex.networkmanager.HttpResultParser;
import com.quarirex.utils.MsgUtil;
import com.quarirex.utils.PinyinComparator;
import com.quarirex.utils.UserTempData;
import com.quarirex.utils.bitmapmanager.BitmapMemoryCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the jobs rest on: request signing, push parsing, the user cache, city order. */
public class RulesTest extends AppTestBase {

	@Test
	public void signSortsByNameAddsTheVersionAndWritesTheBody() {
		List<HttpParam> params = new ArrayList<HttpParam>(Arrays.asList(new HttpParam("b", "2"), new HttpParam("a", "1")));
		StringBuilder body = new StringBuilder();
		// The expected body puts params in name order and appends v=100. The sign is the MD5 of
		// the values in that order, 1, 2 and 100, followed by the key, which gives "12100key".
		String sign = HttpResultParser.getMd5Sign(params, "key", body);
		assertEquals("a=1&b=2&v=100", body.toString());
		assertEquals(HttpResultParser.getMD5Str("12100key", 0, 32), sign);
		assertEquals(32, sign.length());
		assertEquals(sign.toLowerCase(), sign);
	}

	@Test
	public void pushContentAndCategoriesAreParsedAndNamed() {
		MsgInfoDetail detail = new MsgInfoDetail();
		// Single quotes are swapped for double ones so the JSON stays readable in Java source. Key
		// c fills msgContent and t fills msgType.
		HttpResultParser.paserMsgInfoDetail(detail,
				"{'c':'Deal done','t':'7','lat':'22.5','lng':'114.1','address':'here','time':'10:00'}".replace('\'', '"'));
		assertEquals("Deal done", detail.msgContent);
		assertEquals("7", detail.msgType);
		WearnSetsInfo info = HttpResultParser.paserWearningCategory(
				"{'retCode':0,'message':'ok','data':[{'typeId':7,'name':'deal','description':'d','categoryName':'Deals'}]}".replace('\'', '"'));
		assertEquals("Deals", MsgUtil.getMsgCategoryName("7", info));
		// A type id with no matching category comes back unchanged.
		assertEquals("8", MsgUtil.getMsgCategoryName("8", info));
		// A failed retCode still yields a non-null, empty data list.
		assertTrue(HttpResultParser.paserWearningCategory("{'retCode':-1,'message':'no'}".replace('\'', '"')).data.isEmpty());
	}

	@Test
	public void userCacheRoundTripsAndAPartialLoginKeepsTheId() {
		UserLoginACK ack = new UserLoginACK();
		ack.userId = 5;
		ack.sn = "sn5";
		ack.nickName = "Ann";
		ack.hasPayPwd = 1;
		UserBean user = UserBean.getInstance();
		user.initData(ack);
		UserTempData.cacheUserBean(app(), user);
		user.release();
		// assignUserBean refills the same singleton object, so the asserts read it through the old
		// reference. hasPayPwd 1 maps to true.
		UserTempData.assignUserBean(app());
		assertEquals(5, user.userId);
		assertEquals("Ann", user.nickName);
		assertTrue(user.hasPayPwd);

		UserLoginACK partial = new UserLoginACK();
		partial.hasPayPwd = 2;
		// A login reply without userId or sn leaves the cached values in place, while hasPayPwd 2
		// maps to false.
		user.initData(partial);
		assertEquals(5, user.userId);
		assertEquals("sn5", user.sn);
		assertFalse(user.hasPayPwd);
		UserTempData.clearValue(app());
		UserTempData.assignUserBean(app());
		assertEquals(0, user.userId);
	}

	@Test
	public void bitmapCacheKeepsARePutPictureAndItsCount() {
		BitmapMemoryCache cache = new BitmapMemoryCache(2);
		Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		cache.put("a", a);
		cache.put("b", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Putting a again makes b the oldest entry. With room for two, adding c drops b and leaves
		// a unrecycled.
		cache.put("a", a);
		cache.put("c", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertEquals(new HashSet<String>(Arrays.asList("a", "c")), cache.keys());
		assertFalse(a.isRecycled());
	}

	@Test
	public void citiesSortByLetterWithOthersLast() {
		List<CityBean> cities = new ArrayList<CityBean>();
		for (String letter : new String[] { "#", "S", "A" }) {
			CityBean city = new CityBean();
			city.sortLetters = letter;
			cities.add(city);
		}
		cities.sort(new PinyinComparator());
		assertEquals("A", cities.get(0).sortLetters);
		assertEquals("#", cities.get(2).sortLetters);
	}
}
