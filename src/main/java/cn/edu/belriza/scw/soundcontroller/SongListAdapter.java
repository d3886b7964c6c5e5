/*
 * Supplies a list with one row per entry of the titles list. Each row is a horizontal pair of
 * white text views: the title, then the duration at the same index of the durations list. A new
 * row is built on every call and convertView is never reused. Both lists are held by reference, so
 * the rows follow later changes to them.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

final class SongListAdapter extends BaseAdapter {

	final SDActivity activity;
	private List titles;
	private List durations;

	SongListAdapter(SDActivity activity, List titles, List durations) {
		this.activity = activity;
		this.titles = titles;
		this.durations = durations;
	}

	/**
	 * The count comes only from titles, so durations must hold at least as many entries or getView
	 * fails at the missing index.
	 */
	public final int getCount() {
		return titles.size();
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int pos, View convertView, ViewGroup parent) {
		LinearLayout linear = new LinearLayout(activity);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		TextView view = new TextView(activity);
		view.setText((CharSequence) titles.get(pos));
		view.setTextSize(20f);
		view.setTextColor(Color.WHITE);
		view.setPadding(7, 7, 7, 7);
		view.setLines(1);
		// A fixed 245 px width, one line and marquee ellipsis cut long titles short, so the
		// duration view always comes right after the title.
		view.setWidth(245);
		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		linear.addView(view);

		view = new TextView(activity);
		view.setText((CharSequence) durations.get(pos));
		view.setTextSize(15f);
		view.setGravity(Gravity.RIGHT);
		view.setTextColor(Color.WHITE);
		view.setPadding(7, 7, 7, 7);
		view.setGravity(Gravity.RIGHT);
		linear.addView(view);
		return linear;
	}

}
