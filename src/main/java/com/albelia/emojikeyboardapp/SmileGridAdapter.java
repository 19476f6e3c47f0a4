/*
 * Fills a grid or list with emoji icons: each string in data1 names a drawable called "emoji_"
 * plus that string in the app package, and getView looks it up each time a row is bound. Rows are
 * inflated from layoutResourceId only when no recycled view is passed in.
 */
package com.albelia.emojikeyboardapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SmileGridAdapter extends ArrayAdapter<String> {

        Context context;
        int layoutResourceId;
        ArrayList<String> data1=new ArrayList<String> ();
        ArrayList<Integer> data2=new ArrayList<Integer> ();

        public SmileGridAdapter(Context context, int layoutResourceId,
                        ArrayList<String> data1, ArrayList<Integer> data2) {
                // The superclass gets data1, so the item count and getItem follow that list.
                super(context, layoutResourceId, data1);
                this.layoutResourceId = layoutResourceId;
                this.context = context;
                this.data1 = data1;
                this.data2 = data2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;

                // Reuses a recycled row when one is given; attachToRoot is false because the
                // parent adds the returned row itself.
                if (row == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(layoutResourceId, parent, false);
                }

                ImageView i = (ImageView) row.findViewById(R.id.smileIcon);
                try{
                // For example the entry "smile" looks up the drawable named emoji_smile; the name
                // lookup runs again on every bind.
                int id = getContext().getResources().
                        getIdentifier( "emoji_"+data1.get(position), "drawable", getContext().getPackageName());
                
                // getIdentifier gives 0 for a missing name, and getDrawable(0) throws. The catch
                // empties the icon, so a recycled row does not keep its previous image.
                i.setImageDrawable(context.getResources().getDrawable(id));
                } catch (Exception e)
                {
                	i.setImageDrawable(null);
                	// Logs the entry whose drawable was not found, at debug level.
                	Log.d("jjjjj","absent: "+data1.get(position));
                }

				return row;

        }

        static class RecordHolder {
                TextView txtTitle;
                ImageView imageItem;
        }
}
