/*
 * Builds the offline screen: the inherited playlist list is set up with off set to true, then the
 * music files of the app folder are listed below it, and a tap plays one. Two parallel lists are
 * filled in one pass, rows for the adapter and songs for the player, so a list position indexes
 * both. The folder is walked from its last file to its first, matching the order the service walks
 * it, and each song gets a 1-based id from its place.
 */
package com.pelnotra.songok.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mediaplayer.MusicServicePlay;
import com.pelnotra.model.ViewBody;
import com.pelnotra.songok.AdapterPlaylist;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;
import com.pelnotra.songok.UnicodeString;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloaded songs of the app's MPlayerOK music folder, in the order MusicServicePlay steps
 * through them, and below them the offline playlists.
 */
public class OffFragment extends Playlist_Fragment {

    /**
     * Each fragment class declares its own static mini-player views; these hide
     * Playlist_Fragment's fields of the same names, so they are reached only as
     * OffFragment.txtPlaying and so on.
     */
    public static TextView txtPlaying, txtPlaying2;
    public static ImageView btnPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_off, container, false);
        txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying2 = view.findViewById(R.id.txtPlaying2);
        btnPlaying = view.findViewById(R.id.btnPlaying);
        // Must come before setUp, which loads the labels at once and reads off to pick the offline
        // tables.
        off = true;
        setUp(view);

        // The folder MusicServicePlay.getPlayList scans; it lists the files in reverse order.
        File home = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MPlayerOK")
                : new File(Environment.getExternalStorageDirectory(), "MPlayerOK");
        File[] files = home.listFiles(new MusicServicePlay.FileExtensionFilter());
        final ArrayList<ListMusicNCT> songs = new ArrayList<>();
        ArrayList<Object> rows = new ArrayList<>();
        UnicodeString unicodeString = new UnicodeString();
        // A null listing, from a missing or unreadable folder, starts i at -1, so the loop never
        // runs and both lists stay empty.
        for (int i = files == null ? -1 : files.length - 1; i >= 0; i--) {
            // Drops the last four characters, so a file named Song.mp3 gives the title Song.
            String title = files[i].getName().substring(0, files[i].getName().length() - 4);
            ViewBody row = new ViewBody();
            row.tvModelTitle = title;
            row.imgModelIcon = Uri.fromFile(new File(getActivity().getCacheDir(),
                    unicodeString.UniReplace(title + ".jpg"))).toString();
            rows.add(row);
            // The id is taken before the add, so the first song gets 1 and the second 2.
            songs.add(new ListMusicNCT(songs.size() + 1, title, files[i].getPath(), row.imgModelIcon));
        }
        ListView listSongs = view.findViewById(R.id.listSongs);
        listSongs.setAdapter(new AdapterPlaylist(getActivity(), 0, rows));
        listSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is an index into songs, since songs and rows grew together.
                PlayerActivity.play(getActivity(), songs, position, "OFF", "OFF", "OffFragment");
            }
        });
        return view;
    }
}
