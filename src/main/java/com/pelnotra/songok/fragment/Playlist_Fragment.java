/*
 * Lists the playlists, online by default or offline when off is set, and lets the user create,
 * open, rename or delete them. setUp wires the list and the create button and loads the rows
 * through showLabels, which rebuilds the adapter and labelIds together so a list position maps to
 * a label id. A tap stores that id in MainActivity.catId and opens the detail screen; a long tap
 * offers rename or delete, each of which writes through sqLiteQuerys and then reloads.
 * labelAdapter, labelName and newLabel are static so other screens can build the same list or
 * dialog from any context.
 */
package com.pelnotra.songok.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnotra.model.ViewBody;
import com.pelnotra.playlist.CreateLabelClass;
import com.pelnotra.playlist.EditLabelClass;
import com.pelnotra.playlist.Label;
import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.AdapterPlaylistAdd;
import com.pelnotra.songok.AdapterPlaylistOffAdd;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The playlists (Label rows): create, rename, delete, open. OffFragment shows the offline
 * playlists (LabelOFF) the same way.
 */
public class Playlist_Fragment extends Fragment {

    public static TextView txtPlaying, txtPlaying2;
    public static ImageView btnPlaying;

    /** True for the offline playlists. */
    boolean off = false;
    /**
     * Created in setUp; every later instance method uses it, so setUp must run first.
     */
    private SqLiteQuerys sqLiteQuerys;
    private ListView listView;
    /**
     * Label ids in list order, parallel to the adapter rows; labelAdapter clears and refills it on
     * each reload.
     */
    private final ArrayList<Integer> labelIds = new ArrayList<>();

    /**
     * Called once a new playlist row is stored, with the SqLiteQuerys that inserted it and the id
     * it reports as last added.
     */
    public interface OnLabelCreated {
        void onCreated(SqLiteQuerys sqLiteQuerys, int labelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying2 = view.findViewById(R.id.txtPlaying2);
        btnPlaying = view.findViewById(R.id.btnPlaying);
        setUp(view);
        return view;
    }

    void setUp(View view) {
        PlayerActivity.showMiniPlayer(view);
        sqLiteQuerys = new SqLiteQuerys(getActivity());
        listView = view.findViewById(R.id.listView);
        // Needs sqLiteQuerys and listView, which are set just above.
        showLabels();
        view.findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newLabel(getActivity(), off, new OnLabelCreated() {
                    @Override
                    public void onCreated(SqLiteQuerys queries, int labelId) {
                        // The new id is not needed here; the reload shows the new row, since rows
                        // are sorted by _id.
                        showLabels();
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Set before the switch so that the detail screen's query, which reads catId,
                // picks this playlist; the title goes with it.
                MainActivity.catId = labelIds.get(position);
                ((MainActivity) getActivity()).switchContentByName(off ? "btnDetailOff" : "btnDetail",
                        ((ViewBody) parent.getItemAtPosition(position)).tvModelTitle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // labelIds and the adapter rows share positions, so the position gives both the id
                // and the title.
                editLabel(labelIds.get(position), ((ViewBody) parent.getItemAtPosition(position)).tvModelTitle);
                return true;
            }
        });
    }

    void showLabels() {
        // A new adapter each time; labelIds is filled as a side effect.
        listView.setAdapter(labelAdapter(getActivity(), sqLiteQuerys, off, labelIds));
    }

    /**
     * The playlists with their song count, created date and the icon of their newest song; their
     * ids go to labelIds in the same order.
     */
    public static ArrayAdapter<Object> labelAdapter(Context context, SqLiteQuerys sqLiteQuerys, boolean off,
                                                    ArrayList<Integer> labelIds) {
        // Only the table names and the fourth column differ between the two kinds.
        String labels = off ? SqLiteQuerys.TB_LABEL_OFF : SqLiteQuerys.TB_LABEL;
        String songs = off ? SqLiteQuerys.TB_PLAYLIST_OFF : SqLiteQuerys.TB_PLAYLIST;
        // For each label, one subquery counts its songs and another takes the Title (offline) or
        // Icon (online) of its song with the highest _id: a label whose songs have _id 4, 7 and 9
        // shows 3 and the value from row 9, and a label with no songs gets 0 and a null last
        // column.
        Cursor cursor = sqLiteQuerys.SELECTSQL("SELECT l._id, l.Name, l.Date, (SELECT COUNT(*) FROM " + songs
                + " WHERE CatId = l._id), (SELECT " + (off ? "Title" : "Icon") + " FROM " + songs
                + " WHERE CatId = l._id ORDER BY _id DESC LIMIT 1) FROM " + labels + " l ORDER BY l._id");
        ArrayList<Object> rows = new ArrayList<>();
        // The caller's list is emptied first, so no ids from an earlier load stay ahead of the new
        // rows.
        labelIds.clear();
        while (cursor.moveToNext()) {
            ViewBody row = new ViewBody();
            labelIds.add(cursor.getInt(0));
            row.tvModelTitle = cursor.getString(1);
            row.tvModelVisit = cursor.getString(2);
            // The count is the format argument of the txt_songs string resource.
            row.tvModelRow = context.getString(R.string.txt_songs, cursor.getInt(3));
            // For offline lists this holds a title, not an image address, and it is null for an
            // empty playlist.
            row.imgModelIcon = cursor.getString(4);
            row.tvModelTag = cursor.getString(0);
            rows.add(row);
        }
        cursor.close();
        // Chooses the adapter that matches the kind of list.
        return off ? new AdapterPlaylistOffAdd(context, 0, rows) : new AdapterPlaylistAdd(context, 0, rows);
    }

    /**
     * The name typed in a playlist dialog, or null with a message when it is empty.
     */
    static String labelName(Context context, EditText lbName) {
        // Surrounding spaces are trimmed, so "  Rock " is saved as "Rock" and a name made only of
        // spaces counts as empty.
        String name = lbName.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(context, R.string.txt_name_empty, Toast.LENGTH_SHORT).show();
            return null;
        }
        return name;
    }

    /**
     * Asks for a name and creates a playlist, or an offline one; the listener gets its id.
     */
    public static void newLabel(final Activity activity, final boolean off, final OnLabelCreated listener) {
        final CreateLabelClass dialog = new CreateLabelClass(activity);
        dialog.show();
        dialog.isCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addPlaylist().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name returns with the dialog still open, so the user can type again.
                String name = labelName(activity, dialog.labelName());
                if (name == null) {
                    return;
                }
                Label label = new Label();
                label.setName(name);
                // The type id is 0 for offline playlists and 1 for online ones.
                label.setTypeId(off ? 0 : 1);
                label.setImage("");
                // Month, day, year and 24-hour time; Locale.US keeps the digits and layout the
                // same whatever the device language.
                label.setDate(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date()));
                // A static method has no fragment field, so it opens its own SqLiteQuerys, which
                // is also handed to the listener.
                SqLiteQuerys queries = new SqLiteQuerys(activity);
                if (off) {
                    queries.INSERT_LABEL_OFF(label);
                } else {
                    queries.INSERT_LABEL(label);
                }
                // getLastAddedRowId is read on the same object right after the insert, before the
                // listener runs and the dialog closes.
                listener.onCreated(queries, queries.getLastAddedRowId());
                dialog.dismiss();
            }
        });
    }

    void editLabel(final int labelId, final String name) {
        new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setItems(new String[]{getString(R.string.txt_rename), getString(R.string.txt_delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Item 0 is Rename and item 1 Delete, in the order of the array
                                // above.
                                if (which == 0) {
                                    renameLabel(labelId, name);
                                } else {
                                    if (off) {
                                        sqLiteQuerys.DELETE_LABEL_OFF(labelId);
                                    } else {
                                        sqLiteQuerys.DELETE_LABEL(labelId);
                                    }
                                    // The reload rebuilds labelIds too, so later positions stay
                                    // matched.
                                    showLabels();
                                }
                            }
                        })
                .show();
    }

    void renameLabel(final int labelId, String name) {
        final EditLabelClass dialog = new EditLabelClass(getActivity());
        dialog.show();
        // The dialog is shown first, then its field is filled with the current name.
        dialog.labelName().setText(name);
        dialog.isCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addPlaylist().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = labelName(getActivity(), dialog.labelName());
                if (newName == null) {
                    return;
                }
                // Only the name is set on the Label; the row to change is chosen by labelId.
                Label label = new Label();
                label.setName(newName);
                if (off) {
                    sqLiteQuerys.UPDATE_LABEL_OFF(label, labelId);
                } else {
                    sqLiteQuerys.UPDATE_LABEL(label, labelId);
                }
                showLabels();
                dialog.dismiss();
            }
        });
    }
}
