package com.jaltalor.soda.client.android;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw icon that AndroidMidlet.startApp and the alarm notification look up by name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSetupTest {
	@Test
	public void rawIconResolvesInTheAppPackage() {
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier("icon_dot_png", "raw", "com.jaltalor.soda.client.micro");
		assertNotEquals(0, id);
	}
}
