/*
 * Clicks each of the eight list rows in turn and checks that the editor is started with the shared
 * frame drawable, that row's picture count and the row position as its type.
 */
package com.Garrilor.PhotoFrameArt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameListActivityTest {

	@Test
	public void choosingALayoutOpensTheEditorWithItsExtras() {
		FrameListActivity activity = Robolectric.buildActivity(FrameListActivity.class).setup().get();
		// These counts must match row for row, so a row at position 4 must send nofpic 9.
		int[] pictures = { 2, 2, 2, 3, 9, 5, 3, 6 };
		for (int type = 0; type < 8; type++) {
			shadowOf(activity.getListView()).performItemClick(type);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(PhotoCollageActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(R.drawable.frame, started.getIntExtra("img_id", 0));
			assertEquals(pictures[type], started.getIntExtra("nofpic", 0));
			assertEquals(type, started.getIntExtra("type", -1));
		}
	}
}
