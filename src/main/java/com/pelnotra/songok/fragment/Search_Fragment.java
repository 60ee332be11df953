/*
 * Searches the video service for the typed words and shows the results, which live in the static
 * MainActivity.mListSearch and so outlast the fragment. The adapter wraps the rows field itself,
 * so showResults refills that same list in place and notifies the adapter. A search runs in an
 * AsyncTask whose background step fetches and parses the JSON answer; its UI step copies the songs
 * into mListSearch and calls showResults. A tap plays from mListSearch by position, which matches
 * the row order because the rows are built from that list.
 */
package com.pelnotra.songok.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnotra.model.ViewBody;
import com.pelnotra.songok.AdapterPlaylist;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the video site for the words typed and lists the songs found.
 */
public class Search_Fragment extends Fragment {

    public static TextView txtPlaying, txtPlaying2;
    public static ImageView btnPlaying;

    /**
     * The adapter holds this same list, so it is only changed in place and never replaced.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    private AdapterPlaylist adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying2 = view.findViewById(R.id.txtPlaying2);
        btnPlaying = view.findViewById(R.id.btnPlaying);
        PlayerActivity.showMiniPlayer(view);

        final EditText edtSearch = view.findViewById(R.id.edtSearch);
        view.findViewById(R.id.btnSearchGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(edtSearch.getText().toString());
            }
        });
        ListView listView = view.findViewById(R.id.listView);
        adapter = new AdapterPlaylist(getActivity(), 0, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PlayerActivity.play(getActivity(), MainActivity.mListSearch, position, "SEARCH", "ON", "Search_Fragment");
            }
        });
        // Shows any results kept from an earlier search when the screen is rebuilt.
        showResults();
        return view;
    }

    void search(String words) {
        // Words made only of spaces are refused with a message, and no request is sent.
        if (words.trim().isEmpty()) {
            Toast.makeText(getActivity(), R.string.txt_search_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The search is read off the UI thread; the songs found replace the list on it.
        new AsyncTask<String, Void, ArrayList<ListMusicNCT>>() {
            @Override
            protected ArrayList<ListMusicNCT> doInBackground(String... params) {
                try {
                    // params[0] is the trimmed words and params[1] the key string, both passed to
                    // execute; URLEncoder turns "love song" into "love+song". At most 25 results
                    // are asked for.
                    JSONArray items = HomeFragment.getJSON(HomeFragment.API + "search?part=snippet&type=video&maxResults=25&q="
                            + URLEncoder.encode(params[0], "UTF-8") + "&key=" + params[1]).getJSONArray("items");
                    ArrayList<ListMusicNCT> songs = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                        // Ids are 1-based by place in the answer; each song takes the title, the
                        // video id and the address of the high thumbnail.
                        songs.add(new ListMusicNCT(i + 1, snippet.getString("title"),
                                items.getJSONObject(i).getJSONObject("id").getString("videoId"),
                                snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url")));
                    }
                    return songs;
                } catch (Exception e) {
                    // Any failure, whether from the network or a missing JSON field, drops the
                    // whole result: null comes back and the old results stay.
                    Log.e("Search_Fragment", "Error: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<ListMusicNCT> songs) {
                // A null leaves mListSearch as it was; showResults runs either way.
                if (songs != null) {
                    MainActivity.mListSearch.clear();
                    MainActivity.mListSearch.addAll(songs);
                }
                showResults();
            }
        }.execute(words.trim(), getString(R.string.youtube_api_key));
    }

    private void showResults() {
        rows.clear();
        for (ListMusicNCT song : MainActivity.mListSearch) {
            ViewBody row = new ViewBody();
            row.tvModelTitle = song.getTitle();
            row.imgModelIcon = song.getIcon();
            // The video id is kept on the row as well.
            row.tvModeVideoId = song.getVideoId();
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
