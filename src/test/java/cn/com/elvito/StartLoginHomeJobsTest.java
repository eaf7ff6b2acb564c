/*
 * Drives the login, home and password-reset screens under Robolectric, launching, typing, clicking
 * and waiting through helpers inherited from AppTest. Each test judges the outcome by the toast
 * text, by whether a next activity was started, and by the user and session kept on
 * BaseApplication's singleton. The reset test reads the SMS code through ApiServer and must run
 * captcha, SMS check and new password in that order, then logs in again on the first login screen
 * with the new password.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.review.MenuViewPager;
import com.ixrodor.elvito.util.Code;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Log in, auto-login on the next start, the home tabs, the forgotten password. */
public class StartLoginHomeJobsTest extends AppTest {

	@Test
	public void logInWithEmptyFieldMessageAndWrongPassword() {
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		// The empty-field checks follow the screen order: with every field empty the customer
		// number is reported first, and once number and login name are filled the missing password
		// is reported.
		assertEquals("请输入客户编号", toastAfter(() -> click(login, R.id.login_btn)));
		type(login, R.id.custom_num, "8001");
		type(login, R.id.login_mun, "zhangwei");
		assertEquals("请输入密码", toastAfter(() -> click(login, R.id.login_btn)));

		type(login, R.id.login_pass, "654321");
		// A wrong password must leave the login screen in place, so nothing is started and
		// BaseApplication gets no session ID.
		toastAfter(() -> click(login, R.id.login_btn));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(BaseApplication.getInstance().getSessionID());

		type(login, R.id.login_pass, "123456");
		click(login, R.id.login_btn);
		Activity home = waitForNext(login);
		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("1001", BaseApplication.getInstance().getUserId_2());
		assertNotNull(BaseApplication.getInstance().getSessionID());
	}

	@Test
	public void nextStartLogsInByItselfUntilLogout() {
		login("8001", "zhangwei", "123456");
		BaseApplication app = BaseApplication.getInstance();
		// a new start of the process keeps only what was saved: the session is gone
		app.setSessionID(null);
		app.setUserId(null);
		app.setUser(null);

		Activity home = launch();
		assertEquals(HomeActivity.class, home.getClass());
		// The home screen opened by itself carries autoLogin in its intent, and the user is filled
		// in only after the screen is up, hence the wait before the ID is checked.
		assertTrue(home.getIntent().getBooleanExtra("autoLogin", false));
		waitFor(() -> app.getUser_2() != null);
		assertEquals("1001", app.getUserId_2());
		click(home, R.id.title3);
		assertEquals("张伟", text(home, R.id.name));

		// After logout the saved login is gone, so a new launch lands on the login screen again.
		app.logout();
		assertEquals(LoginActivity.class, launch().getClass());
	}

	@Test
	public void tabsSwitchByTapAndSwipeAndBackTwiceLeaves() {
		Activity home = login("8001", "lina", "123456");
		MenuViewPager pager = (MenuViewPager) home.findViewById(R.id.pager);
		assertTrue(((RadioButton) home.findViewById(R.id.title1)).isChecked());
		assertNotNull(home.findViewById(R.id.prefixItem));

		click(home, R.id.title2);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.title2)).isChecked());
		assertNotNull(home.findViewById(R.id.radio_group));

		// A swipe is imitated by moving the pager directly; idle() lets the queued work run before
		// the radio buttons are checked, so the third button must follow the page and the second
		// must be cleared.
		pager.setCurrentItem(2);
		idle();
		assertTrue(((RadioButton) home.findViewById(R.id.title3)).isChecked());
		assertFalse(((RadioButton) home.findViewById(R.id.title2)).isChecked());
		waitFor(() -> "李娜".equals(text(home, R.id.name)));

		// The two presses come straight after each other: the first only shows the toast and keeps
		// the screen, the second finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetThroughCaptchaAndSms() {
		Activity login = launch();
		click(login, R.id.retake_pass);
		Activity retake = next(login);
		type(retake, R.id.company_num, "8001");
		type(retake, R.id.person_num, "zhangwei");
		String code = Code.getInstance().getCode();
		// The wrong code is built to differ from the real one whatever its case: "bbbb" when the
		// code is aaaa, otherwise "aaaa".
		type(retake, R.id.validate_tv, code.equalsIgnoreCase("aaaa") ? "bbbb" : "aaaa");
		assertEquals("验证码输入错误（点击更换）", toastAfter(() -> click(retake, R.id.submit_btn)));
		// The upper-cased code is accepted, so this step relies on the captcha check ignoring
		// case.
		type(retake, R.id.validate_tv, code.toUpperCase());
		click(retake, R.id.submit_btn);

		Activity two = waitForNext(retake);
		assertEquals(RetakeTwoActivity.class, two.getClass());
		assertTrue(text(two, R.id.btn_resend).endsWith("秒后重发"));
		String sms = ApiServer.lastSmsCode("13800138001");
		// Six digits, as sendResetCode pads its random number with %06d; the wrong code is again
		// chosen so that it cannot equal the real one.
		assertEquals(6, sms.length());
		type(two, R.id.tv_validate_code, sms.equals("000000") ? "111111" : "000000");
		toastAfter(() -> click(two, R.id.submit_btn));
		assertNull(shadowOf(two).getNextStartedActivity());
		type(two, R.id.tv_validate_code, sms);
		click(two, R.id.submit_btn);

		Activity three = waitForNext(two);
		type(three, R.id.tv_new_pass, "abc123");
		type(three, R.id.tv_confirm_pass, "abc124");
		assertEquals("两次输入不一致", toastAfter(() -> click(three, R.id.submit_btn)));
		type(three, R.id.tv_confirm_pass, "abc123");
		assertEquals("修改成功", toastAfter(() -> click(three, R.id.submit_btn)));
		// getNextStartedActivity removes what it returns, so the null that follows proves the
		// reset started LoginActivity once and nothing else.
		assertEquals(LoginActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(three).getNextStartedActivity());
		// sent again from this screen, the used reset is refused: the screen stays
		assertEquals("请先验证短信验证码", toastAfter(() -> click(three, R.id.submit_btn)));
		assertNull(shadowOf(three).getNextStartedActivity());

		// Back on the first login screen: the old password 123456 is refused and abc123 lets the
		// user in, since the reset replaced the stored password.
		type(login, R.id.custom_num, "8001");
		type(login, R.id.login_mun, "zhangwei");
		type(login, R.id.login_pass, "123456");
		toastAfter(() -> click(login, R.id.login_btn));
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_pass, "abc123");
		click(login, R.id.login_btn);
		assertEquals(HomeActivity.class, waitForNext(login).getClass());
	}
}
