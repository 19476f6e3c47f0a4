/*
 * Coordinates the soft keyboard and a ViewPager smile panel that take turns in the space below the
 * message field. A layout listener on the root measures how much of the screen the keyboard
 * covers, saves that as pagerHeight in SharedPreferences, and reports open and close events to
 * switchView. switchView then updates the static visKeyboard and visSmiles flags and the backBut
 * marker. setMViewPager and setMessageText must be called before any path that uses the pager or
 * the text field.
 */
package com.albelia.emojikeyboardapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class ChatExtra extends FragmentActivity {
	/**
	 * Static, so every instance shares these flags.
	 */
	public static Boolean visSmiles = false;
	public static Boolean visKeyboard = false;

	private int pagerHeight;
	/**
	 * The height hidden while the keyboard state last stayed unchanged. It is subtracted when the
	 * keyboard opens, so space already outside the frame is not counted in pagerHeight.
	 */
	private int heightDiffPref;
	/**
	 * 5 while the panel shows in the keyboard's place, 0 after it is hidden.
	 */
	private int backBut = 0;

	
	public ChatExtra(Context c, SharedPreferences prefer) {
		context = c;
		pref = prefer;
	}
	
	ViewPager mViewPager;
	EmojiEditText messageText;
	Context context;
	SharedPreferences pref;
	
    Boolean lastKeyboardVisibility = false;
    /**
     * When true, the next visibility change still saves heights but skips switchView once, then
     * clears itself.
     */
    Boolean shortBlock = false;
	
    /**
     * Returns the saved height (200 if none is saved) at once and adds another listener on each
     * call; later measurements update the field, not this return value.
     */
    public Integer getPagerHeight(LinearLayout root) {
    	pagerHeight = pref.getInt("pagerHeight", 200);
        root.getViewTreeObserver().addOnGlobalLayoutListener(
        		new ElaborateOnGlobalLayoutListener(root));

        return pagerHeight;
	}
	
	/* Detects soft keyboard changes from the visible frame height and remembers the keyboard height */
	private class ElaborateOnGlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {
        private final LinearLayout root;

        public ElaborateOnGlobalLayoutListener(LinearLayout root) {
        	this.root = root;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            
            root.getWindowVisibleDisplayFrame(r);
            
            int screenHeight = root.getRootView().getHeight();
            // With a screen of 1920 and a visible frame of 1000, heightDiff is 920, which is above
            // 1920 / 3 = 640, so the keyboard counts as open.
            int heightDiff = screenHeight - (r.bottom - r.top);

            boolean isKeyboardVisible = heightDiff > screenHeight / 3;

            if (lastKeyboardVisibility != null && lastKeyboardVisibility == isKeyboardVisible) {
                heightDiffPref = heightDiff;
            } else {
                lastKeyboardVisibility = isKeyboardVisible;
                if (isKeyboardVisible) {
                	// With a baseline of 60, a heightDiff of 920 stores 860, committed so later
                	// sessions start from it.
                	pagerHeight = heightDiff-heightDiffPref;
            		SharedPreferences.Editor e = pref.edit();
            		e.putInt("pagerHeight", pagerHeight);
            		e.commit();
            		
            		if(!shortBlock) {
            			switchView(1);
            		} else {
            			shortBlock = false;
            		}
                } else {
                	pagerHeight = pref.getInt("pagerHeight", 200);
                	heightDiffPref = heightDiff;
                	if(!shortBlock) {
                		switchView(2);
                	} else {
            			shortBlock = false;
            		}
                }
            }
        }
    }

            
	/**
	 * Cases 1 and 2 come from the listener when the keyboard opens and closes, and cases 3 and 4
	 * come from showSmiles. In case 3 with the keyboard up, only the keyboard is hidden; the panel
	 * appears when the listener then calls case 2 with visSmiles already true.
	 */
	public void switchView(int typeView) {

		switch (typeView) {
		case 1:
			visKeyboard = true;

			if (visSmiles) {
				hideSmiles();
				backBut = 0;
			}

			break;

		case 2:
			visKeyboard = false;

			if (visSmiles) {
				LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
				lp.height = pagerHeight;
				lp.width = LayoutParams.MATCH_PARENT;
				mViewPager.setLayoutParams(lp);
				mViewPager.setVisibility(View.VISIBLE);
				backBut = 5;
			}

			break;

		case 3:
			visSmiles = true;

			if (visKeyboard) {
				hideKeyboard();
			} else {
				LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
				lp.height = pagerHeight;
				lp.width = LayoutParams.MATCH_PARENT;
				mViewPager.setLayoutParams(lp);
				mViewPager.setVisibility(View.VISIBLE);
				backBut = 5;
			}

			break;

		case 4:
			visSmiles = false;

			LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
			lp.height = 0;
			lp.width = LayoutParams.MATCH_PARENT;
			mViewPager.setLayoutParams(lp);
			mViewPager.setVisibility(View.GONE);
			backBut = 0;

			// If the keyboard was marked visible, closing the panel forces it back up.
			if (visKeyboard) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}

			break;
		}
	}
	
	
    public void showSmiles() {
        if (mViewPager.getVisibility()==View.VISIBLE) {
        	switchView(4);
        } else {
        	switchView(3);
        }
    }
    
    public void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(messageText.getWindowToken(), 0);
    }
	
    public void hideSmiles() {
    	// Hides the panel the same way as case 4 but leaves visSmiles and backBut untouched.
    	LayoutParams lp = (LayoutParams) mViewPager.getLayoutParams();
        lp.height = 0;
        lp.width = LayoutParams.MATCH_PARENT;
        mViewPager.setLayoutParams(lp);
        mViewPager.setVisibility(View.GONE);
    }
    
    public Boolean setMessageText(EmojiEditText text) {
    	messageText = text;
    	return true;
    }
    public EmojiEditText getMessageText() {
    	return messageText;
    }
    
    public Boolean setMViewPager(ViewPager viewPager) {
    	mViewPager = viewPager;
    	return true;
    }
    public ViewPager getMViewPager() {
    	return mViewPager;
    }
    
    public Boolean setBackBut(int back) {
    	backBut = back;
    	return true;
    }
    public int getBackBut() {
    	return backBut;
    }
    
    public Boolean setVisSmiles(boolean vis) {
    	visSmiles = vis;
    	return true;
    }
    public Boolean getVisSmiles() {
    	return visSmiles;
    }
}
