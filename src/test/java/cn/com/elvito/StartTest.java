/*
 * Checks that launching the app opens LoginActivity with its customer number, login name and
 * password fields and its login button present.
 */
package cn.com.elvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstStartOpensLoginScreen() {
		Activity screen = launch();
		assertEquals(LoginActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.custom_num));
		assertNotNull(screen.findViewById(R.id.login_mun));
		assertNotNull(screen.findViewById(R.id.login_pass));
		assertNotNull(screen.findViewById(R.id.login_btn));
	}
}
