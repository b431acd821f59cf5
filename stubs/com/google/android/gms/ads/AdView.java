// Stand-in for the Google Mobile Ads banner view: no ad service is rebuilt here. It is a plain view
// that the layout shows as a placeholder strip, and loadAd fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Here loadAd needs no ad size or unit ID, unlike the library, which throws
	 * IllegalStateException.
	 */
	public void loadAd(AdRequest request) {
	}
}
