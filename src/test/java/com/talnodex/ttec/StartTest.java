/*
 * Checks the boot screen's routing. The first launch shows the guide page, and starting from it
 * opens the main screen and clears the first-enter flag. The next boot goes through SplashActivity
 * to the main screen.
 */
package com.talnodex.ttec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.talnodex.ttec.activity.BootActivity;
import com.talnodex.ttec.activity.GuidePageActivity;
import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.activity.SplashActivity;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsTheGuideThenLaterLaunchesGoThroughTheSplash() {
		launch(BootActivity.class, null);
		assertTrue(current instanceof GuidePageActivity);

		click(R.id.tv_start);
		assertTrue(current instanceof MainActivity);
		assertFalse(ConfigInfo.getInstance().isFirstEnter());

		launch(BootActivity.class, null);
		assertTrue(current instanceof MainActivity);
		assertTrue(started.contains(SplashActivity.class));
	}
}
