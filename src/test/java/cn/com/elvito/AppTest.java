package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the server replacement for each test and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the server answers on Volley's threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Starts the app from its launcher intent and lets the splash timer run: returns the screen it opens. */
	protected static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		return next(splash);
	}

	/** Opens the activity that the given one started last, as Android would. */
	protected static Activity next(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", started);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			return Robolectric.buildActivity(type, started).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and opens it. */
	protected static Activity waitForNext(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		idle();
	}

	/** Logs in through the login screen that a fresh start opens; returns the home screen. */
	protected static Activity login(String customer, String name, String password) {
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.custom_num, customer);
		type(login, R.id.login_mun, name);
		type(login, R.id.login_pass, password);
		click(login, R.id.login_btn);
		Activity home = waitForNext(login);
		// The home screen checks for an update as it starts: its answer (and any offer) comes first.
		waitFor(() -> home.getSharedPreferences("update", 0).getString("up", null) != null);
		idle();
		return home;
	}

	/** Runs what is waiting on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the TextView with this id shows. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Does the action and waits for the toast it shows: returns its text. */
	protected static String toastAfter(Runnable action) {
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the activity of this class among those the given one started. */
	protected static Activity open(Activity from, Class<? extends Activity> type) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " started", intent);
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of a finished screen back to the one that opened it. */
	protected static void giveResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** The row of a list section whose first text is the label. */
	protected static View row(Activity activity, int section, String label) {
		ViewGroup items = (ViewGroup) activity.findViewById(section);
		for (int i = 0; i < items.getChildCount(); i++) {
			View first = ((ViewGroup) items.getChildAt(i)).getChildAt(0);
			if (((TextView) first).getText().toString().equals(label)) {
				return items.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for a row of the section and taps it. */
	protected static void pick(Activity picker, int section, String label) {
		waitFor(() -> row(picker, section, label) != null);
		row(picker, section, label).performClick();
		idle();
	}

	/** Taps the screen's approval flow row: returns the flow picker it opens. */
	protected static Activity openPicker(Activity form) {
		click(form, R.id.lty_cost_flow);
		return open(form, CostFlowSelectActivity.class);
	}

	/** Chooses flow, step and executor in the flow picker and hands them back to the screen. */
	protected static void pickFlow(Activity form, String flow, String step, String leader) {
		Activity picker = openPicker(form);
		pick(picker, R.id.lyt_flow_items, flow);
		pick(picker, R.id.lyt_step_items, step);
		pick(picker, R.id.lyt_leader_items, leader);
		click(picker, R.id.tv_title_sure);
		giveResult(form, picker);
	}

	/** Opens the new-passenger form from a passenger list and fills it in. */
	protected static Activity newPassenger(Activity list, String name, String idNO, String mobile) {
		click(list, R.id.add_psg);
		Activity add = next(list);
		type(add, R.id.tv_passenger, name);
		type(add, R.id.tv_pass_number, idNO);
		type(add, R.id.tv_mobile, mobile);
		return add;
	}

	/** Picks a cost centre once they have loaded, saves the passenger and hands the result back. */
	protected static void save(Activity list, Activity form, int costCentre) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> {
			form.findViewById(R.id.lyt_cost).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != before;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(costCentre);
		click(form, R.id.btn_done);
		waitFor(form::isFinishing);
		giveResult(list, form);
	}
}
