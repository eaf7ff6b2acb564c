/*
 * Checks the account side of the app end to end: each test logs in, opens the My tab or the
 * settings screen, and drives it by clicking, typing and reading toasts or the started activities.
 * The covered screens are user info editing, password change, passenger management, the update
 * check, suggestions, logout and the push alias. openMy switches tab and waits until the user's
 * name shows, and openSettings builds on it. updateOffered scans every shown dialog for the
 * new-version title, and setVersionCode changes the installed version the update check compares
 * against. Login state sits in the BaseApplication singleton, so tests that use a second account
 * call logout before logging it in.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.ixrodor.elvito.basic.BaseApplication;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;
import com.ixrodor.elvito.net.dto.UserDTO;
import com.ixrodor.elvito.task.LoadUserTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The My tab, the account screens, passenger management, settings, update check and push alias. */
public class MyAccountJobsTest extends AppTest {

	@Test
	public void myTabShowsUserAndPassengerRowOnlyForBooker() {
		// The first account gets the male icon, a head image and the passenger row. The second
		// account gets the female icon and no passenger row.
		Activity home = openMy(login("8001", "zhangwei", "123456"), "张伟");
		assertEquals(R.drawable.man, icon(home, R.id.img_sex));
		// The head image is set later than the name, so the test waits for the drawable to turn
		// into a BitmapDrawable instead of asserting at once.
		waitFor(() -> ((ImageView) home.findViewById(R.id.head_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lty_psg).getVisibility());

		// The second account is logged in on the same application singleton, after the first one's
		// logout.
		BaseApplication.getInstance().logout();
		Activity other = openMy(login("8001", "lina", "123456"), "李娜");
		assertEquals(R.drawable.woman, icon(other, R.id.img_sex));
		assertEquals(View.GONE, other.findViewById(R.id.lty_psg).getVisibility());
	}

	@Test
	public void editedUserInfoIsSavedAndShownOnMyTab() {
		Activity home = openMy(login("8001", "lina", "123456"), "李娜");
		click(home, R.id.edit);
		Activity edit = next(home);
		assertEquals("女", text(edit, R.id.tv_sex));
		// A lone space still triggers the empty-name toast, so the check ignores surrounding
		// whitespace and not just empty text.
		type(edit, R.id.name_edit, " ");
		assertEquals("姓名不能为空", toastAfter(() -> click(edit, R.id.submit)));
		type(edit, R.id.name_edit, "李娜娜");
		// Ten digits fail the phone check; the eleven-digit number typed next passes.
		type(edit, R.id.mob_edit, "1380013800");
		assertEquals("请输入正确的手机号码", toastAfter(() -> click(edit, R.id.submit)));
		type(edit, R.id.mob_edit, "13900001111");
		click(edit, R.id.lyt_sex);
		// Item 0 of the sex chooser is male, as the label read back below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(edit, R.id.tv_sex));

		assertEquals("修改成功", toastAfter(() -> click(edit, R.id.submit)));
		assertTrue(edit.isFinishing());
		// the home screen reloads the user from the server when told of the change
		waitFor(() -> "李娜娜".equals(text(home, R.id.name)));
		assertEquals(R.drawable.man, icon(home, R.id.img_sex));
		// The new mobile number reaches the user held by the application, read through getUser_2.
		assertEquals("13900001111", BaseApplication.getInstance().getUser_2().getLinkMobile());
	}

	@Test
	public void changedPasswordPassesTheChecksAndLogsIn() {
		Activity home = openMy(login("8001", "wangqiang", "123456"), "王强");
		click(home, R.id.modify_pass);
		Activity pass = next(home);
		// The checks fire in a fixed order, and each toast appears only once the earlier checks
		// pass: empty old password, then a new password under 6 characters (abc12 has five), then
		// a mismatched confirmation, then the server's check of the old one.
		assertEquals("旧密码不能为空", toastAfter(() -> click(pass, R.id.submit)));
		type(pass, R.id.tv_pass_old, "111111");
		type(pass, R.id.tv_pass_new, "abc12");
		assertEquals("新密码不能小于6位", toastAfter(() -> click(pass, R.id.submit)));
		type(pass, R.id.tv_pass_new, "abc123");
		type(pass, R.id.tv_pass_confirm, "abc124");
		assertEquals("两次输入不一致，请确认", toastAfter(() -> click(pass, R.id.submit)));
		type(pass, R.id.tv_pass_confirm, "abc123");
		// The local checks all pass here, so this rejection of 111111 comes from the server.
		assertEquals("旧密码输入错误", toastAfter(() -> click(pass, R.id.submit)));
		type(pass, R.id.tv_pass_old, "123456");
		assertEquals("修改成功", toastAfter(() -> click(pass, R.id.submit)));
		assertTrue(pass.isFinishing());

		// a second change in the same session is checked against the new password
		click(home, R.id.modify_pass);
		Activity again = next(home);
		type(again, R.id.tv_pass_old, "abc123");
		type(again, R.id.tv_pass_new, "xyz789");
		type(again, R.id.tv_pass_confirm, "xyz789");
		assertEquals("修改成功", toastAfter(() -> click(again, R.id.submit)));

		BaseApplication.getInstance().logout();
		// Reaching HomeActivity with xyz789 shows the server kept the second change and not the
		// first.
		assertEquals(HomeActivity.class, login("8001", "wangqiang", "xyz789").getClass());
	}

	@Test
	public void passengersAreSearchedAddedEditedAndDeleted() {
		Activity home = openMy(login("8001", "zhangwei", "123456"), "张伟");
		click(home, R.id.lty_psg);
		Activity psg = next(home);
		ListView list = (ListView) psg.findViewById(R.id.list_view);
		// The booker's list starts with four passengers.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The key zj narrows the four passengers to one.
		type(psg, R.id.search_key, "zj");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("赵静", ((GNPassengerDTO) list.getAdapter().getItem(0)).getPassengerName());
		click(psg, R.id.clear_img);
		assertEquals(4, list.getAdapter().getCount());

		// populateItems lays out the ListView's child views so getChildAt returns rows whose
		// buttons can be clicked.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.edit_psg).performClick();
		Activity edit = next(psg);
		assertEquals("陈明", text(edit, R.id.tv_passenger));
		type(edit, R.id.tv_passenger, "陈明亮");
		save(psg, edit, 1);
		assertEquals("陈明亮", ((GNPassengerDTO) list.getAdapter().getItem(1)).getPassengerName());

		// The added passenger lands at the end, index 4, and the adapter row carries a cost center
		// name.
		save(psg, newPassenger(psg, "周敏", "320106198704120057", "13900139008"), 2);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("行政部", ((GNPassengerDTO) list.getAdapter().getItem(4)).getCostCenterName());
		// the search reads the list with the added and the edited passenger
		type(psg, R.id.search_key, "zm");
		assertEquals(1, list.getAdapter().getCount());
		click(psg, R.id.clear_img);
		assertEquals("陈明亮", ((GNPassengerDTO) list.getAdapter().getItem(1)).getPassengerName());

		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// Deleting needs the confirm dialog's positive button; the list then reloads from the
		// server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the list is fetched again: the server has the edit and the added passenger, not the deleted one
		waitFor(() -> !"张伟".equals(((GNPassengerDTO) list.getAdapter().getItem(0)).getPassengerName()));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("陈明亮", ((GNPassengerDTO) list.getAdapter().getItem(0)).getPassengerName());
		assertEquals("周敏", ((GNPassengerDTO) list.getAdapter().getItem(3)).getPassengerName());
		// deleting the rest, the last one too, empties the list
		for (int left = 3; left >= 0; left--) {
			// The lambda below needs an effectively final copy of the loop counter.
			int after = left;
			shadowOf(list).populateItems();
			list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> list.getAdapter().getCount() == after);
		}
	}

	@Test
	public void settingsUpdateCheckDownloadsNewerVersionOrSaysUpToDate() {
		Activity setting = openSettings();
		// The dialog shown before the click is kept, so the wait can tell when the update dialog
		// replaces it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(setting, R.id.lyt_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting starts a download, and the install intent is started only after it, so the
		// test waits for the next started activity.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path points to the downloaded package file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// With the installed version code raised to 2, the same check reports that the app is up
		// to date.
		setVersionCode(2);
		assertEquals("当前已是最新版本", toastAfter(() -> click(setting, R.id.lyt_update)));
	}

	@Test
	public void settingsSendSuggestionShowAboutAndLogOut() {
		Activity setting = openSettings();
		click(setting, R.id.suggest);
		Activity suggest = next(setting);
		assertEquals("请输入您的意见", toastAfter(() -> click(suggest, R.id.submit)));
		type(suggest, R.id.et_content, "希望增加国际机票");
		assertEquals("提交成功，感谢您的意见", toastAfter(() -> click(suggest, R.id.submit)));
		assertTrue(suggest.isFinishing());

		click(setting, R.id.about);
		Activity about = next(setting);
		assertEquals("版本号：1.0", text(about, R.id.version));
		assertTrue(text(about, R.id.copy_right).startsWith("Copyright"));

		// Logout leads to the login screen, clears the session id and the password, and stops
		// push.
		click(setting, R.id.login_out);
		assertEquals(LoginActivity.class, next(setting).getClass());
		BaseApplication app = BaseApplication.getInstance();
		assertNull(app.getSessionID());
		assertNull(app.getPassword());
		assertTrue(JPushInterface.isPushStopped(setting));
	}

	@Test
	public void homeStartOffersNewerVersionAndSetsPushAlias() {
		// The library's static alias is cleared so the wait below can only pass on the value this
		// login sets.
		ReflectionHelpers.setStaticField(JPushInterface.class, "alias", null);
		login("8001", "lina", "123456");
		waitFor(MyAccountJobsTest::updateOffered);
		waitFor(() -> "1002".equals(ReflectionHelpers.getStaticField(JPushInterface.class, "alias")));
		// Logging in leaves push running, the opposite of the logout case.
		assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void homeStartStaysSilentWhenUpToDate() {
		setVersionCode(2);
		Activity home = login("8001", "lina", "123456");
		// The stored update preference entry marks the start-up check as done; idle then runs what
		// is left before the test asserts that neither an offer nor the up-to-date toast appeared.
		waitFor(() -> home.getSharedPreferences("update", 0).getString("up", null) != null);
		idle();
		assertFalse(updateOffered());
		assertFalse(ShadowToast.showedToast("当前已是最新版本"));
	}

	@Test
	public void loadUserTaskReplacesStoredUserWithServers() {
		openMy(login("8001", "zhangwei", "123456"), "张伟");
		BaseApplication app = BaseApplication.getInstance();
		// A stale user carrying only a name replaces the stored one; loadUser has to overwrite it
		// with the server's record, id included.
		UserDTO stale = new UserDTO();
		stale.setName("旧名字");
		app.setUser(stale);
		LoadUserTask.from(app).loadUser();
		waitFor(() -> "张伟".equals(app.getUser_2().getName()));
		assertEquals("1001", app.getUser_2().getId());
	}

	/**
	 * title3 is the My tab; waiting on the shown name makes sure the user has loaded before the
	 * test reads the tab.
	 */
	private static Activity openMy(Activity home, String name) {
		click(home, R.id.title3);
		waitFor(() -> name.equals(text(home, R.id.name)));
		return home;
	}

	private static Activity openSettings() {
		Activity home = openMy(login("8001", "lina", "123456"), "李娜");
		click(home, R.id.setting);
		return next(home);
	}

	/**
	 * Every shown dialog is scanned, not only the latest, since other dialogs may appear after the
	 * update offer.
	 */
	private static boolean updateOffered() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& "发现新版本 1.1".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The test alters the package info that Robolectric keeps, so later package manager lookups
	 * report the new versionCode.
	 */
	private static void setVersionCode(int code) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = code;
	}

	/**
	 * getCreatedFromResId returns the drawable resource the image was loaded from, which tests
	 * compare with R.drawable values.
	 */
	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
