/*
 * Stand-in for the ad SDK's AdViewLayout, which cannot be had here: a plain, empty view built from
 * (Context, String key). It fetches and shows no ad.
 */
package com.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {

	public AdViewLayout(Context context, String key) {
		super(context);
	}
}
