/*
 * Adapts a list of Long items into chat rows, each built from ChatStruct's parallel lists at the
 * same position. chatList supplies the message, which getSmiledText2 renders with smiles, and
 * chatListColor picks the row background. Those lists must hold at least as many entries as the
 * adapter's data, or getView fails on the shorter list. The MediaPlayer and SeekBar callbacks have
 * empty bodies.
 */
package com.albelia.emojikeyboardapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albelia.db.DataBaseAdapter;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Long> implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	private final Context context;
	ChatStruct cs;
	SeekBar audioProgressBarG;
	MediaPlayer mp;
	DataBaseAdapter db;
	
	public ChatAdapter(Context context, ChatStruct chatStruct, List<Long> Data) {
		// chatListView.get(0) is given to the base class as the row resource, but getView inflates
		// ac_msg itself instead.
		super(context, chatStruct.chatListView.get(0), Data);
		this.context = context;
		cs = chatStruct;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder = new ViewHolder();
		View rowView;
		// convertView is ignored, so each call inflates a fresh row and the holder only groups the
		// views found in it.
		rowView = inflater.inflate(R.layout.ac_msg, parent, false);
		holder.chatMessage = (TextView) rowView.findViewById(R.id.chatMessage);
		holder.chatMessage.setText(cs.getSmiledText2(context, cs.chatList.get(position), 4));
		// Each run of one sender gets one of the two colours that a deselected row gets back.
		rowView.setBackgroundColor(context.getResources().getColor(
				cs.chatListColor.get(position) == 0 ? R.color.lightGraybg : R.color.lightBluebg));
		return rowView;
	}

	class ViewHolder {
		TextView textTime;
		TextView chatMessage;
		TextView chathName;
		ImageView chatReport;
		ImageView chatAvatar;
		LinearLayout headCont;
		LinearLayout rowCont;
		LinearLayout chatHeader;
		LinearLayout chatHeader2;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
