package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class FirstStartTest extends AppTestBase {

	@Test
	public void firstStartKeepsDeviceIdReadiesDatabasesAndOpensTutorial() {
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_MAIN));
		assertFalse(PreferenceUtils.getString(context, "mkb_device_id").isEmpty());
		assertTrue(PreferenceUtils.getBoolean(context, "application_init"));
		assertEquals(21, new DataBaseHelperApp(context).getMenuList().size());
		assertEquals(TutorialView.class.getName(), next(main).getComponent().getClassName());
	}
}
