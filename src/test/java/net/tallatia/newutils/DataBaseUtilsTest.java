/*
 * Checks DataBaseUtils' static key-value store. Constructing it opens the store for the static
 * setValue and getValue, a second write to a key replaces the first, an unknown key reads as an
 * empty string, and after Close a write returns false.
 */
package net.tallatia.newutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		DataBaseUtils store = new DataBaseUtils(context);
		assertTrue(DataBaseUtils.setValue("mobile", "13800000000"));
		assertTrue(DataBaseUtils.setValue("mobile", "13900000000"));
		assertEquals("13900000000", DataBaseUtils.getValue("mobile"));
		assertEquals("", DataBaseUtils.getValue("nickName"));
		store.Close();
		assertFalse(DataBaseUtils.setValue("mobile", "13700000000"));
	}
}
