/*
 * Supplies six emoji pages to a ViewPager: page 0 lists recently used codes from the database, and
 * pages 1 to 5 take fixed slices of ChatSmiles.list. The constructor stores the Context in a
 * static field that the static nested fragment reads, so an adapter must exist before any page
 * view is built. Each page fills a grid: a tap hands the code to MainActivity.addChar, the
 * backspace icon sends a delete key to MainActivity.messageText, and a long press on that icon
 * clears the recent list.
 */
package com.albelia.emojikeyboardapp;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.albelia.db.DataBaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class ChatSmileAdapter extends FragmentPagerAdapter{

    /**
     * Static so the static nested ArrayListFragment can reach it; each adapter constructed
     * replaces it.
     */
    static Context context;

    public ChatSmileAdapter(FragmentManager fm, Context con) {
        super(fm);
        setContext(con);
    }

    private void setContext(Context c){
        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        return ArrayListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Matches the pages 0 to 5 handled in getPageTitle and onCreateView.
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return context.getString(R.string.chatT1).toUpperCase(l);
            case 1:
                return context.getString(R.string.chatT2).toUpperCase(l);
            case 2:
                return context.getString(R.string.chatT3).toUpperCase(l);
            case 3:
                return context.getString(R.string.chatT4).toUpperCase(l);
            case 4:
                return context.getString(R.string.chatT5).toUpperCase(l);
            case 5:
                return context.getString(R.string.chatT6).toUpperCase(l);
        }
        // Reached only for positions outside 0 to 5.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate page views on notifyDataSetChanged, which rereads
        // the recent list on page 0.
        return POSITION_NONE;
    }

    public static class ArrayListFragment extends Fragment {

        GridView gridView;
        SmileGridAdapter customGridAdapter;
        ArrayList<ClipData.Item> gridArray = new ArrayList<ClipData.Item>();

        static ArrayListFragment newInstance(int num) {
            ArrayListFragment f = new ArrayListFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        int mNum;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Page number set by newInstance; without arguments it falls back to page 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.smile_grid, container, false);
            ImageView bs = (ImageView) v.findViewById(R.id.backspace);
            GridView gv = (GridView) v.findViewById(R.id.smileGrid);

            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<Integer> counts = new ArrayList<Integer>();

            // Slices are half-open index ranges: [0,189), [189,305), [305,535), [535,636), and 636
            // to the end. Any other mNum leaves the grid empty.
            switch (mNum) {
                case 0:
                    DataBaseAdapter db = new DataBaseAdapter(context);
                    db.open();
                    Cursor c = db.getRecentSmiles();
                    while(c.moveToNext()){
                        codes.add(c.getString(c.getColumnIndexOrThrow("code")));
                    }
                    c.close();
                    db.close();
                    break;
                case 1:
                    for(int i = 0; i<189;i++) {
                        codes.add(ChatSmiles.list[i]);
                    }
                    break;
                case 2:
                    for(int i = 189; i<305;i++) {
                        codes.add(ChatSmiles.list[i]);
                    }
                    break;
                case 3:
                    for(int i = 305; i<535;i++) {
                        codes.add(ChatSmiles.list[i]);
                    }
                    break;
                case 4:
                    for(int i = 535; i<636;i++) {
                        codes.add(ChatSmiles.list[i]);
                    }
                    break;
                case 5:
                    for(int i = 636; i<ChatSmiles.list.length;i++) {
                        codes.add(ChatSmiles.list[i]);
                    }
                    break;
            }

            // This final alias lets the anonymous listener capture the list, and its positions
            // match the grid's because the same list backs the adapter.
            final ArrayList<String> codesF = codes;

            // counts is passed empty.
            SmileGridAdapter sga = new SmileGridAdapter(context,R.layout.smile_grid_item, codes,counts);
            gv.setAdapter(sga);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    MainActivity.addChar(codesF.get(position));
                    Log.e("GridIcon","Clicked");
                }
            });

            bs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an ACTION_DOWN event is sent, so each tap deletes once.
                    MainActivity.messageText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
                }
            });

            bs.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Clears the stored recent codes, but page 0 keeps showing the old ones until
                    // its view is rebuilt.
                    DataBaseAdapter db = new DataBaseAdapter(context);
                    db.open();
                    db.cleanRecentSmiles();
                    db.close();
                    Toast.makeText(context,"Smiles removed from recent",Toast.LENGTH_SHORT).show();

                    // Broadcast to ChatService
                    Intent intent = new Intent("ChatService");
                    // Receivers that filter on the "ChatService" action get type 1000 as the only
                    // extra.
                    intent.putExtra("type",1000);
                    context.sendBroadcast(intent);

                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also run afterwards and delete one character.
                    return false;
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
}
