/*
 * Base of the database-backed song screens: a subclass gives the query, the shared MainActivity
 * list to fill, the delete and the two play arguments, and calls setUp from onCreateView. show
 * reads the cursor once and fills three lists in step, the rows for a fresh adapter, the
 * subclass's song list and rowIds, so a position indexes all three. onResume calls show, so the
 * list reloads whenever the screen comes back, and each removal calls it again.
 */
package com.pelnotra.songok.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnotra.model.ViewBody;
import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.AdapterPlaylist;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;

import java.util.ArrayList;

/**
 * A screen of songs kept in the database: a tap plays one from the screen's list, a long tap
 * offers to remove it.
 */
public abstract class SongsFragment extends Fragment {

    /**
     * Set in setUp; subclasses use it in query and remove.
     */
    SqLiteQuerys sqLiteQuerys;
    private ListView listView;
    /**
     * The database _id of each shown row, by position, so a long tap deletes the right one.
     */
    private final ArrayList<Integer> rowIds = new ArrayList<>();

    /** The MainActivity list the service steps through for this screen. */
    abstract ArrayList<ListMusicNCT> songs();

    /** Rows of _id, VideoId, Title, Icon in the order shown. */
    abstract Cursor query();

    /**
     * Deletes the row with this _id from the subclass's table.
     */
    abstract void remove(int rowId);

    abstract String playType();

    abstract String onOff();

    View setUp(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        PlayerActivity.showMiniPlayer(view);
        sqLiteQuerys = new SqLiteQuerys(getActivity());
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getClass() gives the subclass, so the name passed is, for example,
                // "Played_Fragment".
                PlayerActivity.play(getActivity(), songs(), position, playType(), onOff(), getClass().getSimpleName());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                // The title comes from songs(), which show filled in the same order as the rows.
                new AlertDialog.Builder(getActivity())
                        .setTitle(songs().get(position).getTitle())
                        .setItems(new String[]{getString(R.string.txt_remove)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // show then rebuilds every list from the table, so positions match
                                // again.
                                remove(rowIds.get(position));
                                show();
                            }
                        })
                        .show();
                return true;
            }
        });
        return view;
    }

    /** Back on the screen, the list shows the rows as they now are: the player may have added to them. */
    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    void show() {
        Cursor cursor = query();
        ArrayList<Object> rows = new ArrayList<>();
        // The subclass's list is cleared in place, not replaced, because it is the MainActivity
        // list that the player is handed.
        songs().clear();
        rowIds.clear();
        while (cursor.moveToNext()) {
            rowIds.add(cursor.getInt(0));
            // Index 2 is Title, 1 VideoId and 3 Icon; the id is taken before the add, so the first
            // song is 1.
            songs().add(new ListMusicNCT(songs().size() + 1, cursor.getString(2), cursor.getString(1), cursor.getString(3)));
            ViewBody row = new ViewBody();
            row.tvModelTitle = cursor.getString(2);
            row.imgModelIcon = cursor.getString(3);
            rows.add(row);
        }
        cursor.close();
        listView.setAdapter(new AdapterPlaylist(getActivity(), 0, rows));
    }
}
