/*
 * Drives the collage editor end to end through Robolectric. A fake media provider, registered
 * before each test, answers gallery lookups and camera scans using files in external storage.
 * Helpers open the editor with the same extras the list screen sends, then fill slots through
 * gallery or camera results and feed it touch events. The tests check the layout, image placement,
 * the matrix maths for drag, zoom and rotation, and the file output of save and share.
 */
package com.Garrilor.PhotoFrameArt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

	/**
	 * The host's media provider: a gallery Uri's last segment names an image file in external
	 * storage, and a scan, asked for when the camera starts, answers with such a Uri.
	 */
	public static class MediaProvider extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// For example, a Uri ending in picture.jpg maps to the path of picture.jpg in external
			// storage.
			cursor.addRow(new Object[] { external(uri.getLastPathSegment()).getPath() });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Only arg's file name is kept, so a full path to temp.jpg is answered with the media
			// Uri that ends in temp.jpg.
			out.putParcelable(Intent.EXTRA_STREAM, media(new File(arg).getName()));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void registerMediaProvider() {
		// The authority "media" is the one MediaStore Uris use, so gallery and camera lookups from
		// the editor reach this provider.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
	}

	static File external(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	static Uri media(String name) {
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
	}

	static void writePicture(String name) throws IOException {
		// The 40 by 30 size is why later checks expect a drawable width of 40 after a pick or a
		// camera result.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(external(name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static PhotoCollageActivity open(int type, int nofpic) {
		Intent intent = new Intent().putExtra("img_id", R.drawable.frame)
				.putExtra("nofpic", nofpic).putExtra("type", type);
		// setup() runs the activity through create, start and resume. Idling the main looper
		// afterwards runs any work the activity posted during those steps.
		PhotoCollageActivity activity = Robolectric
				.buildActivity(PhotoCollageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static ImageView slot(Activity activity, int index) {
		// Slot views carry their index as their id, so slot 0 is the view with id 0 inside
		// linearPhotos.
		return activity.findViewById(R.id.linearPhotos).findViewById(index);
	}

	static IntentForResult click(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static void answer(Activity activity, IntentForResult request, int result, Intent data) {
		shadowOf(activity).receiveResult(request.intent, result, data);
		// Idling after the result lets any follow-up work the activity posts finish before the
		// test checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks picture.jpg from the gallery into the slot, as a user does. */
	static ImageView pick(Activity activity, int index) throws IOException {
		writePicture("picture.jpg");
		IntentForResult request = click(activity, slot(activity, index));
		answer(activity, request, Activity.RESULT_OK, new Intent().setData(media("picture.jpg")));
		return slot(activity, index);
	}

	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	static MotionEvent fingers(int action, float... xy) {
		// Each x,y pair becomes one pointer whose id is its index. Passing 50, 100, 350, 100 gives
		// two pointers, at (50,100) and (350,100).
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1,
				0, 0, 0, 0);
	}

	static void waitForToast() throws InterruptedException {
		// This polls up to 1000 times, 10 ms apart, for about ten seconds in all. It idles the
		// main looper on each pass so that a toast from work finishing later gets shown.
		for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static File[] saved() {
		// listFiles gives null when PhotoCollage is missing or is a plain file.
		return external("PhotoCollage").listFiles();
	}

	@Test
	public void eachTypeShowsTheFrameAndLaysOutItsSlots() {
		// The arrays are indexed by type. For type 4 the editor takes 9 pictures in 3 horizontal
		// columns.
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
			// The layout holds one child per column rather than one per picture, while each
			// picture index is still found as an ImageView further down.
			assertEquals(columns[type], photos.getChildCount());
			for (int index = 0; index < pictures[type]; index++)
				assertTrue(photos.findViewById(index) instanceof ImageView);
		}
	}

	@Test
	public void pickPutsTheGalleryPictureInTheClickedSlotAndACancelChangesNothing()
			throws IOException {
		PhotoCollageActivity activity = open(2, 2);
		ImageView view = slot(activity, 1);
		IntentForResult request = click(activity, view);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(1, request.requestCode);

		// A cancelled pick must leave the slot empty and without a touch listener, so an empty
		// slot can't be dragged.
		answer(activity, request, Activity.RESULT_CANCELED, null);
		assertNull(view.getDrawable());
		assertNull(shadowOf(view).getOnTouchListener());

		pick(activity, 1);
		assertEquals(40, width(view));
		assertSame(activity, shadowOf(view).getOnTouchListener());
		// Only the clicked slot 1 changes, and slot 0 stays empty.
		assertNull(slot(activity, 0).getDrawable());
	}

	@Test
	public void cameraPutsThePhotoInTheSelectedSlotAndKeepsAJpegCopy() throws IOException {
		PhotoCollageActivity activity = open(2, 2);
		IntentForResult request = click(activity, activity.findViewById(R.id.iv_btn_camera));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The camera's request code 11 is kept apart from the gallery's code 1, so each result is
		// handled by its own branch.
		assertEquals(11, request.requestCode);
		// The host made the camera's output file where the code named it, and handed on its Uri.
		File temp = external("temp.jpg");
		assertTrue(temp.exists());
		assertEquals(media("temp.jpg"), request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Deleting the file before the cancelled result shows that a cancel reads nothing and
		// leaves the slot empty.
		temp.delete();
		answer(activity, request, Activity.RESULT_CANCELED, null);
		assertNull(slot(activity, 0).getDrawable());

		// The copy can't be written while a plain file takes Phoenix's name, so temp.jpg stays.
		writePicture("temp.jpg");
		external("Phoenix").createNewFile();
		// The same request is answered again with RESULT_OK and no data, so the photo is read from
		// temp.jpg and not from the result Intent.
		answer(activity, request, Activity.RESULT_OK, null);
		assertEquals(40, width(slot(activity, 0)));
		assertTrue(temp.exists());

		external("Phoenix").delete();
		answer(activity, request, Activity.RESULT_OK, null);
		assertFalse(temp.exists());
		String[] copies = new File(external("Phoenix"), "default").list();
		assertEquals(1, copies.length);
		assertTrue(copies[0].endsWith(".jpg"));
	}

	@Test
	public void oneFingerDragsByTheFullOffsetAndTwoFingersZoomAroundTheirMidpoint()
			throws IOException {
		// The picture goes into slot 0 of a type 2 editor, and its matrix starts at identity.
		ImageView view = pick(open(2, 2), 0);
		View.OnTouchListener touch = shadowOf(view).getOnTouchListener();
		touch.onTouch(view, fingers(MotionEvent.ACTION_DOWN, 10, 10));
		touch.onTouch(view, fingers(MotionEvent.ACTION_MOVE, 15, 10));
		touch.onTouch(view, fingers(MotionEvent.ACTION_MOVE, 22, 10));
		touch.onTouch(view, fingers(MotionEvent.ACTION_UP, 22, 10));
		// The finger goes down at x 10 and moves to 15 and then 22, so the picture ends up 12 to
		// the right.
		assertEquals(12, matrix(view)[Matrix.MTRANS_X], 0.01);

		touch.onTouch(view, fingers(MotionEvent.ACTION_DOWN, 100, 100));
		// The second pointer goes down at (300,100) while the first stays at (100,100). That gives
		// a spacing of 200 with its midpoint at (200,100).
		touch.onTouch(view, fingers(MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100));
		touch.onTouch(view, fingers(MotionEvent.ACTION_MOVE, 50, 100, 350, 100));
		float[] values = matrix(view);
		// The spacing grows from 200 to 300, so the scale is 300 / 200 = 1.5. The first drag's x
		// of 12 and y of 0 are then scaled about the midpoint (200,100), which gives x -82 and y
		// -50.
		assertEquals(1.5, values[Matrix.MSCALE_X], 0.001);
		assertEquals(1.5 * (12 - 200) + 200, values[Matrix.MTRANS_X], 0.01);
		assertEquals(1.5 * -100 + 100, values[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void rotateButtonsTurnTheSelectedPictureTwelveDegreesEachWay() throws IOException {
		PhotoCollageActivity activity = open(2, 2);
		ImageView view = pick(activity, 1);
		activity.findViewById(R.id.iv_rotate_left).performClick();
		float[] values = matrix(view);
		// The angle is read back as atan2(skewY, scaleX), and the left button gives plus 12
		// degrees.
		assertEquals(12, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])),
				0.01);

		activity.findViewById(R.id.iv_rotate_right).performClick();
		values = matrix(view);
		// Turning right undoes the left turn, skew and translation return to zero, and so the
		// picture turns around the same point both ways.
		assertEquals(0, values[Matrix.MSKEW_Y], 0.0001);
		assertEquals(0, values[Matrix.MTRANS_X], 0.01);
		assertEquals(0, values[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void saveShowsTheSpinnerWritesTheCollageAsPngThenToasts() throws Exception {
		PhotoCollageActivity activity = open(2, 2);
		// A plain file named PhotoCollage leaves no folder to write in: the toast says so.
		external("PhotoCollage").createNewFile();
		activity.findViewById(R.id.iv_btn_save).performClick();
		waitForToast();
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		external("PhotoCollage").delete();
		// The reset clears the failure toast, so the next waitForToast waits for a new one.
		ShadowToast.reset();

		activity.findViewById(R.id.iv_btn_save).performClick();
		// The spinner must already be showing before waitForToast idles the looper.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saving...", shadowOf(dialog).getMessage());
		assertTrue(dialog.isShowing());

		waitForToast();
		assertEquals("Image Saved to SD Card/Photo FrameArt", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		File[] saved = saved();
		assertEquals(1, saved.length);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath(), options);
		assertEquals("image/png", options.outMimeType);
		// The PNG must have the size of the ll2 view, and its corner pixel must be the colour
		// asserted below.
		View collage = activity.findViewById(R.id.ll2);
		assertEquals(collage.getWidth(), png.getWidth());
		assertEquals(collage.getHeight(), png.getHeight());
		assertEquals(Color.rgb(0x6d, 0x4c, 0x41), png.getPixel(2, 2));
	}

	@Test
	public void shareWritesTheCollageAndSendsItThroughAChooser() throws IOException {
		PhotoCollageActivity activity = open(2, 2);
		external("PhotoCollage").createNewFile();
		activity.findViewById(R.id.iv_btn_share).performClick();
		// When the folder can't be made, share starts nothing, and its failure toast is already
		// there with no wait.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
		external("PhotoCollage").delete();

		activity.findViewById(R.id.iv_btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File[] saved = saved();
		assertEquals(1, saved.length);
		// The stream is a plain file Uri for the one PNG in PhotoCollage, and that file holds
		// data.
		assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(saved[0].length() > 0);
	}
}
