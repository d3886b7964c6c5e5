/*
 * Lists audio files found on the SD card, plays one on selection and lets a long press set one as
 * a ringtone. onCreate creates the MediaPlayer and calls startSearch, which shows a cancelable
 * progress dialog and starts a SearchThread. The thread fills MusicScanner's shared lists and
 * posts SearchDoneTask through handler; cancelling the dialog runs SearchCancelListener instead.
 * List positions index MusicScanner.filteredPaths, which typing in the search box narrows and
 * rebinds.
 */
package cn.edu.belriza.scw.soundcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.belriza.scw.soundcontroller.scan.MusicScanner;

import com.adview.AdViewLayout;

import java.io.IOException;

public class SDActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
	static String TAG = SDActivity.class.getSimpleName();

	/**
	 * Set by the cancel task on the UI thread and read by SearchThread after its scan to decide
	 * whether to post results; SearchDoneTask clears it.
	 */
	public boolean searchCancelled = false;

	ListView songList;
	/**
	 * Index in filteredPaths of the last track that playTrack started. It starts at 0 and is the
	 * track SetRingtoneListener acts on.
	 */
	int selectedIndex;
	TextView searchTip;
	private EditText searchEdit;
	/**
	 * Filled in by SetRingtoneListener, like resolver, selectedPath and selectedTitle.
	 */
	ContentValues mediaValues;
	ContentResolver resolver;

	private MediaPlayer player;
	String selectedPath;
	String selectedTitle;

	// 负责搜索音乐文件的进度条与UI的沟通
	Handler handler = new Handler();

	/**
	 * Stops any current playback, resets the player and prepares synchronously before starting;
	 * selectedIndex moves only after start returns. Returns false only on an IOException, with a
	 * toast naming the file; argument and state exceptions are printed and still return true.
	 */
	private boolean playTrack(int index) {

		try {

			if ((player != null) && (player.isPlaying())) {
				player.stop();
			}

			player.reset();
			player.setDataSource((String) MusicScanner.filteredPaths.get(index));
			player.prepare();
			player.start();
			selectedIndex = index;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {

			Toast.makeText(
					this,
					"文件'"
							+ MusicScanner
									.getFileName((String) MusicScanner.filteredPaths
											.get(index)) + "'不是有效的铃声文件",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 返回键的响应
	@Override
	public void onBackPressed() {

		// Stops playback before finish so that sound does not continue past this screen.
		if (player != null) {
			player.stop();
			player.release();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd);
		MusicScanner.logDebug(TAG, "## sd onCreate");
		// 获得UI组件的句柄
		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchTip = (TextView) findViewById(R.id.tvSearchTip);
		songList = (ListView) findViewById(R.id.lvSD);
		songList.setCacheColorHint(Color.TRANSPARENT);
		// 音乐播放器
		player = new MediaPlayer();
		// 开始搜索音乐
		startSearch();
		// 为UI组件添加相应的事件处理器
		songList.setOnItemSelectedListener(this);
		songList.setOnItemClickListener(this);
		songList.setOnItemLongClickListener(this);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnEditorActionListener(this);

		LinearLayout ll = (LinearLayout) findViewById(R.id.adLayout_sd);
		if (ll != null) {
			AdViewLayout adLayout = new AdViewLayout(this, MusicScanner.appKey);
			ll.addView(adLayout);
			ll.invalidate();
		}
	}

	/**
	 * 开启一个进度窗口，并创建线程处理音乐的搜索工作
	 */
	private Dialog startSearch() {
		MusicScanner.logDebug(TAG, "## serch execute");
		// The dialog is indeterminate and cancelable, so back dismisses it. That fires the
		// SearchCancelListener, which is attached before the thread starts.
		ProgressDialog progressDialog = ProgressDialog.show(this, null,
				"正在搜索SD卡中的音乐文件", true, true);
		progressDialog.setOnCancelListener(new SearchCancelListener(this));
		new SearchThread(this, progressDialog).start();

		return progressDialog;
	}

	/**
	 * 构建搜索进度窗口或设置铃声的对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		// Managed dialogs are built once per id and reused by later showDialog calls. For id 2,
		// the order of the menu items fixes the which index that SetRingtoneListener receives.
		switch (id) {

		case 1:
			dialog = startSearch();
			break;
		case 2:
			// 设置铃声时候的Dialog
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("设为铃声");
			String[] items = { "来电铃声", "通知铃声", "闹钟铃声", "全部铃声" };

			// 根据点击铃声标题的点击选择操作
			builder.setItems(items, new SetRingtoneListener(this));
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to the default handling.
		return false;
	}

	// 歌曲列表处理
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		playTrack(position);
	}

	/**
	 * 长按监听器，弹出设为铃声的对话框，根据选择进行操作
	 */
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// Short-circuit: a long press on the item already selected opens the menu without
		// replaying. Any other item plays first, and the menu opens only if playTrack returned
		// true.
		if ((selectedIndex == position) || playTrack(position)) {
			showDialog(2);
		}
		return false;
	}

	// 键盘选择处理
	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		playTrack(position);
	}

	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen ends (back, rotation or the system), its player is freed.
		player.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 搜索处理
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// 过滤
		MusicScanner.filterByKeyword(s.toString());
		// 显示搜索结果
		searchTip.setText("共找到" + MusicScanner.filteredPaths.size() + "首音乐");
		// 重新显示歌曲列表
		SongListAdapter adapter = new SongListAdapter(this,
				MusicScanner.filteredTitles, MusicScanner.filteredDurations);
		// Runs on every edit. After filterByKeyword, the count comes from filteredPaths and the
		// rows come from filteredTitles and filteredDurations.
		songList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
