/*
 * Lists playlists with a title, a tvModelRow text, a creation date and a remote icon, and inserts
 * ad rows for elements that are not ViewBody. Each body row parses the stored date string and
 * reformats it: day-first for a Vietnamese default locale, month-first otherwise, with a localized
 * label in front. Type selection, row recycling and the cached count follow the same pattern as
 * AdapterPlaylist.
 */
package com.pelnotra.songok;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelnotra.model.ViewBody;
import com.pelnotra.model.ViewHolder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdapterPlaylistAdd extends ArrayAdapter<Object> {
    private ArrayList<Object> mListA = new ArrayList<>();
    private int size = 0;
    private final int VIEW_TYPE_BODY = 0;
    private final int VIEW_TYPE_ADS = 1;
    private LayoutInflater mInflater;
    /**
     * Context is used only to read the creation-date label from resources.
     */
    Context ctx;

    public AdapterPlaylistAdd(Context context, int textViewResourceId, ArrayList<Object> listA) {
        super(context, textViewResourceId, listA);
        mListA = listA;
        // listA must be non-null because size() is called on it here.
        size = mListA.size();
        ctx = context;
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            ViewHolder.BodyViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.playlist_header_add, parent, false);
                holder = new ViewHolder().new BodyViewHolder();
                holder.tvTitle = view.findViewById(R.id.tvName);
                holder.imgIcon = view.findViewById(R.id.imgIcon);
                // This layout adds a row-number text and reuses the holder's tvVisit slot for the
                // date view.
                holder.tvRow = view.findViewById(R.id.tvnumRowAdd);
                holder.tvVisit = view.findViewById(R.id.tvDate);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.BodyViewHolder) view.getTag();
            }

            // format date
            String dateTextFormat = ((ViewBody)mListA.get(position)).tvModelVisit;
            // Date(String) parses with the legacy Date.parse rules and throws
            // IllegalArgumentException when tvModelVisit is not in a form it accepts, such as the
            // output of Date.toString().
            Date date = new Date(dateTextFormat);
            String myFormat;
            // getLanguage() returns a lowercase ISO code, so a Vietnamese locale gives vi and
            // picks day-first order; for the fifth day of the third month this prints 05/03 before
            // the year, while other locales print 03/05.
            if(Locale.getDefault().getLanguage().contains("vi")){
                myFormat = "dd/MM/yyyy";
            }else{
                myFormat = "MM/dd/yyyy";
            }
            // The pattern fixes the digit order, so only the language check above decides it; the
            // text is then built as label, one space, formatted date.
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            String dateText = sdf.format(date);
            holder.tvVisit.setText(ctx.getResources().getString(R.string.txt_playlist_cre) + " " + dateText);
            holder.tvTitle.setText(((ViewBody)mListA.get(position)).tvModelTitle);
            holder.tvRow.setText(((ViewBody)mListA.get(position)).tvModelRow);
            // The element's tag is stored on the title view, so it stays attached to the row
            // between binds.
            holder.tvTitle.setTag(((ViewBody)mListA.get(position)).tvModelTag);

            // The icon is fetched from imgModelIcon; ic_empty shows while loading and on failure.
            Picasso.with(getContext())
                    .load(((ViewBody) mListA.get(position)).imgModelIcon)
                    .fit().centerCrop()
                    .error(R.mipmap.ic_empty)
                    .placeholder(R.mipmap.ic_empty)
                    .into(holder.imgIcon);
        }else {

            if (view == null) {
                // Logged only when a fresh ad row is inflated; recycled ad rows are returned as
                // they are.
                Log.d("Tag" , "Post: " + position);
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
        // The cached size is refreshed before observers are told, so getCount matches the list
        // after this call.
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
