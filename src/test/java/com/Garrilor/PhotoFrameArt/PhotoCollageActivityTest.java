package com.Garrilor.PhotoFrameArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

	static PhotoCollageActivity open(int type, int nofpic) {
		Intent intent = new Intent().putExtra("img_id", R.drawable.frame)
				.putExtra("nofpic", nofpic).putExtra("type", type);
		PhotoCollageActivity activity = Robolectric
				.buildActivity(PhotoCollageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void eachTypeShowsTheFrameAndLaysOutItsSlots() {
		int[] pictures = { 2, 2, 2, 3, 9, 5, 3, 6 };
		int[] columns = { 2, 2, 2, 2, 3, 3, 3, 2 };
		int[] orientation = { LinearLayout.VERTICAL, LinearLayout.VERTICAL,
				LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL,
				LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, LinearLayout.VERTICAL };
		for (int type = 0; type < 8; type++) {
			PhotoCollageActivity activity = open(type, pictures[type]);
			assertNotNull(((ImageView) activity.findViewById(R.id.main_img)).getBackground());
			LinearLayout photos = activity.findViewById(R.id.linearPhotos);
			assertEquals(orientation[type], photos.getOrientation());
			assertEquals(columns[type], photos.getChildCount());
			for (int slot = 0; slot < pictures[type]; slot++)
				assertTrue(photos.findViewById(slot) instanceof ImageView);
		}
	}
}
