/*
 * Supplies SongsFragment with the played history: its query, the shared MainActivity.mListPlayed
 * list that show refills, and the delete used by a long tap. The inherited onResume reloads it
 * each time the screen comes back.
 */
package com.pelnotra.songok.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.R;

import java.util.ArrayList;

/**
 * The played history, newest first.
 */
public class Played_Fragment extends SongsFragment {

    public static TextView txtPlaying, txtPlaying2;
    public static ImageView btnPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUp inflates the layout the three views below are looked up in, so it comes first.
        View view = setUp(inflater, container);
        txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying2 = view.findViewById(R.id.txtPlaying2);
        btnPlaying = view.findViewById(R.id.btnPlaying);
        return view;
    }

    @Override
    ArrayList<ListMusicNCT> songs() {
        return MainActivity.mListPlayed;
    }

    @Override
    Cursor query() {
        // The column order must stay _id, VideoId, Title, Icon, since SongsFragment.show reads the
        // columns by index.
        return sqLiteQuerys.SELECTSQL("SELECT _id, VideoId, Title, Icon FROM " + SqLiteQuerys.TB_PLAYED + " ORDER BY _id DESC");
    }

    @Override
    void remove(int rowId) {
        sqLiteQuerys.DELETE_PLAYED(rowId);
    }

    @Override
    String playType() {
        // This and onOff are passed unchanged to PlayerActivity.play.
        return "PLAYED";
    }

    @Override
    String onOff() {
        return "ON";
    }
}
