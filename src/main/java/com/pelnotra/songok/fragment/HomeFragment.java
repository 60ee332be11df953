/*
 * The home screen. A background task reads a chart of popular music videos from the YouTube Data
 * API, and turns each item both into a list row and into an entry of MainActivity.mListHome, with
 * the first item as a ViewHeader. The kept promoted app, if any, is inserted among the rows before
 * the adapter is set. Tapping a song plays from mListHome at the index stored in the row's tag,
 * and tapping the app opens its link. The mini player and three navigation buttons are set up when
 * the view is created.
 */
package com.pelnotra.songok.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnotra.model.ViewApps;
import com.pelnotra.model.ViewBody;
import com.pelnotra.model.ViewHeader;
import com.pelnotra.songok.AdapterHome;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The home screen: popular music from the video site, the first song as a header, the kept
 * promoted app among the songs.
 */
public class HomeFragment extends Fragment {

    /**
     * Base URL of the data API. getJSON is public and static, so other screens can build requests
     * on it as well.
     */
    public static final String API = "https://www.googleapis.com/youtube/v3/";

    /**
     * These static views are reassigned on each onCreateView, pointing at the newest mini player.
     */
    public static TextView txtPlaying, txtPlaying2;
    public static ImageView btnPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying2 = view.findViewById(R.id.txtPlaying2);
        btnPlaying = view.findViewById(R.id.btnPlaying);
        // Fills the mini player from the stored song.
        PlayerActivity.showMiniPlayer(view);

        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchContentByName(getResources().getResourceEntryName(v.getId()), "");
            }
        };
        // The resource entry name of the tapped button, such as "btnSearch", is passed as the
        // screen name. Renaming one of these ids changes which screen opens.
        for (int id : new int[]{R.id.btnDload, R.id.btnSearch, R.id.btnPlaylist}) {
            view.findViewById(id).setOnClickListener(buttons);
        }

        // The task and the click listener share rows. List positions index it directly, so its
        // order must match the adapter's.
        final ArrayList<Object> rows = new ArrayList<>();
        final ListView listView = view.findViewById(R.id.listView);
        // The query asks for snippet, duration and statistics of up to 25 chart items, with the
        // key taken from resources.
        final String url = API + "videos?part=snippet,contentDetails,statistics&chart=mostPopular"
                + "&videoCategoryId=10&maxResults=25&key=" + getString(R.string.youtube_api_key);
        // The feed is read off the UI thread. AsyncTask runs one task at a time, so this starts
        // after MainActivity's fetch of the promoted app, and the app it keeps is shown.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return getJSON(url).getJSONArray("items");
                } catch (Exception e) {
                    Log.e("HomeFragment", "Error: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray items) {
                // The fragment may have been detached during the fetch, and then getActivity would
                // be null.
                if (!isAdded()) {
                    return;
                }
                if (items != null) {
                    loadPopular(items, rows);
                }
                ViewApps viewApps = new ViewApps();
                if (viewApps.getJSONObject(getActivity()) != null) {
                    // The app is inserted at index min(2, size). With 25 songs it becomes the
                    // third row, with 1 song it follows that song, and with none it is the only
                    // row.
                    rows.add(Math.min(2, rows.size()), viewApps);
                }
                listView.setAdapter(new AdapterHome(getActivity(), 0, rows));
            }
        }.execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows are looked up by position, so the app row is handled here and song rows by
                // type.
                Object row = rows.get(position);
                if (row instanceof ViewApps) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((ViewApps) row).tvLink)));
                } else if (row instanceof ViewBody) {
                    // The tag, not the position, indexes mListHome, so the inserted app row does
                    // not shift songs. ViewHeader is also a ViewBody, so the first song matches as
                    // well.
                    PlayerActivity.play(getActivity(), MainActivity.mListHome,
                            Integer.parseInt(((ViewBody) row).tvModelTag), "HOME", "ON", "HomeFragment");
                }
            }
        });
        return view;
    }

    private void loadPopular(JSONArray items, ArrayList<Object> rows) {
        try {
            // mListHome is cleared first. A bad item stops the loop, leaving rows and the list
            // with the same items before it, still aligned by index.
            MainActivity.mListHome.clear();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // Only item 0 becomes the larger header row.
                ViewBody row = i == 0 ? new ViewHeader() : new ViewBody();
                row.tvModeVideoId = item.getString("id");
                row.tvModelTitle = snippet.getString("title");
                row.imgModelIcon = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                // A missing statistics block or view count throws and ends the loop at this item.
                row.tvModelVisit = getString(R.string.txt_views, NumberFormat.getInstance().format(
                        Long.parseLong(item.getJSONObject("statistics").getString("viewCount"))));
                row.tvModelTime = duration(item.getJSONObject("contentDetails").getString("duration"));
                row.tvModelCatName = getString(R.string.txt_music);
                row.tvModelTag = String.valueOf(i);
                // List ids are i + 1, so they run 1..n, while tags are the 0-based i.
                MainActivity.mListHome.add(new ListMusicNCT(i + 1, row.tvModelTitle, row.tvModeVideoId, row.imgModelIcon));
                rows.add(row);
            }
        } catch (Exception e) {
            Log.e("HomeFragment", "Error: " + e);
        }
    }

    /**
     * "PT4M2S" gives "4:02", "PT1H2M3S" gives "1:02:03".
     */
    static String duration(String iso) {
        // Only the PT form matches; any other text gives an empty string. For example, "PT45S"
        // gives "0:45".
        Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(iso);
        if (!m.matches()) {
            return "";
        }
        int hours = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int minutes = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int seconds = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        // Hours appear only when nonzero, so "PT1H0M5S" gives "1:00:05".
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Reads a JSON answer of the data API on the calling thread, which is a background one.
     */
    public static JSONObject getJSON(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both connecting and reading give up after 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // An HTTP error status makes getInputStream throw, and the exception reaches the caller.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        connection.disconnect();
        // The body is decoded as UTF-8 before parsing.
        return new JSONObject(out.toString("UTF-8"));
    }
}
