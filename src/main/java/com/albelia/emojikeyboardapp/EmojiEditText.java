/*
 * Re-renders the smile images after every text change: strips the field's ImageSpans, rebuilds
 * them from the plain string with ChatStruct.getSmiledText2 at size 4, copies them back and
 * refills MainActivity.EmojiEditTextNow from their sources.
 */
package com.albelia.emojikeyboardapp;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message field. Each "[code]" in its text shows as that smile's image while the text keeps
 * "[code]". While the field holds text, MainActivity.EmojiEditTextNow holds the codes of its smiles
 * in order; clearing the field leaves the list as it was, so sendMsg, which clears the field first,
 * still records the smiles of the message just sent.
 */
public class EmojiEditText extends EditText {
	private final ChatStruct cs = new ChatStruct();

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// cs is still null while EditText's own constructor sets the first text.
		Editable e = getText();
		if (cs == null || e.length() == 0)
			return;
		// Old spans go first, so an image does not outlive its code once a bracket or digit is
		// deleted, and spans do not pile up.
		for (ImageSpan s : e.getSpans(0, e.length(), ImageSpan.class))
			e.removeSpan(s);
		// The spans are built on a copy of the same string, so their positions fit e directly.
		Spanned smiled = cs.getSmiledText2(getContext(), e.toString(), 4);
		MainActivity.EmojiEditTextNow.clear();
		for (ImageSpan s : smiled.getSpans(0, smiled.length(), ImageSpan.class)) {
			// Setting spans leaves the characters as they are, so this does not start
			// onTextChanged again.
			e.setSpan(s, smiled.getSpanStart(s), smiled.getSpanEnd(s), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			MainActivity.EmojiEditTextNow.add(s.getSource());
		}
	}
}
