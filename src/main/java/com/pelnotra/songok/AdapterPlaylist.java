/*
 * Shows playlist entries as rows with a title and a centre-cropped icon, and turns every element
 * that is not a ViewBody into an ad row. getItemViewType splits the two kinds, getView binds body
 * rows through a cached holder and only inflates ad rows, and getCount reports a size cached until
 * notifyDataSetChanged runs.
 */
package com.pelnotra.songok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelnotra.model.ViewBody;
import com.pelnotra.model.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterPlaylist extends ArrayAdapter<Object> {
    private ArrayList<Object> mListA = new ArrayList<>();
    private int size = 0;
    /**
     * Ids 0 and 1 match getViewTypeCount() of 2; any other id would fall outside ListView's
     * recycle bins.
     */
    private final int VIEW_TYPE_BODY = 0;
    private final int VIEW_TYPE_ADS = 1;
    private LayoutInflater mInflater;

    public AdapterPlaylist(Context context, int textViewResourceId, ArrayList<Object> listA) {
        super(context, textViewResourceId, listA);
        mListA = listA;
        // listA must be non-null because its size is read here.
        size = mListA.size();
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            ViewHolder.BodyViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.playlist_header, parent, false);
                // Only the title and icon views are cached and bound for this layout.
                holder = new ViewHolder().new BodyViewHolder();
                holder.tvTitle = view.findViewById(R.id.tvName);
                holder.imgIcon = view.findViewById(R.id.imgIcon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.BodyViewHolder) view.getTag();
            }
            // Rebound on every call, since a recycled row still shows the previous entry's title
            // and image.
            holder.tvTitle.setText(((ViewBody)mListA.get(position)).tvModelTitle);

            Picasso.with(getContext())
                    .load(((ViewBody) mListA.get(position)).imgModelIcon)
                    .fit().centerCrop()
                    .error(R.mipmap.ic_empty)
                    .placeholder(R.mipmap.ic_empty)
                    .into(holder.imgIcon);
        }else {

            // Ad rows hold no per-element data, so a recycled one is returned unchanged.
            if (view == null) {
                view = mInflater.inflate(R.layout.ads_native_unified, parent, false);
            }
        }


        return view;
    }

    @Override
    public int getItemViewType(int position) {
        if (mListA.get(position) instanceof ViewBody)
            return VIEW_TYPE_BODY;
        else
            return VIEW_TYPE_ADS;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Updating size before the superclass notifies observers keeps getCount consistent with
        // the list during the refresh.
        if (mListA != null)
            size = mListA.size();
        else
            size = 0;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mListA == null)
            return 0;
        return size;
    }

}
