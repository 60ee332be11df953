/*
 * Renders playlists like AdapterPlaylistAdd, with a formatted creation date, a title, a tvModelRow
 * text and an icon, but takes each icon from an image file in the app cache directory instead of
 * the network. The file name is derived from the element's icon URL through
 * UnicodeString.UniReplace, so a row shows its icon only when a file was saved under exactly that
 * name. Non-ViewBody elements become ad rows, and the item count is cached until
 * notifyDataSetChanged runs.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdapterPlaylistOffAdd extends ArrayAdapter<Object> {
    private ArrayList<Object> mListA = new ArrayList<>();
    private int size = 0;
    private final int VIEW_TYPE_BODY = 0;
    private final int VIEW_TYPE_ADS = 1;
    private LayoutInflater mInflater;
    /**
     * Context is used only to look up the creation-date label.
     */
    Context ctx;

    public AdapterPlaylistOffAdd(Context context, int textViewResourceId, ArrayList<Object> listA) {
        super(context, textViewResourceId, listA);
        mListA = listA;
        ctx = context;
        // listA must be non-null because size() is called on it.
        size = mListA.size();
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
                holder.tvRow = view.findViewById(R.id.tvnumRowAdd);
                holder.tvVisit = view.findViewById(R.id.tvDate);
                view.setTag(holder);
            } else {
                holder = (ViewHolder.BodyViewHolder) view.getTag();
            }

            String dateTextFormat = ((ViewBody)mListA.get(position)).tvModelVisit;
            // Date(String) throws IllegalArgumentException when tvModelVisit cannot be parsed, so
            // every ViewBody here needs a parseable date string.
            Date date = new Date(dateTextFormat);
            String myFormat;
            // A Vietnamese default locale gives day-first order and any other language gives
            // month-first; for the fifth day of the third month that is 05/03 versus 03/05 before
            // the year.
            if(Locale.getDefault().getLanguage().contains("vi")){
                myFormat = "dd/MM/yyyy";
            }else{
                myFormat = "MM/dd/yyyy";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            String dateText = sdf.format(date);
            // The text is the localized label, one space, then the formatted date.
            holder.tvVisit.setText(ctx.getResources().getString(R.string.txt_playlist_cre) + " " + dateText);

            holder.tvTitle.setText(((ViewBody)mListA.get(position)).tvModelTitle);
            holder.tvRow.setText(((ViewBody) mListA.get(position)).tvModelRow);
            holder.tvTitle.setTag(((ViewBody)mListA.get(position)).tvModelTag);

            // A new converter is created on every bind of a body row.
            UnicodeString unicodeString = new UnicodeString();

            // the icon is read from the cached image file named after its URL
            String downloadedPathCache = getContext().getCacheDir().getAbsolutePath() + "/";
            // The .jpg suffix is appended before UniReplace runs, so it goes through the same
            // replacement as the URL; whatever writes the cache must build the name the same way.
            String fileNames = downloadedPathCache + unicodeString.UniReplace(((ViewBody) mListA.get(position)).imgModelIcon + ".jpg");
            // Picasso decodes the file off the main thread; a missing or unreadable file falls
            // through to the ic_empty error image.
            Picasso.with(getContext())
                    .load(new File(fileNames))
                    .fit().centerCrop()
                    .error(R.mipmap.ic_empty)
                    .placeholder(R.mipmap.ic_empty)
                    .into(holder.imgIcon);

        }else {

            if (view == null) {
                // Logs only when a fresh ad row is inflated; recycled ad rows are returned
                // untouched.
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
        // The size is refreshed before the superclass notifies observers, so getCount reflects the
        // list from this point on.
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
