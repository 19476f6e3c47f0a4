/*
 * Runs the chat screen. At start it loads a banner and an interstitial ad, sets an optional
 * wallpaper from external storage behind the drawer, and hands the compose box to the ChatExtra
 * helper. onResume reads the current chat from default preferences, attaches a text watcher and
 * the "ChatService" receiver, and builds the conversation list while cs holds no chat ids; onPause
 * undoes the preference flags, receiver and watcher, so the two must stay paired. A send stores
 * the typed text through DataBaseAdapter, appends it to the list through chatRefresh and saves the
 * first entry of EmojiEditTextNow as a recent smile.
 */
package com.albelia.emojikeyboardapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.albelia.db.DataBaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

public class MainActivity extends FragmentActivity {

	private InterstitialAd interstitial;

	private ListView mDrawerList;
	public static MediaRecorder recorder;
	private String currentMsg = "";
	private String currentName = "";
	/**
	 * Only its first entry is read here: sendMsg saves it as a recent smile after a send.
	 */
	public static ArrayList<String> EmojiEditTextNow = new ArrayList<String>();
	LinearLayout linear_layout;
	TextView wrec_time;
	private Boolean recording = false;
	ChatSmileAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Id of the open conversation, reread from preferences on each resume; 0 selects the watcher
	 * that calls refreshSmiles and leaves the title unset.
	 */
	private static Long currentChat;
	IntentFilter filter = new IntentFilter();
	LinearLayout chatCont;
	DrawerLayout mDrawerLayout;
	SharedPreferences pref;
	Context context;
	/**
	 * Seconds counted by mHandler while recording, shown as mm:ss.
	 */
	private static Integer recCount = 0;
	/**
	 * Row id returned by the last insertMessage; chatRefresh puts it into the list and bcTyping
	 * sends it, and it keeps its value across sends with empty text.
	 */
	private static Long MsgLasInsId = 0L;
	public static EmojiEditText messageText;
	DataBaseAdapter db;
	ChatExtra ce;
	View view;
	ChatStruct cs;
	ListView listView;
	ChatListView cl;

	/**
	 * Read from the "wcg" preference; the value 2 makes the compose watcher call changeStatus, and
	 * it is also stored with each inserted message and passed to ChatListView.
	 */
	private int wcg;
	/**
	 * Kept so onPause can remove the same watcher that onResume added; without that, each resume
	 * would add one more.
	 */
	private TextWatcher textWatcher;
	static ScheduledFuture<?> sendAsync = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Each tick posts message 1 again one second later, so the count runs only while
			// recording stays true; onPause sets it false, which ends the chain at the next tick.
			// Example: recCount 75 gives mins 1 and secs 15, shown as "01:15".
			if (recording) {
				mHandler.sendEmptyMessageDelayed(1, 1000);
				recCount++; // increment timer by 1
				final int mins = recCount / 60;
				final int secs = recCount % 60;
				wrec_time.setText(String.format("%02d:%02d", mins, secs));
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(this.getResources().getString(
				R.string.admob_interstitial));

		AdView adView = (AdView) findViewById(R.id.adView);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("SAINAMZ").build();

		// Begin loading the banner and the interstitial.
		adView.loadAd(adRequest);
		// One request object serves both the banner and the interstitial.
		interstitial.loadAd(adRequest);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				// Shows the interstitial as soon as it has finished loading.
				displayInterstitial();
			}
		});

		// getActionBar exists only from API 11, so older devices skip the up button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Enable the action bar to display the up button (back button)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		context = getApplicationContext();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// If this file exists it is decoded and set as the drawer layout's background; a read
		// error is only logged and leaves the layout's own background.
		File f = new File(Environment.getExternalStorageDirectory(),
				"/kenzapp/stuff/wallpaper.jpg");

		if (f.exists()) {
			ImageView img_view = new ImageView(context);
			try {
				FileInputStream in = new FileInputStream(f);
				Bitmap selectedImage = BitmapFactory
						.decodeStream(in);
				in.close();
				img_view.setImageBitmap(selectedImage);

			} catch (IOException e) {
				e.printStackTrace();
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			img_view.setLayoutParams(params);
			try {
				FileInputStream in = new FileInputStream(f);
				mDrawerLayout.setBackground(new BitmapDrawable(
						getResources(), BitmapFactory
								.decodeStream(in)));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();

			}

		}

		cs = new ChatStruct();
		cs.reset();

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// onResume rereads this value with default 0 before any text watcher uses it.
		wcg = pref.getInt("wcg", 2);

		ce = new ChatExtra(context, pref);
		// mViewPager is still null here; prepPager passes the real pager to ce when the smile
		// panel is first opened.
		ce.setMViewPager(mViewPager);
		ce.getPagerHeight((LinearLayout) findViewById(R.id.chatCont));
		messageText = ((EmojiEditText) findViewById(R.id.messageCompose));
		ce.setMessageText(messageText);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets C.online while the activity is in the foreground; onPause clears it.
		C.online = true;
		currentChat = pref.getLong("currentChat", 0);
		currentName = pref.getString("currentName", "");
		wcg = pref.getInt("wcg", 0);
		Log.e("d", "currentChat" + currentChat);

		// currentWindow 1 and currentChatNotif hold the open chat while resumed; onPause writes 0
		// and -1 back.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("currentWindow", 1);
		editor.putLong("currentChatNotif", currentChat);
		editor.commit();

		// With no chat selected the watcher calls refreshSmiles; otherwise the title becomes the
		// chat name and edits call changeStatus only when wcg is 2.
		if (currentChat == 0L)
			messageText.addTextChangedListener(textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					refreshSmiles();
				}
			});
		else {
			setTitle(currentName);
			messageText.addTextChangedListener(textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					if (wcg == 2)
						changeStatus();
				}
			});
		}

		filter.addAction("ChatService");

		// Registered here and unregistered in onPause; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay in these paired
		// callbacks.
		registerReceiver(receiver, filter);

		// The list is built only while cs has no chat ids, so a later resume reuses the list built
		// before.
		if (cs.chatListId.size() == 0) {

			getListView();
			cl.updateListview = false;
		}

		// With the "enter" preference the box becomes single-line and the keyboard's Done key,
		// labelled "Send", sends a text message; returning true consumes every editor action,
		// including those the switch ignores.
		if (pref.getBoolean("enter", false)) {

			if (messageText != null) {

				messageText.setSingleLine(true);
				messageText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				messageText.setImeActionLabel("Send", EditorInfo.IME_ACTION_DONE);
				messageText
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {

								// Masking with IME_MASK_ACTION keeps only the action bits before
								// the compare.
								switch (actionId & EditorInfo.IME_MASK_ACTION) {
								case EditorInfo.IME_ACTION_DONE:
									sendMsg(1);
									break;
								}
								return true;
							}
						});

			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		C.online = false;

		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("currentWindow", 0);
		editor.putLong("currentChatNotif", -1L);
		editor.commit();
		unregisterReceiver(receiver);
		// Removes the watcher added by the latest onResume; setting recording to false stops
		// mHandler's timer chain.
		messageText.removeTextChangedListener(textWatcher);

		recording = false;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Type 1000: the recent smiles were emptied, so the recent page reloads.
			if (intent.getIntExtra("type", 0) == 1000)
				refreshPager();
		}
	};

	private ActionMode.Callback modeCallBack = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			cs.contextMenu = false;

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Each action mode starts with a new selection map, which the long-click handler then
			// fills.
			cs.contextMenu = true;
			cs.chatListSelected = new SparseBooleanArray();

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return true;
		}
	};

	public static void addChar(String t) {

		// Wraps the code in brackets: t "smile" appends "[smile]". It needs messageText, which
		// onCreate sets.
		messageText.append("[" + t + "]");

	}

	private void getListView() {
		cl = new ChatListView(context, pref,
				(ListView) findViewById(R.id.conversations), cs, wcg);
		cs.chatListView.add(R.layout.ac_msg);
		cl.setCurrentChat(currentChat);
		cl.getConvesations();
		cl.setAdapter(new ChatAdapter(this, cs, cs.chatListId));

		cl.setOnItemClickListener();

		cl.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, final View view,
					final int position, long id) {

				// startActionMode must come first because onCreateActionMode replaces
				// cs.chatListSelected; a position stored before it would be lost.
				startActionMode(modeCallBack);
				view.setSelected(true);
				cs.chatListSelected.put(position, true);
				// Selected rows are tinted and dimmed to 0.6 alpha as the visible selection mark.
				view.setBackgroundColor(context.getResources().getColor(
						R.color.lightSel));
				view.setAlpha(0.6f);

				return true;
			}
		});

		cl.setOnScrollListener();
		cl.postDelayed();

		cl.setScroll();
	}

	/**
	 * Builds the smile pager on the first showSmiles call and passes it to ce.
	 */
	private void prepPager() {
		mSectionsPagerAdapter = new ChatSmileAdapter(getSupportFragmentManager(),
				context);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		ce.setMViewPager(mViewPager);
	}

	public void showSmiles(View v) {

		if (mViewPager == null)
			prepPager();

		// A visible pager selects switchView(4), the same call the back handler makes for state 5;
		// a hidden one selects switchView(3).
		if (mViewPager.getVisibility() == ViewPager.VISIBLE) {
			ce.switchView(4);
		} else {
			ce.switchView(3);
		}
	}

	private void refreshSmiles() {
		Editable temp = messageText.getText();

		if (temp != null && temp.toString().length() < 2) {
		}

	}

	public void refreshPager() {
		// Makes the pager rebuild its pages from the adapter's current data.
		mViewPager.getAdapter().notifyDataSetChanged();

	}

	public void chatRefresh(Long user2, Integer data1, Integer data2, String text) {
		// Adds the message to the list data with the last inserted row id and the current Unix
		// time in seconds, then redraws the list.
		cl.inputStruct(MsgLasInsId, user2, data1, data2, text,
				(int) (System.currentTimeMillis() / 1000));
		cl.refAdapter();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Scrolls the list again after a configuration change that the activity handles itself.
		cl.setScroll();

	}

	private void bcTyping(int type) {

		// Broadcasts to "ChatServiceNetwork" with type 2, the given mst code, the current chat and
		// the last message id.
		Intent ibr = new Intent("ChatServiceNetwork");
		ibr.putExtra("type", 2);
		ibr.putExtra("mst", type);
		ibr.putExtra("step", 0);
		ibr.putExtra("_to", currentChat);
		ibr.putExtra("MsgLasInsId", MsgLasInsId);
		this.sendBroadcast(ibr);
	}

	private void changeStatus() {

	}

	@SuppressLint("HandlerLeak")
	Handler stopTyping = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 sends typing code 61 through bcTyping.
			switch (msg.what) {
			case 0:

				bcTyping(61);

				break;
			}
		}
	};

	/**
	 * A dummy fragment representing a section of the app, but that simply displays dummy text.
	 */
	public static class DummySectionFragment extends Fragment {
		public DummySectionFragment() {
		}

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_chat_extra,
					container, false);

			TextView dummyTextView = (TextView) rootView
					.findViewById(R.id.section_label);

			// getInt gives 0 when ARG_SECTION_NUMBER is absent, but getArguments must not be null,
			// so the fragment needs an arguments Bundle before it is shown.
			dummyTextView.setText(Integer.toString(getArguments()
					.getInt(ARG_SECTION_NUMBER)));
			return rootView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private boolean finishOrNot() {
		boolean finish = false;

		// State 0 clears the chat id list and finishes; state 5 closes the smile panel and state 6
		// closes the drawers, both resetting to 0 so the next back press finishes. Any other value
		// makes back do nothing.
		switch (ce.getBackBut()) {
		case 0:
			cs.chatListId = new ArrayList<Long>();
			finish();
			finish = true;
			break;
		case 5:
			ce.switchView(4);
			ce.setBackBut(0);

			break;
		case 6:
			mDrawerLayout.closeDrawers();
			ce.setBackBut(0);

			break;

		}

		return finish;

	}

	@Override
	public void onBackPressed() {

		// super is not called, so the activity finishes only through state 0 in finishOrNot.
		finishOrNot();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Requests 100 and 200 keep only the last path segment of the returned URI in currentMsg;
		// nothing is sent for them.
		if ((requestCode == 100 || requestCode == 200) && resultCode == RESULT_OK
				&& null != data) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			currentMsg = data.getData().getLastPathSegment();
		}

		else if (requestCode == 20 && resultCode == RESULT_OK && null != data) {
			Log.e("PICKER:", "DATA:" + data.getExtras().getString("name"));
			currentMsg = "N:" + data.getExtras().getString("name") + "\n\r" + "TEL:"
					+ data.getExtras().getString("number") + "\n\r";

			// sendMsg(7) runs while the log tag is built; sendMsg acts only on type 1, so this
			// opens and closes the database and returns the last message id without storing
			// currentMsg. Example: name "A" and number "1" give "N:A\n\rTEL:1\n\r".
			Log.e("MAP PICKER:" + sendMsg(7), "DATA2:"
					+ currentMsg);

		}

		else if (requestCode == 25 && resultCode == RESULT_OK) {
			Log.e("PICKER:", "DATA1:" + data.getExtras().getString("lat"));
			currentMsg = "LAT:" + data.getExtras().getString("lat") + "\n\r" + "LON:"
					+ data.getExtras().getString("lon") + "\n\r" + "ADDR1:"
					+ data.getExtras().getString("addr1") + "\n\r" + "ADDR2:"
					+ data.getExtras().getString("addr2") + "\n\r";

			// As above, sendMsg(6) only opens and closes the database; the location text stays in
			// currentMsg.
			Log.e("PICKER:" + sendMsg(6), "DATA2:" + currentMsg);
		}

	}

	private Long sendMsg(Integer type) {

		// The adapter is created once and reused, but it is opened and closed around each send.
		if (db == null)
			db = new DataBaseAdapter(this);
		db.open();

		// Unix time in seconds, the same unit chatRefresh uses.
		Long tsLong = System.currentTimeMillis() / 1000;

		switch (type) {
		case 1:

			String msg = messageText.getText().toString();
			// Empty text inserts nothing, and the method returns the previous MsgLasInsId. The box
			// is cleared before the insert, which uses the copy held in msg.
			if (messageText.length() > 0) {
				messageText.setText("");

				MsgLasInsId = db.insertMessage(currentChat, 0L, msg, 1, 0, 0L, wcg,
						tsLong);

				chatRefresh(0L, type, 0, msg);

			}

			// Runs even when no text was sent: the first entry of EmojiEditTextNow is stored as a
			// recent smile and the pager is refreshed.
			if (EmojiEditTextNow.size() > 0) {
				db.addSmile(EmojiEditTextNow.get(0));
				refreshPager();
			}

			break;

		}

		db.close();
		return MsgLasInsId;

	}

	public void sendMessage(View v) {

		// messageText is static and set in onCreate; the check skips the send while it is still
		// null.
		if (messageText != null)
			sendMsg(1);
	}

	public void displayInterstitial() {
		// Skips the call when no ad is ready.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
