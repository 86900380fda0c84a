package com.jaltalor.soda.client.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity in Robolectric, its host here, with the server URL
 * of -Dsoda.server stored in its settings, and prints each screen it shows. -Dsoda.taps names,
 * comma-separated, the buttons or rows a user taps, each once it shows. Not a test: surefire's
 * patterns leave it out; run it with -Dtest=AppLauncher (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		AppDriver app = new AppDriver(System.getProperty("soda.server", "http://localhost:8080"));
		app.presetServerURL().launch();
		String taps = System.getProperty("soda.taps", "");
		String[] steps = taps.length() == 0 ? new String[0] : taps.split(",");
		String shown = "";
		int next = 0;
		// prints each screen as it changes, taps each step once it shows, and ends 4 s after the last
		for (long quiet = System.currentTimeMillis() + 4000; System.currentTimeMillis() < quiet;) {
			Thread.sleep(100);
			app.idle();
			String screen = app.screen();
			if (!screen.equals(shown)) {
				System.out.println(screen);
				shown = screen;
			}
			if (next < steps.length) {
				quiet = System.currentTimeMillis() + 30000;
				if (screen.contains(steps[next])) {
					app.tap(steps[next++]);
					quiet = System.currentTimeMillis() + 4000;
				}
			}
		}
	}
}
