/*
 * Robolectric tests that drive the account screens as a user would: typing into EditTexts,
 * clicking views and following the intents each screen starts. Every test first passes the DATA
 * fixture to startServer and waits with waitFor for results that arrive asynchronously. It then
 * checks the latest toast, App.isLogin, the stored credentials read through DesUtil and the rows
 * in server tables. Screens reached from one another are built one at a time from the next started
 * intent.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quarirex.fmm.activity.AccountActivity;
import com.quarirex.fmm.activity.AccountSetActivity;
import com.quarirex.fmm.activity.BoundBankCardActivity;
import com.quarirex.fmm.activity.FeedbackActivity;
import com.quarirex.fmm.activity.ForgetPwdActivity;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.activity.RegisterActivity;
import com.quarirex.fmm.activity.SetPasswordActivity;
import com.quarirex.fmm.activity.SetPayPwdActivity;
import com.quarirex.fmm.activity.SettingActivity;
import com.quarirex.fmm.activity.UnbindOrUpdataPwdActivity;
import com.quarirex.fmm.activity.UpdateMobileNoActivity;
import com.quarirex.fmm.activity.UpdateNicknameActivity;
import com.quarirex.fmm.activity.ValidationActivity;
import com.quarirex.fmm.activity.WikiActivity;
import com.quarirex.fmm.entity.UserBean;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.DesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountTest extends AppTestBase {
	/**
	 * Fixture in relaxed JSON with single quotes: one user, one bank card on that user and one
	 * agent application with status 1. The mobile number, password, nickname, card id and ID card
	 * number are the values the tests type and assert.
	 */
	private static final String DATA = "{'users':[{'userId':5,'sn':'sn5','mobileNo':'13800000000','password':'secret1',"
			+ "'nickName':'Ann','userType':1}],'bankCards':[{'id':'9','userid':'5','bankname':'City Bank','idcard':'110101199001011234','status':'1'}],"
			+ "'agentApplies':[{'userid':'5','status':1}]}";

	/**
	 * Fails with a ClassCastException if the id does not belong to an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * setup() takes the activity through creation, start and resume, so its views exist and are
	 * visible when it is returned.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent intent(Class<?> cls) {
		return new Intent(app(), cls);
	}

	private String toast() {
		// Returns only the most recent toast, so each check must follow the click that raised it.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginRefusesEmptyFieldsShowsTheServersMessageAndSavesTheCredentials() throws Exception {
		startServer(DATA);
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
		// Local checks come in this order: both fields empty, then only the password empty, then
		// only the account empty, each with its own message.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.account_pwd_is_empty), toast());
		type(login, R.id.login_account_et, "13800000000");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.password_is_empty), toast());
		type(login, R.id.login_account_et, "");
		type(login, R.id.login_password_et, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.account_is_empty), toast());

		type(login, R.id.login_account_et, "13800000000");
		type(login, R.id.login_password_et, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password keeps the login screen open; the expected message is literal text
		// rather than a string resource.
		waitFor(() -> "Wrong account or password".equals(toast()));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.login_password_clear_iv).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.login_password_et)).getText().toString());
		type(login, R.id.login_password_et, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertTrue(App.isLogin);
		// The saved account and password are read back through DesUtil by key.
		assertEquals("13800000000", DesUtil.getDecryptByKey(app(), "account"));
		assertEquals("secret1", DesUtil.getDecryptByKey(app(), "password"));
	}

	@Test
	public void registerGoesFromTheCodeToANewAccountOnTheMainScreen() throws Exception {
		startServer(DATA);
		RegisterActivity register = open(RegisterActivity.class, intent(RegisterActivity.class));
		// A five-digit number is refused locally, before any request.
		type(register, R.id.phone_et, "12345");
		register.findViewById(R.id.get_ver_code_btn).performClick();
		assertEquals(register.getString(R.string.entry_correct_phone_num), toast());
		type(register, R.id.phone_et, "13900000009");
		register.findViewById(R.id.get_ver_code_btn).performClick();
		// A sent code shows once the button text becomes the resend text formatted with 120.
		waitFor(() -> register.getString(R.string.resend_validation_request, 120).equals(text(register, R.id.get_ver_code_btn)));
		// The code issued for this number is read from server.lastCode.
		type(register, R.id.ver_code_et, server.lastCode("13900000009"));
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

		SetPasswordActivity setPwd = open(SetPasswordActivity.class, next);
		// Each row holds the first password, the second password and the name of the expected
		// string resource. The rows cover both fields empty, 3 characters (too short), 17
		// characters (too long) and two different six-character passwords; six equal characters
		// then pass.
		String[][] refused = { { "", "", "password_is_empty" }, { "abc", "abc", "pwd_length_min" },
				{ "abcdefghijklmnopq", "abcdefghijklmnopq", "pwd_length_max" }, { "abcdef", "abcdeg", "pwd_discord" } };
		for (String[] r : refused) {
			type(setPwd, R.id.pwd1_edt, r[0]);
			type(setPwd, R.id.pwd2_edt, r[1]);
			setPwd.findViewById(R.id.confirm_btn).performClick();
			// Resolves the resource name to its id at run time.
			assertEquals(setPwd.getString(setPwd.getResources().getIdentifier(r[2], "string", setPwd.getPackageName())), toast());
		}
		type(setPwd, R.id.pwd1_edt, "abcdef");
		type(setPwd, R.id.pwd2_edt, "abcdef");
		setPwd.findViewById(R.id.confirm_btn).performClick();
		waitFor(setPwd::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(setPwd).getNextStartedActivity().getComponent().getClassName());
		assertTrue(App.isLogin);
		// The new account is logged in with the registered number.
		assertEquals("13900000009", UserBean.getInstance().mobileNo);
	}

	@Test
	public void forgottenPasswordIsResetAndTheLoginScreenLogsInWithIt() throws Exception {
		startServer(DATA);
		LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
		login.findViewById(R.id.forget_tv).performClick();
		ForgetPwdActivity forget = open(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity());
		type(forget, R.id.phone_num_edt, "13800000000");
		forget.findViewById(R.id.next_step_btn).performClick();
		waitFor(forget::isFinishing);
		ValidationActivity validation = open(ValidationActivity.class, shadowOf(forget).getNextStartedActivity());
		// An empty code is refused before any request.
		validation.findViewById(R.id.next_step_btn).performClick();
		assertEquals(validation.getString(R.string.entry_ver_code), toast());
		type(validation, R.id.vercode_et, server.lastCode("13800000000"));
		validation.findViewById(R.id.next_step_btn).performClick();
		waitFor(validation::isFinishing);
		SetPasswordActivity reset = open(SetPasswordActivity.class, shadowOf(validation).getNextStartedActivity());
		type(reset, R.id.pwd1_edt, "newpass");
		type(reset, R.id.pwd2_edt, "newpass");
		reset.findViewById(R.id.confirm_btn).performClick();
		// Confirming the reset finishes the original login screen, leaves the user logged in and
		// stores the new password on the server.
		waitFor(() -> login.isFinishing());
		assertTrue(App.isLogin);
		assertEquals("newpass", server.table("users").get(0).get("password").getAsString());
	}

	@Test
	public void payPasswordChangeAndCardUnbindGoBehindTheSmsCode() throws Exception {
		startServer(DATA);
		login("13800000000", "secret1");
		// type 1 selects the pay password change; idcard carries the bound card's ID number, which
		// the typed one is checked against.
		UnbindOrUpdataPwdActivity pwd = open(UnbindOrUpdataPwdActivity.class, intent(UnbindOrUpdataPwdActivity.class).putExtra("type", 1)
				.putExtra("idcard", "110101199001011234"));
		type(pwd, R.id.phone_et, "13800000001");
		pwd.findViewById(R.id.get_ver_code_btn).performClick();
		// A number other than the logged-in account's is refused before a code is requested.
		assertEquals(pwd.getString(R.string.correct_phone_num), toast());
		type(pwd, R.id.phone_et, "13800000000");
		pwd.findViewById(R.id.get_ver_code_btn).performClick();
		waitFor(() -> server.lastCode("13800000000") != null);
		type(pwd, R.id.ver_code_et, server.lastCode("13800000000"));
		// the ID card number must be the bound card's
		type(pwd, R.id.identity_card, "110101199001019999");
		pwd.findViewById(R.id.confirm_btn).performClick();
		assertEquals(pwd.getString(R.string.error_idcard), toast());
		type(pwd, R.id.identity_card, "110101199001011234");
		pwd.findViewById(R.id.confirm_btn).performClick();
		waitFor(pwd::isFinishing);
		assertEquals(SetPayPwdActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());

		UnbindOrUpdataPwdActivity unbind = open(UnbindOrUpdataPwdActivity.class,
				intent(UnbindOrUpdataPwdActivity.class).putExtra("type", 2).putExtra("bankcardid", "9")
						.putExtra("idcard", "110101199001011234"));
		type(unbind, R.id.phone_et, "13800000000");
		unbind.findViewById(R.id.get_ver_code_btn).performClick();
		waitFor(() -> unbind.getString(R.string.resend_validation_request, 120).equals(text(unbind, R.id.get_ver_code_btn)));
		type(unbind, R.id.ver_code_et, server.lastCode("13800000000"));
		type(unbind, R.id.identity_card, "110101199001011234");
		unbind.findViewById(R.id.confirm_btn).performClick();
		waitFor(unbind::isFinishing);
		Intent bind = shadowOf(unbind).getNextStartedActivity();
		assertEquals(BoundBankCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("9", bind.getStringExtra("bankcardid"));
		// Success passes the card id on to BoundBankCardActivity and removes the card row from the
		// server.
		assertTrue(server.table("bankCards").isEmpty());
	}

	@Test
	public void mobileNumberChangesInTwoStepsThenLogsOut() throws Exception {
		startServer(DATA);
		login("13800000000", "secret1");
		AccountSetActivity set = open(AccountSetActivity.class, intent(AccountSetActivity.class));
		// The mobile number is masked to its first three and last four digits.
		assertEquals("138****0000", text(set, R.id.mobile_tv));
		set.findViewById(R.id.update_mobile_rl).performClick();
		UpdateMobileNoActivity update = open(UpdateMobileNoActivity.class, shadowOf(set).getNextStartedActivity());
		update.findViewById(R.id.vercode_btn).performClick();
		waitFor(() -> server.lastCode("13800000000") != null);
		type(update, R.id.vercode_et, server.lastCode("13800000000"));
		update.findViewById(R.id.confirm_btn).performClick();
		// The first code checks the old number; only after that is the new-number row shown.
		waitFor(() -> update.findViewById(R.id.new_mobile_ll).isShown());
		type(update, R.id.mobile_et, "13700000007");
		update.findViewById(R.id.vercode_btn).performClick();
		waitFor(() -> server.lastCode("13700000007") != null);
		type(update, R.id.vercode_et, server.lastCode("13700000007"));
		update.findViewById(R.id.confirm_btn).performClick();
		waitFor(update::isFinishing);
		assertEquals("13700000007", server.table("users").get(0).get("mobileNo").getAsString());
		assertEquals("13700000007", DesUtil.getDecryptByKey(app(), "account"));
		// After the change, the saved account holds the new number and the user is logged out.
		assertFalse(App.isLogin);
	}

	@Test
	public void profileShowsTheUserAndChangesNicknameAndAvatar() throws Exception {
		startServer(DATA);
		login("13800000000", "secret1");
		AccountActivity account = open(AccountActivity.class, intent(AccountActivity.class));
		assertEquals("Ann", text(account, R.id.nickname_tv));
		// With the agent application in DATA, the broker line is expected to read broker_appling.
		waitFor(() -> account.getString(R.string.broker_appling).equals(text(account, R.id.broker_tv)));

		account.findViewById(R.id.account_name_rl).performClick();
		Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
		UpdateNicknameActivity nickname = open(UpdateNicknameActivity.class, edit);
		// A single space is refused as an empty nickname.
		type(nickname, R.id.nickname_et, " ");
		nickname.findViewById(R.id.save_btn).performClick();
		assertEquals(nickname.getString(R.string.nickname_not_null), toast());
		type(nickname, R.id.nickname_et, "Annie");
		nickname.findViewById(R.id.save_btn).performClick();
		// The two activities were built separately, so the result is delivered to the account
		// screen by hand.
		shadowOf(account).receiveResult(edit, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
		waitFor(() -> "Annie".equals(server.table("users").get(0).get("nickName").getAsString()));
		assertEquals("Annie", text(account, R.id.nickname_tv));

		account.findViewById(R.id.account_avatar_rl).performClick();
		pickPicture(account);
		waitFor(() -> server.table("users").get(0).has("photoId"));
		String url = server.table("users").get(0).get("photoId").getAsString();
		assertEquals(url, UserBean.getInstance().photoId);
		// The chosen picture ends up as a photoId URL under the server's files/ path, matching the
		// one in UserBean.
		assertTrue(url.startsWith(server.url() + "files/"));
	}

	@Test
	public void settingsFeedbackAndWiki() throws Exception {
		startServer(DATA);
		login("13800000000", "secret1");
		SettingActivity setting = open(SettingActivity.class, intent(SettingActivity.class));
		setting.findViewById(R.id.version_upgrade_rl).performClick();
		assertEquals(setting.getString(R.string.dont_have_upgrade), toast());
		// Capture starts before logout, so the finish-all broadcast lands in finished.
		List<Intent> finished = catchBroadcasts("FMM_action_finish_all_activity");
		setting.findViewById(R.id.logout_rl).performClick();
		// Runs the main looper's pending work so the logout's effects are done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(App.isLogin);
		assertEquals(1, finished.size());
		assertTrue(setting.isFinishing());

		FeedbackActivity feedback = open(FeedbackActivity.class, intent(FeedbackActivity.class));
		// submit is called directly with a null View instead of through a click.
		feedback.submit(null);
		assertEquals(feedback.getString(R.string.empty_suggest_content), toast());
		type(feedback, R.id.content_et, "More pictures please");
		feedback.submit(null);
		assertEquals(feedback.getString(R.string.send_success), toast());
		assertTrue(feedback.isFinishing());

		WikiActivity wiki = open(WikiActivity.class, intent(WikiActivity.class));
		assertNotNull(((android.widget.ImageView) wiki.findViewById(R.id.imageview)).getDrawable());
		// Writes false to the if_aouto_login preference so it is not left set for whatever runs
		// later.
		ConfigurationData.saveSpDataBoolean(app(), "if_aouto_login", false);
	}
}
