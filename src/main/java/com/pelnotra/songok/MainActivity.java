package com.pelnotra.songok;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.pelnotra.mediaplayer.MediaPlayerAdapter;
import com.pelnotra.model.ViewApps;
import com.pelnotra.playlist.MySQLiteHelper;
import com.pelnotra.songok.fragment.HomeFragment;
import com.pelnotra.songok.fragment.OffFragment;
import com.pelnotra.songok.fragment.Played_Fragment;
import com.pelnotra.songok.fragment.Playlist_DetailOff_Fragment;
import com.pelnotra.songok.fragment.Playlist_Detail_Fragment;
import com.pelnotra.songok.fragment.Playlist_Fragment;
import com.pelnotra.songok.fragment.Search_Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    ActionBar actionBar;

    static String isPage = "home";

    public static ArrayList<ListMusicNCT> mListHome;
    public static ArrayList<ListMusicNCT> mListSearch;
    public static ArrayList<ListMusicNCT> mListPlaylist;
    public static ArrayList<ListMusicNCT> mListPlayed;
    public static ArrayList<ListMusicNCT> mListPlaylistOff;
    public static int catId = 1;
    public static int countAd;
    private Fragment contentFragment;

    OffFragment downloadFragment;
    HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new MySQLiteHelper(this).createDataBase();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                System.out.println("Load mobilAds: OK");
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            } catch (Exception ignored) {
            }
        }

        if (mListHome == null)
            mListHome = new ArrayList<>();
        if (mListSearch == null)
            mListSearch = new ArrayList<>();

        if (mListPlaylist == null)
            mListPlaylist = new ArrayList<>();

        if (mListPlayed == null)
            mListPlayed = new ArrayList<>();

        if (mListPlaylistOff == null)
            mListPlaylistOff = new ArrayList<>();

        countAd = 0;

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        actionBar = getSupportActionBar();

        final FragmentManager fm = getSupportFragmentManager();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("content")) {
                String tag = savedInstanceState.getString("content");
            }

            if (fm.findFragmentByTag("home_fragment") != null) {
                homeFragment = (HomeFragment) fm.findFragmentByTag("home_fragment");
                contentFragment = homeFragment;
            }
        } else {
            homeFragment = new HomeFragment();
            switchContent(homeFragment, "home_fragment");

            if (getSupportActionBar() != null) {
                try {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.animator.btn_playlist);
                } catch (Exception ignored) {
                }
            }
            setTitle(getResources().getString(R.string.txt_title));
            isPage = "home";

            try {
                String url = "";
                ViewApps viewApps = new ViewApps();
                String locale = Locale.getDefault().getLanguage();
                if (viewApps.getJSONObject(MainActivity.this) == null) {
                    if (locale.equals("vi") || locale.contains("vi")) {
                        url = "http://appads-vi.example/appAds/?key=android&ac=loadImage&lang=" + locale;
                    } else {
                        url = "http://appads.example/appAds/?key=android&ac=loadImage&lang=" + locale;
                    }
                    loadDataApps(url);
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    long time = sharedPreferences.getLong("timeout", 0);
                    Date dateNow = new Date();
                    long then = dateNow.getTime() - time;
                    float hours = (float) then / (1000 * 60 * 60);
                    // reload the ad data after two hours
                    if (hours >= 2) {
                        if (locale.equals("vi") || locale.contains("vi")) {
                            url = "http://appads-vi.example/appAds/?key=android&ac=loadImage&lang=" + locale;
                        } else {
                            url = "http://appads.example/appAds/?key=android&ac=loadImage&lang=" + locale;
                        }
                        loadDataApps(url);
                    }
                }

            } catch (Exception ignored) {
            }

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPage.equals("home")) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    onBackPressed();
                }
                isPage = "home";
                if (getSupportActionBar() != null) {
                    try {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                        actionBar.setHomeAsUpIndicator(R.animator.btn_playlist);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // the shown screen's mini player follows the song the player screen moved to
        if (findViewById(R.id.miniPlayer) != null) {
            PlayerActivity.showMiniPlayer(findViewById(R.id.content_frame));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (contentFragment instanceof HomeFragment) {
            outState.putString("content", "home_fragment");
        }

        super.onSaveInstanceState(outState);
    }

    private Boolean exit = false;

    void Showtoast() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_exit_app), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        setTitle(getResources().getString(R.string.txt_title));
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.animator.btn_playlist);
            } catch (Exception ignored) {
            }
        }

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isPage != null) {
            if (isPage.equals("home")) {
                if (exit) {
                    if (MediaPlayerAdapter.mMediaPlayer != null) {
                        if (MediaPlayerAdapter.mMediaPlayer.isPlaying())
                            moveTaskToBack(true);
                        else
                            finish();
                    } else {
                        finish();
                    }
                } else {
                    Showtoast();
                    exit = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            exit = false;
                        }
                    }, 5000);
                }
            } else {
                super.onBackPressed();
                isPage = "home";
            }
        } else {
            if (exit) {
                if (MediaPlayerAdapter.mMediaPlayer != null) {
                    if (MediaPlayerAdapter.mMediaPlayer.isPlaying())
                        moveTaskToBack(true);
                    else
                        finish();
                } else {
                    finish();
                }
            } else {
                Showtoast();
                exit = true;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 5000);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            HomeFragment homeFragment = new HomeFragment();
            switchContent(homeFragment, "home");
            contentFragment = homeFragment;
            setTitle(getResources().getString(R.string.txt_title));
            isPage = "home";
        } else if (id == R.id.menu_search) {
            Search_Fragment search_fragment = new Search_Fragment();
            switchContent(search_fragment, "search");
            contentFragment = search_fragment;
            setTitle(getResources().getString(R.string.txt_search));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "search";

        } else if (id == R.id.nav_playlist) {
            Playlist_Fragment playlist_fragment = new Playlist_Fragment();
            switchContent(playlist_fragment, "playlist");
            contentFragment = playlist_fragment;
            setTitle(getResources().getString(R.string.txt_playlist));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "playlist";

        } else if (id == R.id.nav_played) {
            Played_Fragment played_fragment = new Played_Fragment();
            switchContent(played_fragment, "played");
            contentFragment = played_fragment;
            setTitle(getResources().getString(R.string.txt_menu_played));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }

            isPage = "played";
        } else if (id == R.id.nav_off) {
            downloadFragment = new OffFragment();
            switchContent(downloadFragment, "download");
            contentFragment = downloadFragment;
            setTitle(getResources().getString(R.string.txt_downloaded));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "off";
        } else if (id == R.id.nav_share) {
            try {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(
                        R.string.txt_share_title) + "\n" + "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                        R.string.txt_share_title) + "\n" + "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                startActivity(Intent.createChooser(share, getResources().getString(
                        R.string.txt_share_title)));
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                startActivity(Intent.createChooser(intent, "Music World MP3 - Free download player MP3 for Android"));
            }
        } else if (id == R.id.nav_reviews) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=com.pelnotra.songok")));

            }
            catch (ActivityNotFoundException ignored) {

            }
        }

        return super.onOptionsItemSelected(item);
    }


    public void switchContentByName(String nameFragment, String extra) {
        if (nameFragment.equals("btnDload")) {
            downloadFragment = new OffFragment();
            switchContent(downloadFragment, "download");
            contentFragment = downloadFragment;
            setTitle(getResources().getString(R.string.txt_downloaded));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "off";
        } else if (nameFragment.equals("btnSearch")) {
            Search_Fragment search_fragment = new Search_Fragment();
            switchContent(search_fragment, "search");
            contentFragment = search_fragment;
            setTitle(getResources().getString(R.string.txt_search));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "search";
        } else if (nameFragment.equals("btnPlaylist")) {
            Playlist_Fragment playlist_fragment = new Playlist_Fragment();
            switchContent(playlist_fragment, "playlist");
            contentFragment = playlist_fragment;
            setTitle(getResources().getString(R.string.txt_playlist_list));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "playlist";
        } else if (nameFragment.equals("btnDetail")) {

            Playlist_Detail_Fragment playlist_detail_fragment = new Playlist_Detail_Fragment();
            switchContent(playlist_detail_fragment, "playlistDetail");
            contentFragment = playlist_detail_fragment;
            setTitle("Playlist " + extra);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "playlistDetail";
        } else if (nameFragment.equals("btnDetailOff")) {

            Playlist_DetailOff_Fragment playlist_detailOff_fragment = new Playlist_DetailOff_Fragment();
            switchContent(playlist_detailOff_fragment, "playlistDetailOff");
            contentFragment = playlist_detailOff_fragment;
            setTitle("Playlist " + extra);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "playlistDetailOff";
        } else {
            HomeFragment homeFragment = new HomeFragment();
            switchContent(homeFragment, "home");
            contentFragment = homeFragment;
            setTitle(getResources().getString(R.string.txt_title));
            isPage = "home";

        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            HomeFragment homeFragment = new HomeFragment();
            switchContent(homeFragment, "home");
            contentFragment = homeFragment;
            setTitle(getResources().getString(R.string.txt_title));
            isPage = "home";
        } else if (id == R.id.nav_search) {
            Search_Fragment search_fragment = new Search_Fragment();
            switchContent(search_fragment, "search");
            contentFragment = search_fragment;
            setTitle(getResources().getString(R.string.txt_search));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "search";
        } else if (id == R.id.nav_playlist) {
            Playlist_Fragment playlist_fragment = new Playlist_Fragment();
            switchContent(playlist_fragment, "playlist");
            contentFragment = playlist_fragment;
            setTitle(getResources().getString(R.string.txt_playlist));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "playlist";
        } else if (id == R.id.nav_played) {
            Played_Fragment played_fragment = new Played_Fragment();
            switchContent(played_fragment, "played");
            contentFragment = played_fragment;
            setTitle(getResources().getString(R.string.txt_menu_played));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "played";
        } else if (id == R.id.nav_off) {
            downloadFragment = new OffFragment();
            switchContent(downloadFragment, "download");
            contentFragment = downloadFragment;
            setTitle(getResources().getString(R.string.txt_downloaded));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                try {
                    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        actionBar.setHomeAsUpIndicator(R.animator.back_iconrtl);
                    } else {
                        actionBar.setHomeAsUpIndicator(R.animator.back_icon);
                    }
                } catch (Exception ignored) {
                }
            }
            isPage = "off";
        } else if (id == R.id.nav_share) {
            try {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(
                        R.string.txt_share_title) + "\n" + "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                        R.string.txt_share_title) + "\n" + "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                startActivity(Intent.createChooser(share, getResources().getString(
                        R.string.txt_share_title)));
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.pelnotra.songok");
                startActivity(Intent.createChooser(intent, "Music World MP3 - Free download player MP3 for Android"));
            }
        } else {
            try {
                if (id == R.id.nav_private) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://appads.example/private/")));

                } else if (id == R.id.nav_reviews) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.pelnotra.songok")));

                }
            }
            catch (ActivityNotFoundException ignored) {

            }
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void switchContent(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();

        while (fm.popBackStackImmediate())
            ;

        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            if (!(fragment instanceof HomeFragment))
                ft.addToBackStack(tag);
            ft.commit();
            contentFragment = fragment;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    int valueCount = 0;

    /**
     * Runs getDataApps off the UI thread. AsyncTask runs its tasks one at a time, so the home
     * feed, asked for after this, shows the app it keeps.
     */
    private void loadDataApps(final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                getDataApps(url);
            }
        });
    }

    private void getDataApps(String url) {
        String result = "";
        HttpClient httpclient = null;

        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);

            BasicHttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

            httpclient = new DefaultHttpClient(httpParameters);
            httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            HttpResponse response = httpclient.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity);

            if (result != null) {
                JSONObject json = new JSONObject(result);
                try {
                    String linkStore = "";
                    if (json.length() > 0) {
                        linkStore = json.getString("link").replace(
                                "https://play.google.com/store/apps/details?id=", "");
                        if (isPackageInstalled(MainActivity.this, linkStore)) {
                            // already installed, ask for another app (at most twice)
                            if (valueCount < 2) {
                                valueCount += 1;
                                String locale = Locale.getDefault().getLanguage();
                                if (locale.equals("vi") || locale.contains("vi")) {
                                    getDataApps("http://appads-vi.example/appAds/?key=android&ac=loadImage&lang=" + locale + "&id=" + linkStore);
                                } else {
                                    getDataApps("http://appads.example/appAds/?key=android&ac=loadImage&lang=" + locale + "&id=" + linkStore);
                                }
                            }
                        } else {
                            ViewApps viewApps = new ViewApps();
                            viewApps.setJSONObject(json, getApplicationContext());
                            Log.e("Error: ", "Error: JSONObject: " + result);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String PackageName) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = pm.getLaunchIntentForPackage(PackageName);
        if (mainIntent == null) return false;
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
