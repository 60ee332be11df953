/*
 * The player screen. The static play method stores the chosen song in MediaPlayerAdapter's static
 * fields, hands the list to MusicServicePlay, and opens this activity with the song's id under
 * "play". onCreate fills the views from those fields and builds a MediaBrowserCompat. onStart
 * connects it and starts a half-second poll of the static MediaPlayer. On connection a
 * MediaControllerCompat is made and, once per intent, asked to play the id. The buttons and the
 * seek bar act only through that controller, and the title, cover, background and progress views
 * are static fields reachable from other classes.
 */
package com.pelnotra.songok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.mediaplayer.MediaPlayerAdapter;
import com.pelnotra.mediaplayer.MusicServicePlay;
import com.pelnotra.model.Image;
import com.pelnotra.playlist.Playlist;
import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.fragment.Playlist_Fragment;

import java.util.ArrayList;

/**
 * The player screen. It connects to MusicServicePlay, starts the song a screen chose and
 * controls it; the service shows the title, cover and buffering on its static views.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * These are set in onCreate and stay null until the screen has been created once.
     */
    public static TextView songTitleLabel;
    public static ImageView imageView, imgBg;
    public static ProgressBar progress_bar;
    /**
     * isRepeat is toggled by the repeat button and, being static, keeps its value across openings
     * of this screen.
     */
    public static boolean isRepeat = false, playAgain = false;
    /** True while the song is a local file: the add button then adds to an offline playlist. */
    static boolean isOff = false;
    /**
     * Static so that ViewON and ViewOFF can relabel it from outside. Both check for null because
     * it stays unset until onCreate.
     */
    static Button btnAdd;

    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat controller;
    private SeekBar seekBar;
    private Button btnPlay;
    /**
     * A Handler made with no looper binds to the thread that creates the activity, the main
     * thread, so update runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /** The screen the player was opened from, whose mini player the service updates again after. */
    private String from;

    /**
     * Records the chosen song of a screen's list, points the service at that list and opens the
     * player screen, which starts it.
     */
    public static void play(Activity activity, ArrayList<ListMusicNCT> list, int position,
                            String playType, String onOff, String className) {
        // position is a 0-based index into the list, while the song's own id is 1-based. For
        // HomeFragment, position 3 gives the song with id 4.
        ListMusicNCT song = list.get(position);
        MediaPlayerAdapter.setPlayType(playType);
        MediaPlayerAdapter.setDataOnOff(onOff);
        MediaPlayerAdapter.setDataId(song.getId());
        MediaPlayerAdapter.setVideoId(song.getVideoId());
        MediaPlayerAdapter.setDataTitle(song.getTitle());
        MediaPlayerAdapter.setClassName(className);
        // The list is handed over before the screen opens, so next and previous step through the
        // list the song was chosen from.
        MusicServicePlay.mListNCT = list;
        // The "play" extra carries the video id of a streamed song or the path of a local file,
        // and onConnected plays it.
        activity.startActivity(new Intent(activity, PlayerActivity.class).putExtra("play", song.getVideoId()));
    }

    /**
     * Shows the playing song on a screen's mini player; tapping it opens the player screen.
     */
    public static void showMiniPlayer(final View view) {
        ((TextView) view.findViewById(R.id.txtPlaying)).setText(MediaPlayerAdapter.getDataTitle());
        ((TextView) view.findViewById(R.id.txtPlaying2)).setText(MediaPlayerAdapter.getDataTitle());
        // With no cover stored, the mini player keeps whatever image it already had.
        if (MediaPlayerAdapter.getBitmap() != null) {
            ((ImageView) view.findViewById(R.id.btnPlaying)).setImageBitmap(MediaPlayerAdapter.getBitmap());
        }
        view.findViewById(R.id.miniPlayer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening without a "play" extra starts nothing: the screen only shows and
                // controls the current song.
                v.getContext().startActivity(new Intent(v.getContext(), PlayerActivity.class));
            }
        });
    }

    /**
     * ViewON and ViewOFF set isOff, which addToPlaylist reads to choose between online and offline
     * playlists.
     */
    public static void ViewON() {
        isOff = false;
        if (btnAdd != null) {
            btnAdd.setText(R.string.txt_add);
        }
    }

    public static void ViewOFF() {
        isOff = true;
        if (btnAdd != null) {
            btnAdd.setText(R.string.txt_add_off);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        songTitleLabel = findViewById(R.id.songTitleLabel);
        imageView = findViewById(R.id.imageView);
        imgBg = findViewById(R.id.imgBg);
        progress_bar = findViewById(R.id.progress_bar);
        seekBar = findViewById(R.id.seekBar);
        btnPlay = findViewById(R.id.btnPlay);
        btnAdd = findViewById(R.id.btnAdd);
        final Button btnRepeat = findViewById(R.id.btnRepeat);

        // The screen shows the stored song at once, before the service has connected.
        songTitleLabel.setText(MediaPlayerAdapter.getDataTitle());
        if (MediaPlayerAdapter.getBitmap() != null) {
            imageView.setImageBitmap(MediaPlayerAdapter.getBitmap());
            // Radius 50 shrinks the cover by a factor of 10 before it is scaled back up for the
            // blurred background.
            imgBg.setBackgroundDrawable(new BitmapDrawable(getResources(), Image.blur(MediaPlayerAdapter.getBitmap(), 50)));
        }
        // "ON" and "ONLIST" count as streamed. Any other value, including the empty string before
        // any choice, counts as a local file. HomeFragment passes "ON".
        if (MediaPlayerAdapter.getDataOnOff().equals("ON") || MediaPlayerAdapter.getDataOnOff().equals("ONLIST")) {
            ViewON();
        } else {
            ViewOFF();
        }
        // Full opacity marks repeat as on, half opacity as off.
        btnRepeat.setAlpha(isRepeat ? 1f : 0.5f);

        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the controller exists, every button is ignored, including repeat and add.
                if (controller == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.btnPlay) {
                    // Play or pause is chosen from the static player's own state, not the
                    // controller's. With no player the button sends play.
                    if (MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
                        controller.getTransportControls().pause();
                    } else {
                        controller.getTransportControls().play();
                    }
                } else if (id == R.id.btnNext) {
                    controller.getTransportControls().skipToNext();
                } else if (id == R.id.btnPrevious) {
                    controller.getTransportControls().skipToPrevious();
                } else if (id == R.id.btnRepeat) {
                    isRepeat = !isRepeat;
                    btnRepeat.setAlpha(isRepeat ? 1f : 0.5f);
                } else if (id == R.id.btnAdd) {
                    addToPlaylist();
                }
            }
        };
        // One listener serves all five buttons and dispatches by view id.
        for (int id : new int[]{R.id.btnPlay, R.id.btnNext, R.id.btnPrevious, R.id.btnRepeat, R.id.btnAdd}) {
            findViewById(id).setOnClickListener(buttons);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released. The progress is in milliseconds
                // because update sets the maximum to the duration.
                if (controller != null) {
                    controller.getTransportControls().seekTo(seekBar.getProgress());
                }
            }
        });

        // Only a fresh creation reads the extra. After recreation, such as on rotation,
        // savedInstanceState is set, media stays null, and the song is not restarted.
        final String media = savedInstanceState == null ? getIntent().getStringExtra("play") : null;
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicServicePlay.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        controller = new MediaControllerCompat(PlayerActivity.this, mediaBrowser.getSessionToken());
                        // Removing the extra keeps a later reconnect, after onStop and onStart,
                        // from starting the song again.
                        if (media != null && getIntent().hasExtra("play")) {
                            getIntent().removeExtra("play");
                            controller.getTransportControls().playFromMediaId(media, null);
                        }
                    }
                }, null);
    }

    /** Follows the position and the play state every half second. */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            try {
                // The maximum is the duration and the progress is the position, both in
                // milliseconds. A player that is still preparing can throw IllegalStateException,
                // which is skipped.
                if (MediaPlayerAdapter.mMediaPlayer != null) {
                    seekBar.setMax(MediaPlayerAdapter.mMediaPlayer.getDuration());
                    seekBar.setProgress(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition());
                    btnPlay.setText(MediaPlayerAdapter.mMediaPlayer.isPlaying() ? R.string.txt_pause : R.string.txt_play);
                }
            } catch (IllegalStateException ignored) {
            }
            // The poll reschedules itself even after a failure and keeps running until onStop
            // removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart connects and each onStop disconnects, so the browser is connected only
        // while the screen is visible.
        mediaBrowser.connect();
        handler.post(update);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name recorded before opening is saved, and "PlayerActivity" stands in while
        // this screen is in front. Opened from HomeFragment, from is "HomeFragment", and onPause
        // puts it back.
        from = MediaPlayerAdapter.getClassName();
        MediaPlayerAdapter.setClassName("PlayerActivity");
    }

    @Override
    protected void onPause() {
        MediaPlayerAdapter.setClassName(from);
        super.onPause();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(update);
        mediaBrowser.disconnect();
        super.onStop();
    }

    /**
     * Adds the playing song to a playlist, or the playing file to an offline playlist: an existing
     * one from the list, or a new one.
     */
    void addToPlaylist() {
        // The mode is captured when the dialog opens, so the list, the title and both add paths
        // all use the same mode even if ViewON or ViewOFF runs later.
        final boolean off = isOff;
        final SqLiteQuerys sqLiteQuerys = new SqLiteQuerys(this);
        // labelAdapter receives this list, and the position of a tapped row indexes it to get the
        // playlist id.
        final ArrayList<Integer> labelIds = new ArrayList<>();
        ListView listView = new ListView(this);
        listView.setAdapter(Playlist_Fragment.labelAdapter(this, sqLiteQuerys, off, labelIds));
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(off ? R.string.txt_add_off : R.string.txt_add)
                .setView(listView)
                .setPositiveButton(R.string.txt_new_playlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A new playlist is created first, and the callback then adds the song
                        // under the id it received.
                        Playlist_Fragment.newLabel(PlayerActivity.this, off, new Playlist_Fragment.OnLabelCreated() {
                            @Override
                            public void onCreated(SqLiteQuerys queries, int labelId) {
                                addSong(queries, off, labelId);
                            }
                        });
                    }
                })
                .create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addSong(sqLiteQuerys, off, labelIds.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void addSong(SqLiteQuerys sqLiteQuerys, boolean off, int labelId) {
        Playlist song = new Playlist();
        // An offline song stores its file path as both video id and link, with type 0. A streamed
        // song stores its video id and a watch URL built from it, with type 1.
        song.setVideoId(off ? MediaPlayerAdapter.getDataFilePath() : MediaPlayerAdapter.getVideoId());
        song.setTitle(MediaPlayerAdapter.getDataTitle());
        song.setLink(off ? MediaPlayerAdapter.getDataFilePath() : "https://www.youtube.com/watch?v=" + MediaPlayerAdapter.getVideoId());
        song.setCatId(labelId);
        song.setType(off ? 0 : 1);
        song.setActive(1);
        song.setPlayTime("");
        song.setIcon(MediaPlayerAdapter.getIconLink());
        if (off) {
            sqLiteQuerys.INSERT_DATA_OFF(song);
        } else {
            sqLiteQuerys.INSERT_DATA(song);
        }
        // The toast follows the insert on both the online and the offline path.
        Toast.makeText(this, R.string.txt_added, Toast.LENGTH_SHORT).show();
    }
}
