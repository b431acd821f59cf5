package com.Garrilor.PhotoFrameArt;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the eight slot layouts and opens the collage editor for the chosen one.
 */
public class FrameListActivity extends ListActivity {

	// Pictures each layout type takes, as the comment in PhotoCollageActivity.setup() gives them.
	private static final int[] PICTURES = { 2, 2, 2, 3, 9, 5, 3, 6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(ArrayAdapter.createFromResource(this, R.array.frame_types,
				android.R.layout.simple_list_item_1));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, PhotoCollageActivity.class);
		intent.putExtra("img_id", R.drawable.frame);
		// PICTURES is indexed by list position, so R.array.frame_types must hold exactly these
		// eight layouts in this order; a ninth entry would throw ArrayIndexOutOfBoundsException.
		intent.putExtra("nofpic", PICTURES[position]);
		// The position itself is the layout type the editor switches on.
		intent.putExtra("type", position);
		startActivity(intent);
	}
}
