/*
 * Loads a chat's messages from the database into the parallel lists of a shared ChatStruct, which
 * a ListView shows through a ChatAdapter, and handles row taps and scroll position.
 * getConvesations reads the rows for currentChat and passes each one to inputStruct, which marks
 * where each sender's run starts and alternates a two-value color per run. The scroll listener
 * records the first visible row and whether the bottom is reached, but only while updateListview
 * is true. setScroll turns that flag off, restores the saved position and turns it back on.
 */
package com.albelia.emojikeyboardapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.albelia.db.DataBaseAdapter;

public class ChatListView {

    Context context;
    ChatStruct cs;
    ChatAdapter adapter;
    DataBaseAdapter db;
    ListView listView;

    /**
     * Gates the scroll listener, so scrolls made by setScroll do not overwrite scrollPrev and
     * scrollDown.
     */
    Boolean updateListview = false;
    Boolean scrollDown = true;
    Boolean contactExists = false;
    Boolean hTriger = true;

    Integer scrollPrev = 0;

    Long MsgLasId = 0L;
    Long currentChat = 0L;
    /**
     * Sender of the previously added row; -1 makes the first row start a new run unless its user2
     * is also -1.
     */
    Long user2_prev = -1L;

    SharedPreferences pref;

    int wcg = 0;

    public ChatListView(Context context, SharedPreferences pref, ListView listView, ChatStruct cs, int wcg) {
        this.context = context;
        this.pref = pref;
        this.listView = listView;
        this.cs = cs;
        this.wcg = wcg;
        db = new DataBaseAdapter(context);
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ChatAdapter adapter){
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void refAdapter(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends rows without clearing the lists. It walks the cursor from its last row back to its
     * first, so rows are added in reverse cursor order, and MsgLasId comes from the cursor's last
     * row. An empty cursor adds nothing and leaves MsgLasId unchanged.
     */
    public void getConvesations(){

        db.open();
        Cursor c = db.GetLastMessages(currentChat, 0L);
        Log.i("MsgLasId",String.valueOf(c.getCount()));
        if(c.moveToLast()){
            setMsgLasId(c.getLong(c.getColumnIndexOrThrow("_id")));

            inputStruct(c.getLong(c.getColumnIndexOrThrow("_id")),
                    c.getLong(c.getColumnIndexOrThrow("user2")),
                    c.getInt(c.getColumnIndexOrThrow("data1")),
                    c.getInt(c.getColumnIndexOrThrow("data2")),
                    c.getString(c.getColumnIndexOrThrow("data3")),
                    c.getInt(c.getColumnIndexOrThrow("time")));

            while(c.moveToPrevious()) {
                inputStruct(c.getLong(c.getColumnIndexOrThrow("_id")),
                        c.getLong(c.getColumnIndexOrThrow("user2")),
                        c.getInt(c.getColumnIndexOrThrow("data1")),
                        c.getInt(c.getColumnIndexOrThrow("data2")),
                        c.getString(c.getColumnIndexOrThrow("data3")),
                        c.getInt(c.getColumnIndexOrThrow("time")));
            }
        }
        c.close();
        db.close();
    }

    /**
     * Appends one message to every parallel list, so index i in each list describes the same row,
     * which the click listener relies on. Example from the start state with user2 5, 5, 7: the
     * first 5 differs from -1, flips hTriger to false, head true, color 1; the second 5 gives head
     * false, color 1; 7 flips hTriger back to true, head true, color 0.
     */
    public void inputStruct(Long id, Long user2, Integer data1, Integer data2, String data3, Integer time){
        if(!user2.equals(user2_prev)) {
            if(hTriger){
                hTriger = false;
            }else{
                hTriger = true;
            }
            cs.chatListHead.add(true);
        }else{
            cs.chatListHead.add(false);
        }

        user2_prev = user2;

        if(hTriger){
            cs.chatListColor.add(0);
        }else{
            cs.chatListColor.add(1);
        }

        cs.chatListId.add(id);
        cs.chatListUser.add(user2);
        cs.chatList.add(data3);
        cs.chatListType.add(data1);
        cs.chatListTime.add(time);
        cs.chatListReport.add(data2);
    }

    public void setOnItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (cs.contextMenu) {
                    // Toggle: an unselected row is stored as selected and tinted; a selected row
                    // is removed and gets back its run's background, picked by the color
                    // inputStruct recorded.
                    if(!cs.chatListSelected.get(position)){
                        cs.chatListSelected.put(position, true);
                        v.setBackgroundColor(context.getResources().getColor(R.color.lightSel));
                        v.setAlpha(0.7f);
                    }else{
                        if(cs.chatListColor.get(position)==0) {
                            v.setBackgroundColor(context.getResources().getColor(R.color.lightGraybg));
                        }else{
                            v.setBackgroundColor(context.getResources().getColor(R.color.lightBluebg));
                        }
                        cs.chatListSelected.delete(position);
                        v.setAlpha(1f);
                    }
                } else {
                    if(cs.chatListType.get(position) == 9){
                        Intent intent = new Intent(context, Gallery.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // commit writes the id synchronously, so it is stored before the activity
                        // is started.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong("currentID", cs.chatListId.get(position));
                        editor.commit();
                        context.startActivity(intent);
                    }else if(cs.chatListType.get(position) <= 4){

                    }
                }
            }
        });
    }

    public void setOnScrollListener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if(updateListview) {
                    if(firstVisibleItem < 5){
                        if(scrollPrev != 0) {
                        }
                    }

                    scrollPrev = firstVisibleItem;

                    // Example: first 10, 5 visible, 15 total gives 15 >= 15, so the list counts as
                    // scrolled to the bottom.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        scrollDown = true;
                    } else {
                        scrollDown = false;
                    }
                }
            }
        });
    }

    /**
     * Scroll callbacks in the first 300 ms are ignored.
     */
    public void postDelayed(){
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateListview = true;
            }
        }, 300);
    }

    public void setMsgLasId(Long MsgLasId){
        this.MsgLasId = MsgLasId;
    }

    public Long getMsgLasId(){
        return  MsgLasId;
    }

    public void setCurrentChat(Long currentChat){
        this.currentChat = currentChat;
    }

    public Long getCurrentChat(){
        return currentChat;
    }

    /**
     * Tracking is switched off first, so callbacks caused by the jump do not change scrollDown or
     * scrollPrev. After 50 ms the list jumps to the end or puts row scrollPrev at the top, and
     * then tracking is switched back on.
     */
    public void setScroll(){
        updateListview = false;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollDown) {
                    Log.e("Scroll","down");
                    listView.setSelection(listView.getCount());
                } else {
                    Log.e("Scroll","selections");
                    listView.setSelectionFromTop(scrollPrev,0);
                }
                updateListview = true;
            }
        }, 50);
    }

    /**
     * Visible rows are children indexed from the first visible position. For example, first
     * visible 10 with 6 children covers 10 to 15, so position 12 maps to child 2.
     */
    public View getViewByPosition(int pos) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            // Build a fresh view so no visible row gets rebound
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
