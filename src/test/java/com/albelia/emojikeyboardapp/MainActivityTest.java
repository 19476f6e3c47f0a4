/*
 * Runs each chat-screen job through a real MainActivity under Robolectric. start() builds and
 * resumes the activity, then drains the main looper. Helpers press the children of the message
 * field's parent as buttons and read rows or recent smiles back through their own DataBaseAdapter.
 * Private fields are read with ReflectionHelpers.getField.
 */
package com.albelia.emojikeyboardapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albelia.db.DataBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The jobs of the chat screen, each run from MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences pref;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// These statics outlive any one activity and the tests assert on them, so they are reset
		// before each test.
		MainActivity.EmojiEditTextNow.clear();
		ChatExtra.visSmiles = false;
		ChatExtra.visKeyboard = false;
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	private static void idle() {
		// Runs all tasks queued on the main looper, such as posted work and fragment transactions,
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View button(int index) {
		// The tests use index 1 as the smile toggle and index 2 as send.
		return ((ViewGroup) MainActivity.messageText.getParent()).getChildAt(index);
	}

	private void send(String text) {
		MainActivity.messageText.append(text);
		button(2).performClick();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private GridView page(int number) {
		// Switching without animation and then idling creates the page's fragment, which
		// FragmentPagerAdapter tags as android:switcher:<pager id>:<position>.
		pager().setCurrentItem(number, false);
		idle();
		return (GridView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + number).getView()
				.findViewById(R.id.smileGrid);
	}

	private ArrayList<String> rows(String column) {
		DataBaseAdapter db = new DataBaseAdapter(activity).open();
		// Reads the chat the activity has open, 0 when none is stored, with no id bound.
		Cursor c = db.GetLastMessages(pref.getLong("currentChat", 0), 0L);
		ArrayList<String> texts = new ArrayList<String>();
		while (c.moveToNext())
			texts.add(0, c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		db.close();
		return texts;
	}

	private ArrayList<String> recentSmiles() {
		DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getRecentSmiles();
		ArrayList<String> codes = new ArrayList<String>();
		while (c.moveToNext())
			codes.add(c.getString(c.getColumnIndexOrThrow("code")));
		c.close();
		db.close();
		return codes;
	}

	private static void store(long chat, long user2, String text) {
		DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).open();
		// Stored before start() so that the activity loads it as history.
		db.insertMessage(chat, user2, text, 1, 0, 0L, 2, 100L);
		db.close();
	}

	@Test
	public void startOpensChatScreenAndAsksForAds() {
		start();
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The ad stubs only keep the request, so a non-null request shows that loadAd was called
		// for both the banner and the interstitial.
		assertNotNull(getField(activity.findViewById(R.id.adView), "request"));
		assertNotNull(getField(getField(activity, "interstitial"), "request"));
		assertEquals("", MainActivity.messageText.getText().toString());
		// The database is empty at start, so no rows are listed.
		assertEquals(0, ((ListView) activity.findViewById(R.id.conversations)).getCount());
	}

	@Test
	public void wallpaperFileBecomesBackground() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "kenzapp/stuff/wallpaper.jpg");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// start() is what reads this file, so the file must be written first.
		start();
		assertTrue(activity.findViewById(R.id.drawer_layout).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void sendStoresListsAndClearsOnlyNonEmptyText() {
		start();
		send("hello");
		assertEquals("[hello]", rows("data3").toString());
		ListView list = (ListView) activity.findViewById(R.id.conversations);
		assertEquals(1, list.getCount());
		assertEquals("", MainActivity.messageText.getText().toString());
		// With the field now empty, send stores nothing and adds no row.
		button(2).performClick();
		assertEquals(1, rows("data3").size());
		assertEquals(1, list.getCount());
	}

	@Test
	public void doneKeySendsWhenEnterIsSet() {
		pref.edit().putBoolean("enter", true).commit();
		start();
		MainActivity.messageText.append("by key");
		// With "enter" set, the keyboard's Done action sends just as the button does.
		MainActivity.messageText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("[by key]", rows("data3").toString());
	}

	@Test
	public void historyComesBackOldestFirstWithSmilesAndRunColours() {
		store(0, 5, "first");
		store(0, 5, "second");
		// The senders are 5, 5 and 9, so the first two rows share a run colour and the third
		// starts a new one, as in ChatRulesTest.
		store(0, 9, "[1f600] third");
		start();
		ChatStruct cs = (ChatStruct) getField(activity, "cs");
		assertEquals("[first, second, [1f600] third]", cs.chatList.toString());
		ListView list = (ListView) activity.findViewById(R.id.conversations);
		// The stored "[1f600]" comes back in the row as one image span whose source is the code.
		View row = list.getAdapter().getView(2, null, list);
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.chatMessage)).getText();
		ImageSpan[] smiles = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, smiles.length);
		assertEquals("1f600", smiles[0].getSource());
		int first = ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor();
		assertEquals(first, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
		assertFalse(first == ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void namedChatSetsTitleAndKeepsItsOwnMessages() {
		// Stored under chat 0, so it must not appear once chat 7 is open.
		store(0, 0, "chat zero");
		pref.edit().putLong("currentChat", 7).putString("currentName", "Ann").commit();
		start();
		assertEquals("Ann", activity.getTitle().toString());
		send("to Ann");
		// After a full restart the open chat still comes from the stored currentChat, and only the
		// message sent to chat 7 loads.
		controller.pause().stop().destroy();
		start();
		ChatStruct cs = (ChatStruct) getField(activity, "cs");
		assertEquals("[to Ann]", cs.chatList.toString());
	}

	@Test
	public void smileButtonAndBackToggleThePagerAndBackFinishes() {
		start();
		button(1).performClick();
		ViewPager pager = pager();
		assertEquals(View.VISIBLE, pager.getVisibility());
		// No pagerHeight is stored in this test, and the pager opens 200 high.
		assertEquals(200, pager.getLayoutParams().height);
		assertEquals(6, pager.getAdapter().getCount());
		String[] titles = { "RECENT", "PEOPLE", "NATURE", "OBJECTS", "PLACES", "SYMBOLS" };
		// Page i shows ChatSmiles.list from bounds[i-1] up to bounds[i]; NATURE, for example,
		// holds 305 - 189 = 116 smiles starting at list[189].
		int[] bounds = { 0, 189, 305, 535, 636, ChatSmiles.list.length };
		for (int i = 0; i < 6; i++)
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		for (int i = 1; i < 6; i++) {
			GridView grid = page(i);
			assertEquals(bounds[i] - bounds[i - 1], grid.getCount());
			assertEquals(ChatSmiles.list[bounds[i - 1]], grid.getItemAtPosition(0));
		}
		button(1).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		// Reopened so that back has a pager to hide; hiding it does not finish the activity.
		button(1).performClick();
		activity.onBackPressed();
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(activity.isFinishing());
		ChatExtra ce = (ChatExtra) getField(activity, "ce");
		// With back code 6, one back press only resets the code to 0, and the press after that
		// finishes.
		ce.setBackBut(6);
		activity.onBackPressed();
		assertEquals(0, ce.getBackBut());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappedSmilesShowAsImagesAndFirstIsRecordedOnSend() {
		start();
		// Sent first with no smiles, so the recent page is still empty.
		send("plain");
		button(1).performClick();
		assertEquals(0, page(0).getCount());
		GridView people = page(1);
		// Positions 0 and 1 of PEOPLE add "[1f600]" and "[1f603]" to the field.
		people.performItemClick(people, 0, 0);
		people.performItemClick(people, 1, 1);
		MainActivity.messageText.append("text");
		Spanned field = MainActivity.messageText.getText();
		assertEquals("[1f600][1f603]text", field.toString());
		assertEquals(2, field.getSpans(0, field.length(), ImageSpan.class).length);
		button(2).performClick();
		assertEquals("[plain, [1f600][1f603]text]", rows("data3").toString());
		// Of the two smiles sent, only the first is recorded as recent.
		assertEquals("[1f600]", recentSmiles().toString());
		assertEquals("1f600", page(0).getItemAtPosition(0));
		DataBaseAdapter db = new DataBaseAdapter(activity).open();
		db.addSmile("none");
		// After two adds, "none" sorts ahead of 1f600 in the recent list.
		db.addSmile("none");
		db.close();
		activity.refreshPager();
		GridView recent = page(0);
		View reused = recent.getAdapter().getView(1, null, recent);
		// The cell built for position 1 is reused for "none", which has no image, and must come
		// back with no drawable instead of keeping the old one.
		reused = recent.getAdapter().getView(0, reused, recent);
		assertEquals("none", recent.getItemAtPosition(0));
		assertEquals(null, ((ImageView) reused.findViewById(R.id.smileIcon)).getDrawable());
	}

	@Test
	public void backspaceDeletesOneAndLongPressEmptiesRecent() {
		start();
		button(1).performClick();
		GridView people = page(1);
		// Position 3 adds one smile, and sending "ab" after it records that smile as recent.
		people.performItemClick(people, 3, 3);
		send("ab");
		assertEquals(1, page(0).getCount());
		View backspace = ((View) page(0).getParent()).findViewById(R.id.backspace);
		MainActivity.messageText.append("xy");
		// One press removes only the last character.
		backspace.performClick();
		assertEquals("x", MainActivity.messageText.getText().toString());
		backspace.performLongClick();
		// Idling lets any work the long press posted run before the checks.
		idle();
		assertEquals("Smiles removed from recent", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(1000, sent.getIntExtra("type", 0));
		assertTrue(recentSmiles().isEmpty());
		assertEquals(0, page(0).getCount());
	}

	@Test
	public void longPressSelectsAndTapsToggleRows() {
		store(0, 5, "one");
		store(0, 9, "two");
		start();
		ChatStruct cs = (ChatStruct) getField(activity, "cs");
		ListView list = (ListView) activity.findViewById(R.id.conversations);
		View row0 = list.getChildAt(0);
		View row1 = list.getChildAt(1);
		int colour0 = ((ColorDrawable) row0.getBackground()).getColor();
		int sel = activity.getResources().getColor(R.color.lightSel);
		// A long press turns selection mode on, selects row 0 and paints it lightSel. Taps then
		// toggle rows, and a row tapped off gets its run colour back.
		list.getOnItemLongClickListener().onItemLongClick(list, row0, 0, 0);
		assertTrue(cs.contextMenu);
		assertTrue(cs.chatListSelected.get(0));
		assertEquals(sel, ((ColorDrawable) row0.getBackground()).getColor());
		list.performItemClick(row1, 1, 1);
		assertTrue(cs.chatListSelected.get(1));
		assertEquals(sel, ((ColorDrawable) row1.getBackground()).getColor());
		list.performItemClick(row0, 0, 0);
		assertFalse(cs.chatListSelected.get(0));
		assertEquals(colour0, ((ColorDrawable) row0.getBackground()).getColor());
		// The BACK key's up event leaves selection mode.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(cs.contextMenu);
	}

	@Test
	public void layoutListenerTellsKeyboardAndSwapsPager() {
		start();
		button(1).performClick();
		View decor = activity.getWindow().getDecorView();
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.chatCont);
		int width = decor.getWidth(), height = decor.getHeight();
		// Laying the window out 700 px taller and firing a global layout makes the listener count
		// the keyboard as shown, store 700 as pagerHeight and hide the pager.
		decor.layout(0, 0, width, height + 700);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertTrue(ChatExtra.visKeyboard);
		assertEquals(700, pref.getInt("pagerHeight", 0));
		assertEquals(View.GONE, pager().getVisibility());
		// Back at the first height the keyboard counts as hidden, and the pager returns at the
		// stored 700.
		decor.layout(0, 0, width, height);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertFalse(ChatExtra.visKeyboard);
		assertEquals(View.VISIBLE, pager().getVisibility());
		assertEquals(700, pager().getLayoutParams().height);
	}

	@Test
	public void resumeAndPauseMarkTheScreenInFrontOrAway() {
		pref.edit().putLong("currentChat", 3).commit();
		start();
		assertTrue(C.online);
		// The -5 defaults show that these keys were really written; currentChatNotif copies
		// currentChat 3 while the screen is in front.
		assertEquals(1, pref.getInt("currentWindow", -5));
		assertEquals(3, pref.getLong("currentChatNotif", -5));
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		controller.pause();
		assertFalse(C.online);
		assertEquals(0, pref.getInt("currentWindow", -5));
		assertEquals(-1, pref.getLong("currentChatNotif", -5));
		// Pausing unregisters exactly one receiver.
		assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void pickerResultsBecomeTheMessageButStoreNothing() {
		start();
		Bundle contact = new Bundle();
		contact.putString("name", "Bo");
		contact.putString("number", "123");
		// Request code 20 turns a contact into N: and TEL: lines, each ended by \n\r, and code 25
		// turns a place into LAT, LON, ADDR1 and ADDR2 lines.
		activity.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtras(contact));
		assertEquals("N:Bo\n\rTEL:123\n\r", getField(activity, "currentMsg"));
		Bundle place = new Bundle();
		place.putString("lat", "1.5");
		place.putString("lon", "2.5");
		place.putString("addr1", "Main St");
		place.putString("addr2", "Town");
		activity.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtras(place));
		assertEquals("LAT:1.5\n\rLON:2.5\n\rADDR1:Main St\n\rADDR2:Town\n\r", getField(activity, "currentMsg"));
		// Neither result stores a message.
		assertTrue(rows("data3").isEmpty());
		// Code 100 keeps only the last path segment of the returned URI.
		activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/42")));
		assertEquals("42", getField(activity, "currentMsg"));
	}

	@Test
	public void sectionFragmentShowsItsNumber() {
		start();
		MainActivity.DummySectionFragment fragment = new MainActivity.DummySectionFragment();
		Bundle args = new Bundle();
		args.putInt(MainActivity.DummySectionFragment.ARG_SECTION_NUMBER, 3);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(R.id.chatCont, fragment).commit();
		// Runs the commit at once so that the fragment's view exists for the check.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("3", ((TextView) fragment.getView().findViewById(R.id.section_label)).getText().toString());
	}
}
