/*
 * Turns a mixed list of home-screen items into ListView rows of five kinds, choosing the kind from
 * the runtime class of each element. getItemViewType maps each element to a type id. getView then
 * inflates or recycles a row of that type and binds it through a cached holder, while Picasso
 * fills the icons asynchronously. Header, body and app rows are rebound on every call, but banner
 * and ad rows are only inflated and then reused untouched. The row count comes from a cached size
 * that is refreshed only in notifyDataSetChanged, so callers must call it after changing the list.
 */
package com.pelnotra.songok;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelnotra.model.ViewApps;
import com.pelnotra.model.ViewBanner;
import com.pelnotra.model.ViewBody;
import com.pelnotra.model.ViewHeader;
import com.pelnotra.model.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterHome extends ArrayAdapter<Object> {
    /**
     * Same list object that is handed to the superclass, so edits made through the caller's
     * reference are seen here; getView and getItemViewType read it by position.
     */
    private ArrayList<Object> mListA = new ArrayList<>();
    /**
     * Cached element count returned by getCount; it is set only in the constructor and in
     * notifyDataSetChanged, so it lags behind direct list edits until that call.
     */
    private int size = 0;
    /**
     * Type ids must stay within 0 to getViewTypeCount() - 1, here 0 to 4, because ListView uses
     * them as indexes into its per-type recycle bins.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_BODY = 1;
    private final int VIEW_TYPE_ADS = 2;
    private final int VIEW_TYPE_BANNER = 3;
    private final int VIEW_TYPE_APPS = 4;

    private LayoutInflater mInflater;

    public AdapterHome(Context context, int textViewResourceId, ArrayList<Object> listA) {
        super(context, textViewResourceId, listA);
        mListA = listA;
        // listA must be non-null because size() is called on it here.
        size = mListA.size();
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The type decides both the layout and the holder class; ListView only hands back a
        // convertView inflated for the same type, so the getTag() casts below match.
        int rowType = getItemViewType(position);
        if (rowType == VIEW_TYPE_HEADER) {
            ViewHolder.HeaderViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.home_list_header, parent, false);
                // HeaderViewHolder is an inner class, so a ViewHolder instance is created just to
                // qualify the new; the holder caches the child views so that recycled rows skip
                // findViewById.
                holder = new ViewHolder().new HeaderViewHolder();
                holder.tvTitle = view.findViewById(R.id.tvName);
                holder.tvVisit = view.findViewById(R.id.tvViews);
                holder.tvTime = view.findViewById(R.id.tvPlayTime);
                holder.tvCatName = view.findViewById(R.id.tvCatagory);
                holder.imgIcon = view.findViewById(R.id.imgIcon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.HeaderViewHolder) view.getTag();
            }
            // Every field is overwritten on each bind, because a recycled row still shows the
            // previous item's values.
            holder.tvTitle.setText(((ViewHeader) mListA.get(position)).tvModelTitle);
            holder.tvVisit.setText(((ViewHeader) mListA.get(position)).tvModelVisit);
            holder.tvCatName.setText(((ViewHeader) mListA.get(position)).tvModelCatName);
            holder.tvTime.setText(((ViewHeader) mListA.get(position)).tvModelTime);

            // fit() waits until the ImageView is measured and scales the image to its size;
            // ic_empty shows while loading and also replaces the image if loading fails.
            Picasso.with(getContext())
                    .load(((ViewHeader) mListA.get(position)).imgModelIcon)
                    .fit().centerCrop()
                    .placeholder(R.mipmap.ic_empty)
                    .error(R.mipmap.ic_empty)
                    .into(holder.imgIcon);

            // The video id, tag and icon URL are kept as view tags, so they travel with the row's
            // views and not only with the list element.
            holder.tvTitle.setTag(((ViewHeader) mListA.get(position)).tvModeVideoId);
            holder.tvCatName.setTag(((ViewHeader) mListA.get(position)).tvModelTag);
            holder.imgIcon.setTag(((ViewHeader) mListA.get(position)).imgModelIcon);
        } else if (rowType == VIEW_TYPE_BODY) {
            ViewHolder.BodyViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.home_list, parent, false);
                holder = new ViewHolder().new BodyViewHolder();
                holder.tvTitle = view.findViewById(R.id.tvName);
                holder.tvVisit = view.findViewById(R.id.tvViews);
                holder.tvTime = view.findViewById(R.id.tvPlayTime);
                holder.tvCatName = view.findViewById(R.id.tvCatagory);
                holder.imgIcon = view.findViewById(R.id.imgIcon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.BodyViewHolder) view.getTag();
            }
            // Same binding as the header row, but read from a ViewBody and shown in the home_list
            // layout.
            holder.tvTitle.setText(((ViewBody) mListA.get(position)).tvModelTitle);
            holder.tvVisit.setText(((ViewBody) mListA.get(position)).tvModelVisit);
            holder.tvTime.setText(((ViewBody) mListA.get(position)).tvModelTime);
            holder.tvCatName.setText(((ViewBody) mListA.get(position)).tvModelCatName);

            Picasso.with(getContext())
                    .load(((ViewBody) mListA.get(position)).imgModelIcon)
                    .fit().centerCrop()
                    .error(R.mipmap.ic_empty)
                    .placeholder(R.mipmap.ic_empty)
                    .into(holder.imgIcon);

            holder.tvTitle.setTag(((ViewBody) mListA.get(position)).tvModeVideoId);
            holder.tvCatName.setTag(((ViewBody) mListA.get(position)).tvModelTag);
            holder.imgIcon.setTag(((ViewBody) mListA.get(position)).imgModelIcon);
        } else if (rowType == VIEW_TYPE_APPS) {
            ViewHolder.AppsViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_apps, parent, false);
                holder = new ViewHolder().new AppsViewHolder();
                holder.tvTitle = view.findViewById(R.id.tvAppName);
                holder.tvIntro = view.findViewById(R.id.tvIntro);
                holder.imgIcon = view.findViewById(R.id.imgAppIcon);
                holder.tvCaiDat = view.findViewById(R.id.tvCaidat);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.AppsViewHolder) view.getTag();
            }
            // The link is stored as the title's tag; the icon below uses fit() without centerCrop,
            // unlike the header and body rows.
            holder.tvTitle.setText(((ViewApps) mListA.get(position)).tvAppTitle);
            holder.tvIntro.setText(((ViewApps) mListA.get(position)).tvAppIntro);
            holder.tvTitle.setTag(((ViewApps) mListA.get(position)).tvLink);
            holder.tvCaiDat.setText(((ViewApps) mListA.get(position)).tvAppCaiDat);

            Picasso.with(getContext())
                    .load(((ViewApps) mListA.get(position)).imgAppIcon)
                    .fit()
                    .error(R.mipmap.ic_empty)
                    .placeholder(R.mipmap.ic_empty)
                    .into(holder.imgIcon);
        } else if (rowType == VIEW_TYPE_BANNER) {
            // Banner rows carry no per-item data, so a recycled banner view is returned as it is.
            if (view == null) {
                view = mInflater.inflate(R.layout.view_banner, parent, false);
            }

        } else {

            // Any element not matched in getItemViewType ends up here; the log fires only when a
            // fresh ad row is inflated, not on reuse.
            if (view == null) {
                Log.d("Tag" , "Post: " + position);
                view = mInflater.inflate(R.layout.ads_native_unified, parent, false);

            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, and anything else, including a null element (instanceof is
        // false for null), maps to VIEW_TYPE_ADS.
        if (mListA.get(position) instanceof ViewHeader) {
            return VIEW_TYPE_HEADER;
        }else if (mListA.get(position) instanceof ViewBody){
            return VIEW_TYPE_BODY;
        }else if (mListA.get(position) instanceof ViewApps){
            return VIEW_TYPE_APPS;
        }else if (mListA.get(position) instanceof ViewBanner) {
            return VIEW_TYPE_BANNER;
        }else {
            return VIEW_TYPE_ADS;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must cover every id above; a smaller count would let type 4 index past ListView's
        // recycle bins.
        return 5;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cached size is refreshed before the superclass notifies observers, so any getCount
        // call triggered by the notification sees the new length.
        if (mListA != null)
            size = mListA.size();
        else
            size = 0;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: after two elements are appended to a list of 10 without notifyDataSetChanged,
        // this still returns 10.
        if (mListA == null)
            return 0;
        return size;
    }
}
