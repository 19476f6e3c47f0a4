/*
 * Drives ChatListView and ChatExtra directly with the app's default preferences and plain views,
 * without starting an activity, and checks the fields and views they change.
 */
package com.albelia.emojikeyboardapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the history rows and the smile pager rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void eachRunOfOneSenderStartsWithAHeadAndFlipsTheColour() {
		ChatStruct cs = new ChatStruct();
		cs.reset();
		ChatListView cl = new ChatListView(context, pref, new ListView(context), cs, 2);
		// Trace: the -1 row gets no head and colour 0. Each change of sender after that opens a
		// head and flips the colour, so 4 and 4 share 1, 9 gets 0 and the last 4 gets 1.
		long[] senders = { -1, 4, 4, 9, 4 };
		for (long user2 : senders)
			cl.inputStruct(1L, user2, 1, 0, "m", 0);
		assertEquals("[false, true, false, true, true]", cs.chatListHead.toString());
		assertEquals("[0, 1, 1, 0, 1]", cs.chatListColor.toString());
	}

	@Test
	public void pagerShowsOnlyWithoutKeyboardAtStoredHeightAndSetsBack() {
		pref.edit().putInt("pagerHeight", 300).commit();
		ChatExtra ce = new ChatExtra(context, pref);
		// visSmiles is static, so it is set here instead of being left over from an earlier test.
		ChatExtra.visSmiles = false;
		LinearLayout root = new LinearLayout(context);
		ViewPager pager = new ViewPager(context);
		// The pager starts 0 high inside a real parent, so the heights checked below are the ones
		// switchView sets.
		root.addView(pager, new LinearLayout.LayoutParams(-1, 0));
		pager.setVisibility(View.GONE);
		ce.setMViewPager(pager);
		ce.setMessageText(new EmojiEditText(context, null));
		ce.getPagerHeight(root);

		ce.switchView(1);
		assertTrue(ChatExtra.visKeyboard);
		// Smiles are now wanted, but while the keyboard is up the pager stays hidden and the back
		// code stays 0.
		ce.switchView(3);
		assertTrue(ChatExtra.visSmiles);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(0, ce.getBackBut());
		// Hiding the keyboard shows the pager at the stored 300 and sets the back code to 5;
		// switchView(4) then undoes all three.
		ce.switchView(2);
		assertFalse(ChatExtra.visKeyboard);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(300, pager.getLayoutParams().height);
		assertEquals(5, ce.getBackBut());
		ce.switchView(4);
		assertFalse(ChatExtra.visSmiles);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(0, pager.getLayoutParams().height);
		assertEquals(0, ce.getBackBut());
	}
}
