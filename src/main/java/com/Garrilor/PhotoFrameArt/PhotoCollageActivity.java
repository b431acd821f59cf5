/*
 * Builds a photo collage over a frame image. It reads a background resource, a slot count and a
 * layout type from the launching intent, then creates one matrix-scaled ImageView per slot and
 * nests those slots in frames according to the type. Tapping an empty slot opens the gallery with
 * the slot index as request code, and onActivityResult loads the picked picture into that slot and
 * turns on touch handling. onTouch and the two rotate buttons then move, zoom or turn the picture
 * by editing that slot's matrix. Save and share both call captureImage, which renders the ll2
 * container to a PNG and records the result in mImagename and file for the caller to read.
 */
package com.Garrilor.PhotoFrameArt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class PhotoCollageActivity extends Activity implements
		OnTouchListener {

	/**
	 * The rotate buttons act on whichever slot is selected, so they only affect the slot last
	 * tapped, touched or filled from the picker.
	 */
	private ImageView main_img, camera, share, save,iv_rotate_left,iv_rotate_right;
	private int imgid, nofpic, type;
	private RelativeLayout ll2;
	/**
	 * The most recent capture target, set by captureImage even when writing fails; share reads it
	 * right after a successful capture.
	 */
	File file;
	/**
	 * Indexed by slot: matrix holds each picture's current transform, and savedMatrix holds the
	 * snapshot taken when a gesture starts so each move can be rebuilt from it.
	 */
	private Matrix[] matrix, savedMatrix;
	private ImageView m[];
	private Bitmap m_bitmap[];
	/**
	 * The gesture state driven by onTouch: NONE between gestures, DRAG after one finger goes down,
	 * and ZOOM after a second finger lands far enough away.
	 */
	int mode = NONE;
	/**
	 * The slot index shared by the click handlers, onTouch, the rotate buttons and both result
	 * paths; a camera result always lands in this slot.
	 */
	private int selected = 0;
	/**
	 * Holds the file name of the last capture, or null when the capture failed; SavePhoto picks
	 * its toast text from it.
	 */
	private String mImagename;
	/**
	 * The first finger's position at ACTION_DOWN, used as the origin for drag offsets.
	 */
	private PointF start = new PointF();
	/**
	 * The midpoint between two fingers when zoom starts; it is the fixed pivot for scaling.
	 */
	private PointF mid = new PointF();
	private static final String TAG = "Touch";
	/**
	 * The finger spacing when zoom starts; each later spacing is divided by it to get the scale.
	 */
	private float oldDist = 1f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_collage);
		
		// Loads a banner ad into the adView declared in the layout.
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		// Must follow setContentView, because setup looks up views from that layout.
		setup();
	}

	/**
	 * Every extra defaults to 0, giving type 0 with no slots. Each type uses a fixed range of slot
	 * indices: types 0 to 2 use 0 and 1, types 3 and 6 use 0 to 2, type 4 uses 0 to 8, type 5 uses
	 * 0 to 4 and type 7 uses 0 to 5. So nofpic must be at least one more than the highest index
	 * the type uses, or the indexing throws.
	 */
	void setup() {

		Intent in = getIntent();
		imgid = in.getIntExtra("img_id",0);
		nofpic = in.getIntExtra("nofpic", 0);
		type = in.getIntExtra("type", 0);

		m = new ImageView[nofpic];
		m_bitmap = new Bitmap[nofpic];
		matrix = new Matrix[nofpic];
		savedMatrix = new Matrix[nofpic];

		for (int i = 0; i < nofpic; i++) {
			m[i] = new ImageView(this);
			// The id equals the slot index, which lets onTouch map a touched view back to its
			// slot.
			m[i].setId(i);
			// MATRIX scale type is needed for setImageMatrix to take effect; without it the
			// per-slot transforms would be ignored.
			m[i].setScaleType(ScaleType.MATRIX);
			matrix[i] = new Matrix();
			savedMatrix[i] = new Matrix();
		}

		main_img = (ImageView) findViewById(R.id.main_img);
		// The frame artwork is drawn as the background of main_img; imgid comes straight from the
		// intent.
		main_img.setBackgroundResource(imgid);
		

		ll2 = (RelativeLayout) findViewById(R.id.ll2);
		camera = (ImageView) findViewById(R.id.iv_btn_camera);
		share = (ImageView) findViewById(R.id.iv_btn_share);
		save = (ImageView) findViewById(R.id.iv_btn_save);
		iv_rotate_left = (ImageView) findViewById(R.id.iv_rotate_left);
		iv_rotate_right = (ImageView) findViewById(R.id.iv_rotate_right);

		FrameLayout rr1 = (FrameLayout) findViewById(R.id.rr_1);
		FrameLayout rr2 = (FrameLayout) findViewById(R.id.rr_2);
		LinearLayout photos = (LinearLayout) findViewById(R.id.linearPhotos);

		// Gives every slot a default size; the branches below place the slots and may set their
		// size again.
		for (int i = 0; i < nofpic; i++)
			m[i].setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Type 0 stacks slots 0 and 1 vertically, giving rr1 weight 1 and rr2 weight 0, so the two
		// frames do not share space equally.
		if (type == 0) {
			rr1.removeAllViews();
			rr2.removeAllViews();
			photos.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0f);
			rr1.addView(m[0]);
			rr1.setLayoutParams(params);
			rr2.addView(m[1]);
			rr2.setLayoutParams(params2);
		} else if (type == 1) {
			// Type 1 stacks slots 0 and 1 vertically, and both frames share one weight-1 params
			// object.
			photos.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			for (int i = 0; i < nofpic; i++) {
				m[i].setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			rr1.addView(m[0]);
			rr1.setLayoutParams(params);
			
			rr2.addView(m[1]);
			rr2.setLayoutParams(params);
		} else if (type == 2) {
			// Type 2 puts slots 0 and 1 side by side with equal weight.
			photos.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			rr1.addView(m[0]);
			rr1.setLayoutParams(params);
			rr2.addView(m[1]);
			rr2.setLayoutParams(params);
		} else if (type == 3) {
			// Type 3 puts slot 0 on the left, and on the right a column of slots 1 and 2 that get
			// equal weight.
			rr1.removeAllViews();
			rr2.removeAllViews();
			photos.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			rr1.setLayoutParams(params);
			rr2.setLayoutParams(params);

			LinearLayout picture = new LinearLayout(this);
			picture.setOrientation(LinearLayout.VERTICAL);

			FrameLayout r1 = new FrameLayout(this);
			FrameLayout r2 = new FrameLayout(this);
			r1.setLayoutParams(params);
			r2.setLayoutParams(params);
			r1.addView(m[1]);
			r2.addView(m[2]);
			picture.addView(r1);
			picture.addView(r2);
			rr2.addView(picture);
			rr1.addView(m[0]);
		} else if (type == 4) {
			// Type 4 adds a third column frame f to photos and fills three columns of three slots
			// each: slots 0 to 2 in rr1, 3 to 5 in rr2 and 6 to 8 in f, giving a 3 by 3 grid.
			rr1.removeAllViews();
			rr2.removeAllViews();
			photos.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			rr1.setLayoutParams(params);
			rr2.setLayoutParams(params);
			FrameLayout f = new FrameLayout(this);
			f.setLayoutParams(params);
			photos.addView(f);

			FrameLayout fr1 = new FrameLayout(this);
			FrameLayout fr2 = new FrameLayout(this);
			FrameLayout fr3 = new FrameLayout(this);

			LinearLayout picture1 = new LinearLayout(this);
			picture1.setOrientation(LinearLayout.VERTICAL);

			fr1.setLayoutParams(params);
			fr2.setLayoutParams(params);
			fr3.setLayoutParams(params);

			fr1.addView(m[0]);
			fr2.addView(m[1]);
			fr3.addView(m[2]);

			picture1.addView(fr1);
			picture1.addView(fr2);
			picture1.addView(fr3);

			rr1.addView(picture1);

			FrameLayout fr4 = new FrameLayout(this);
			FrameLayout fr5 = new FrameLayout(this);
			FrameLayout fr6 = new FrameLayout(this);

			LinearLayout picture2 = new LinearLayout(this);
			picture2.setOrientation(LinearLayout.VERTICAL);

			fr4.setLayoutParams(params);
			fr5.setLayoutParams(params);
			fr6.setLayoutParams(params);

			fr4.addView(m[3]);
			fr5.addView(m[4]);
			fr6.addView(m[5]);

			picture2.addView(fr4);
			picture2.addView(fr5);
			picture2.addView(fr6);

			rr2.addView(picture2);

			FrameLayout fr7 = new FrameLayout(this);
			FrameLayout fr8 = new FrameLayout(this);
			FrameLayout fr9 = new FrameLayout(this);

			LinearLayout picture3 = new LinearLayout(this);
			picture3.setOrientation(LinearLayout.VERTICAL);

			fr7.setLayoutParams(params);
			fr8.setLayoutParams(params);
			fr9.setLayoutParams(params);

			fr7.addView(m[6]);
			fr8.addView(m[7]);
			fr9.addView(m[8]);

			picture3.addView(fr7);
			picture3.addView(fr8);
			picture3.addView(fr9);

			f.addView(picture3);
		} else if (type == 5) {
			// Type 5 makes three columns with weights 0.90, 1.05 and 0.90. Slot 0 sits alone in
			// rr1, slots 1 to 3 are stacked in rr2, and slot 4 sits alone in the added frame f.
			rr1.removeAllViews();
			rr2.removeAllViews();
			
			photos.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.05f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.90f);

			rr1.setLayoutParams(params);
			rr2.setLayoutParams(para2);

			FrameLayout f = new FrameLayout(this);
			f.setLayoutParams(params);
			photos.addView(f);

			FrameLayout fr1 = new FrameLayout(this);
			LinearLayout picture1 = new LinearLayout(this);
			picture1.setOrientation(LinearLayout.VERTICAL);
			
			fr1.setLayoutParams(para2);
			
			fr1.addView(m[0]);
			picture1.addView(fr1);
			rr1.addView(picture1);
			
			FrameLayout fr4 = new FrameLayout(this);
			FrameLayout fr5 = new FrameLayout(this);
			FrameLayout fr6 = new FrameLayout(this);

			LinearLayout picture2 = new LinearLayout(this);
			picture2.setOrientation(LinearLayout.VERTICAL);

			fr4.setLayoutParams(para2);
			fr5.setLayoutParams(para2);
			fr6.setLayoutParams(para2);

			fr4.addView(m[1]);
			fr5.addView(m[2]);
			fr6.addView(m[3]);
			
			picture2.addView(fr4);
			picture2.addView(fr5);
			picture2.addView(fr6);
			
			rr2.addView(picture2);

			FrameLayout fr7 = new FrameLayout(this);
			LinearLayout picture3 = new LinearLayout(this);
			picture3.setOrientation(LinearLayout.VERTICAL);
			
			fr7.setLayoutParams(para2);
			fr7.addView(m[4]);
			picture3.addView(fr7);
			
			f.addView(picture3);
			
			
		} else if (type == 6) {

			// Type 6 stacks three rows vertically, each holding one slot: 0 in rr1, 1 in rr2 and 2
			// in the added frame f.
			rr1.removeAllViews();
			rr2.removeAllViews();

			photos.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			rr1.setLayoutParams(params);
			rr2.setLayoutParams(params);

			FrameLayout f = new FrameLayout(this);
			f.setLayoutParams(params);
			photos.addView(f);

			FrameLayout fr1 = new FrameLayout(this);
			LinearLayout picture1 = new LinearLayout(this);
			picture1.setOrientation(LinearLayout.VERTICAL);
			
			fr1.setLayoutParams(params);
			fr1.addView(m[0]);
			picture1.addView(fr1);
			rr1.addView(picture1);
			
			FrameLayout fr2 = new FrameLayout(this);
			LinearLayout picture2 = new LinearLayout(this);
			picture2.setOrientation(LinearLayout.VERTICAL);
			
			fr2.setLayoutParams(params);
			fr2.addView(m[1]);
			picture2.addView(fr2);
			rr2.addView(picture2);
			
			FrameLayout fr3 = new FrameLayout(this);
			LinearLayout picture3 = new LinearLayout(this);
			picture3.setOrientation(LinearLayout.VERTICAL);
			
			fr3.setLayoutParams(params);
			fr3.addView(m[2]);
			picture3.addView(fr3);
			
			f.addView(picture3);
			

		} else if (type == 7) {

			// Type 7 has a top row rr1 (weight 2) holding slots 0 to 2 side by side. The bottom
			// row rr2 (weight 1.1) holds slot 3 on the left and a weight-2 frame on the right with
			// slots 4 and 5 stacked.
			rr1.removeAllViews();
			rr2.removeAllViews();

			photos.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.1f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 2f);
			rr1.setLayoutParams(params);
			rr2.setLayoutParams(para2);

			FrameLayout f1 = new FrameLayout(this);
			FrameLayout f2 = new FrameLayout(this);
			FrameLayout f3 = new FrameLayout(this);
			LinearLayout picture1 = new LinearLayout(this);

			picture1.setOrientation(LinearLayout.HORIZONTAL);
			f1.setLayoutParams(para2);
			f1.addView(m[0]);
			f2.setLayoutParams(para2);
			f2.addView(m[1]);
			f3.setLayoutParams(para2);
			f3.addView(m[2]);

			picture1.addView(f1);
			picture1.addView(f2);
			picture1.addView(f3);
			rr1.addView(picture1);

			FrameLayout f4 = new FrameLayout(this);
			FrameLayout f5 = new FrameLayout(this);
			FrameLayout f6 = new FrameLayout(this);
			FrameLayout f7 = new FrameLayout(this);

			LinearLayout picture = new LinearLayout(this);
			picture.setOrientation(LinearLayout.HORIZONTAL);
			f4.setLayoutParams(para2);
			f5.setLayoutParams(para2);
			f6.setLayoutParams(para2);
			f7.setLayoutParams(params);

			LinearLayout mm = new LinearLayout(this);
			mm.setOrientation(LinearLayout.VERTICAL);

			f4.addView(m[3]);
			f5.addView(m[4]);
			f6.addView(m[5]);
			f7.addView(mm);

			picture.addView(f4);
			mm.addView(f5);
			mm.addView(f6);
			picture.addView(f7);

			rr2.addView(picture);
		}
		// Because onTouch returns true once a picture is loaded, that slot's touches are consumed
		// and this click handler stops firing, so only empty slots open the picker.
		for (int i = 0; i < nofpic; i++) {
			final int j = i;
			// Each listener captures its own index j and passes it as the request code, which
			// onActivityResult uses to choose the slot.
			m[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selected = j;
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, j);
				}
			});
		}

		iv_rotate_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Applies +12 degrees (clockwise in screen coordinates) about the view's centre.
				// postRotate composes the turn with any earlier drag or zoom, and the next
				// ACTION_DOWN snapshots the rotated matrix, so the turn survives later gestures.
				matrix[selected].postRotate(12,m[selected].getMeasuredWidth() / 2,m[selected].getMeasuredHeight() / 2);
				m[selected].setImageMatrix(matrix[selected]);				
			}
		});
		
		iv_rotate_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same step as the other rotate button but with -12 degrees, so one tap on
				// each button cancels out.
				matrix[selected].postRotate(-12,m[selected].getMeasuredWidth() / 2,m[selected].getMeasuredHeight() / 2);
				m[selected].setImageMatrix(matrix[selected]);				
			}
		});
		
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // Asks the camera app to write the full photo to temp.jpg in the storage root;
				 // request code 11 routes the result to the camera branch of onActivityResult.
				 Intent intent = new Intent(
				 MediaStore.ACTION_IMAGE_CAPTURE);
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new
				 File(Environment
				 .getExternalStorageDirectory(), "temp.jpg")));
				 startActivityForResult(intent, 11);
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				

				// The share intent points at the file this call just wrote, so the capture must
				// happen first; it runs on the UI thread here, and nothing is sent if it failed.
				if (captureImage() == null) {
					Toast.makeText(PhotoCollageActivity.this, "Image not saved", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				Uri screenshotUri = Uri.fromFile(file);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				startActivity(Intent.createChooser(share,
						"Share image using"));
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is made on every tap, because an AsyncTask instance runs only once.
				new SavePhoto().execute();
			}
		});

	}

	/**
	 * The constructor runs on the UI thread when the click handler creates the task, so the
	 * spinner shows before background work starts. onPostExecute closes it and reports the result.
	 */
	class SavePhoto extends AsyncTask<Void, Void, Void> {

		final ProgressDialog dialog = new ProgressDialog(
				PhotoCollageActivity.this);

		public SavePhoto() {
			dialog.setMessage("Saving...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The result comes back through the mImagename field, which onPostExecute reads, not
			// through the return value.
			captureImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				Toast.makeText(PhotoCollageActivity.this,
						mImagename != null ? "Image Saved to SD Card/Photo FrameArt" : "Image not saved",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Codes 0 to 8 are slot indices from the picker, and 11 is kept for the camera. A
		// cancelled pick fails the RESULT_OK check and leaves the slot unchanged.
		if ((requestCode == 0 || requestCode == 1 || requestCode == 2
				|| requestCode == 3 || requestCode == 4 || requestCode == 5
				|| requestCode == 6 || requestCode == 7 || requestCode == 8)
				&& resultCode == RESULT_OK && data != null) {

			// The request code is the index of the slot that launched the picker, so the picture
			// lands there even if the activity was recreated while the picker was open.
			selected = requestCode;
			m_bitmap[selected] = null;
			Uri selectedImage = data.getData();
			// Queries the picked content Uri for its DATA column to get a file path, then decodes
			// that file at full resolution.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			System.err.println("Image Path =====>" + picturePath);

			m_bitmap[selected] = BitmapFactory.decodeFile(picturePath);

			// An identity matrix with full bounds gives a copy with no transform; placement is
			// left to the slot's own matrix.
			Matrix mat = new Matrix();
			Bitmap copy = Bitmap.createBitmap(m_bitmap[selected], 0, 0,
					m_bitmap[selected].getWidth(),
					m_bitmap[selected].getHeight(), mat, true);
			m[selected].setImageBitmap(copy);
			// Touch handling is attached only once a slot holds a picture, which is why empty
			// slots keep their click-to-pick behaviour.
			m[selected].setOnTouchListener(this);
		}
		// The result code is not checked here. If temp.jpg is absent, f stays the storage
		// directory, decodeFile returns null and bm1.getWidth() throws; the outer catch then logs
		// it and the slot stays unchanged.
		if (requestCode == 11) {
			File f = new File(Environment.getExternalStorageDirectory()
					.toString());
			for (File temp : f.listFiles()) {
				if (temp.getName().equals("temp.jpg")) {
					f = temp;
					break;
				}
			}
			try {
				BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
				Bitmap bm1 = BitmapFactory.decodeFile(f.getAbsolutePath(),
						btmapOptions);
				Matrix mat = new Matrix();
				Bitmap copy = Bitmap.createBitmap(bm1, 0, 0,
						bm1.getWidth(), bm1.getHeight(), mat, true);
				m[selected].setImageBitmap(copy);
				m[selected].setOnTouchListener(this);
				// A JPEG copy of the camera shot is kept under Phoenix/default in external
				// storage.
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + "Phoenix" + File.separator
						+ "default";
				new File(path).mkdirs();
				// The bitmap is re-written as JPEG at quality 85 under a millisecond-timestamp
				// name; the temp file is removed only once that copy is written.

				OutputStream os;

				File file = new File(path, String.valueOf(System
						.currentTimeMillis()) + ".jpg");

				try {

					os = new FileOutputStream(file);
					boolean copied = bm1.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.flush();
					os.close();
					if (copied)
						f.delete();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Finds which slot was touched by matching ids, then makes it the selected slot for this
		// gesture and for the rotate buttons.
		ImageView view = (ImageView) v;
		for (int i = 0; i < nofpic; i++) {
			if (view.getId() == m[i].getId())
				selected = i;
		}
		Log.i("i selected", "" + selected);
		// Handle touch events here...

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The mask strips the pointer-index bits, so a second finger's POINTER_DOWN and POINTER_UP
		// match their cases.
		case MotionEvent.ACTION_DOWN:
			savedMatrix[selected].set(matrix[selected]);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only when the fingers are more than 10 pixels apart, since a tiny
			// oldDist would make each scale ratio jump wildly.
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			if (oldDist > 10f) {
				savedMatrix[selected].set(matrix[selected]);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; a finger left down does not resume dragging until a
		// new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Rebuilding from the snapshot makes the offset the total since the touch began.
				// For example, down at (100,100) and a move to (130,90) translates the snapshot by
				// (30,-10).
				matrix[selected].set(savedMatrix[selected]);
				matrix[selected].postTranslate(event.getX() - start.x,
						event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix[selected].set(savedMatrix[selected]);
					// The scale is relative to the start of the gesture; for example, oldDist 100
					// and newDist 150 scale the snapshot by 1.5 about mid.
					float scale = newDist / oldDist;
					matrix[selected].postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}

		// Setting the matrix on every event, even UP, keeps the view in step with
		// matrix[selected].
		view.setImageMatrix(matrix[selected]);
		return true;
	}

	/**
	 * Returns the straight-line distance between pointers 0 and 1, for example (0,0) and (30,40)
	 * give 50. It is called only when a second pointer is down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores the average of the first two pointers' positions in point, for example (0,0) and
	 * (30,40) give (15,20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// Capture image..
	private String captureImage() {

		// ll2 must already be laid out with a nonzero size, because createBitmap rejects zero
		// dimensions, and that call sits outside the try.
		Calendar cal = Calendar.getInstance();

		Bitmap bitmap = Bitmap.createBitmap(ll2.getWidth(), ll2.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The thumbnail is requested at the bitmap's own size, so the dimensions do not change.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, ll2.getWidth(),
				ll2.getHeight());

		Canvas canvas = new Canvas(bitmap);
		// Draws ll2 and all its slots, including each slot's current matrix, onto the bitmap.
		ll2.draw(canvas);
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/PhotoCollage/");
		dir.mkdirs();
		// The name is "image" plus the current epoch milliseconds plus ".png", which keeps
		// separate captures from sharing a file name.
		mImagename = "image" + cal.getTimeInMillis() + ".png";
		file = new File(dir, mImagename);

		try {

			OutputStream output = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect; a failed encode clears
			// mImagename so callers can see the failure.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
				mImagename = null;
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			mImagename = null;
		}
		// Returns the saved name, or null after any failure; the field file is still set in both
		// cases.
		return mImagename;
	}
}
