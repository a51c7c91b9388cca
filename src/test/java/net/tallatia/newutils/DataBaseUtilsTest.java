package net.tallatia.newutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storesOverwritesAndReadsBack() {
		new DataBaseUtils(context);
		DataBaseUtils.setValue("mobile", "13800000000");
		new DataBaseUtils(context);
		DataBaseUtils.setValue("mobile", "13900000000");
		new DataBaseUtils(context);
		assertEquals("13900000000", DataBaseUtils.getValue("mobile"));
		new DataBaseUtils(context);
		assertEquals("", DataBaseUtils.getValue("nickName"));
	}
}
