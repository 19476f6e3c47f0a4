/*
 * Keeps the chat screen's rows as parallel lists and turns "[hex]" smile codes in a string into
 * image spans. The fields have no initializers, so every list and the selection map stay null
 * until reset() runs. getSmiledText2 finds codes with SMILE, looks each one up as a drawable named
 * emoji_<code>, and spans the whole bracketed code with that image.
 */
package com.albelia.emojikeyboardapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat rows as parallel lists, one entry per list per row (see ChatListView), with the row
 * layouts in chatListView and the rows picked while contextMenu is on in chatListSelected.
 */
public class ChatStruct {
	/**
	 * Only lowercase hex digits, at least one, are matched: "[1f600]" matches with group 1
	 * "1f600", while "[1F600]" and "[]" stay plain text.
	 */
	private static final Pattern SMILE = Pattern.compile("\\[([0-9a-f]+)\\]");

	ArrayList<Long> chatListId;
	ArrayList<String> chatList;
	ArrayList<Long> chatListUser;
	ArrayList<Integer> chatListType;
	ArrayList<Integer> chatListTime;
	ArrayList<Integer> chatListReport;
	ArrayList<Boolean> chatListHead;
	ArrayList<Integer> chatListColor;
	ArrayList<Integer> chatListView;
	Boolean contextMenu = false;
	SparseBooleanArray chatListSelected;

	/**
	 * Swaps in new empty lists and a new selection map instead of clearing the old ones, so a
	 * reference taken to an old list keeps its rows.
	 */
	public void reset() {
		chatListId = new ArrayList<Long>();
		chatList = new ArrayList<String>();
		chatListUser = new ArrayList<Long>();
		chatListType = new ArrayList<Integer>();
		chatListTime = new ArrayList<Integer>();
		chatListReport = new ArrayList<Integer>();
		chatListHead = new ArrayList<Boolean>();
		chatListColor = new ArrayList<Integer>();
		chatListView = new ArrayList<Integer>();
		contextMenu = false;
		chatListSelected = new SparseBooleanArray();
	}

	/**
	 * Shows each "[code]" whose drawable emoji_<code> exists as that image, with the code as the
	 * image's source; everything else stays as it is. size is the image's side in steps of 6 dp, so
	 * 4 gives 24 dp.
	 */
	public Spannable getSmiledText2(Context context, String text, int size) {
		Spannable smiled = new SpannableString(text);
		// Side in pixels, cut down to an int: size 4 at density 2.0 gives 48, and size 1 at
		// density 1.5 gives 9.
		int side = (int) (size * 6 * context.getResources().getDisplayMetrics().density);
		Matcher m = SMILE.matcher(text);
		while (m.find()) {
			int id = context.getResources().getIdentifier("emoji_" + m.group(1), "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when no such drawable exists, so an unknown code is left as
			// text.
			if (id != 0) {
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, side, side);
				// The span covers the brackets too, so the string keeps "[code]" and the whole
				// code shows as one image.
				smiled.setSpan(new ImageSpan(d, m.group(1)), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return smiled;
	}
}
