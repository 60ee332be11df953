/*
 * Runs a media browser service whose session callback plays either streamed songs, found by id in
 * lists held by MainActivity, or local audio files from a music folder. A play or skip in the ON
 * or ONLIST modes first computes the next list id. loadPlayer then resolves an audio URL in the
 * background, and its onPostExecute updates the screens, the metadata and the played history
 * before handing the URL to the player adapter. Offline songs come from getPlayList's folder scan,
 * walked by index, or from the offline playlist, walked by id, and playSongOff shows them. State
 * is shared through MediaPlayerAdapter's static fields (path, id, title, mode, play type), static
 * weak view references and static counters, and every play path builds metadata and runs onPrepare
 * before playFromMedia, while MediaPlayerListener turns the player's state reports into foreground
 * and notification changes.
 */
package com.pelnotra.mediaplayer;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.audio.musicword.player.YTException;
import com.audio.musicword.player.YTGetPlayer;
import com.audio.musicword.player.model.formats.AudioFormat;
import com.pelnotra.model.Image;
import com.pelnotra.playlist.Played;
import com.pelnotra.playlist.SqLiteQuerys;
import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.PlayerActivity;
import com.pelnotra.songok.R;
import com.pelnotra.songok.UnicodeString;
import com.pelnotra.songok.fragment.HomeFragment;
import com.pelnotra.songok.fragment.OffFragment;
import com.pelnotra.songok.fragment.Playlist_DetailOff_Fragment;
import com.pelnotra.songok.fragment.Playlist_Detail_Fragment;
import com.pelnotra.songok.fragment.Playlist_Fragment;
import com.pelnotra.songok.fragment.Search_Fragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Acts as a bound browser service and, once playback starts, also as a started foreground service.
 * The session, the player adapter and the notification manager are created in onCreate and torn
 * down in onDestroy.
 */
public class MusicServicePlay extends MediaBrowserServiceCompat {

    public static final String TAG = "MusicServicePlay";

    /**
     * Offline folder used below Android R; getPlayList picks between this and MEDIA_PATH11 by SDK
     * level. Both paths are computed when the service object is constructed.
     */
    String MEDIA_PATH10= Environment.getExternalStorageDirectory().getAbsolutePath()+"/MPlayerOK";
    String MEDIA_PATH11= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()+"/MPlayerOK";

    /**
     * Offline folder songs as maps with the keys songTitle, songPath, songDate and songIcon.
     * getPlayList clears and refills this same list object and returns it, so assigning its result
     * back here keeps one instance.
     */
    public ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    /**
     * Position in songsList of the folder song now playing. onPlayFromMediaId sets it by matching
     * the path, and the folder-mode skips move it by one with wrap-around, so it only makes sense
     * against a list scanned in the same order.
     */
    private int currentSongIndex = 0;

    /**
     * Carries transport controls, metadata and playback state; its token is handed to the browser
     * framework in onCreate.
     */
    public MediaSessionCompat mSession;
    /**
     * Player wrapper whose state changes come back through the MediaPlayerListener given to it at
     * construction.
     */
    public PlayerAdapter mPlayback;
    /**
     * Kept in a field so loadPlayer can reach mPreparedMedia and onSkipToNext from outside the
     * session callbacks.
     */
    public MediaSessionCallback mCallback;

    public MediaNotificationManager mMediaNotificationManager;
    /**
     * True from the first startForegroundService call until playback stops, so the service is
     * started at most once per playing period.
     */
    public boolean mServiceInStartedState;


    /**
     * Path last given to playSongOff.
     */
    public static String mediaId;
    /**
     * Candidate list id computed by the next and previous lookups; it starts at 1 and is left at
     * the id where the last search stopped.
     */
    public static Integer idMedia=1;
    /**
     * idPlay holds the id of the last entry getMusicNCT matched, which playSongNCT and the stream
     * retry read; countNext counts failed stream lookups in a row and a successful lookup resets
     * it to 1.
     */
    static int idPlay=1, countNext = 1;
    /**
     * Video id of the last entry getMusicNCT matched.
     */
    public static String idYou;
    /**
     * The audio address the last stream lookup found, or null when it found none.
     */
    static String urlPlayer = null;

    /**
     * List that the id-based navigation reads. NextMusicNCT and PrevMusicNCT replace it with one
     * of MainActivity's lists chosen by play type, and the offline variants replace it with the
     * offline playlist, so it follows the last lookup.
     */
    public static ArrayList<ListMusicNCT> mListNCT;
    /**
     * Weak references to views that the activity and fragments publish as static fields.
     * onLoadActivity and ViewTitleBack rebuild them before use, and get() may yield null, which
     * the callers absorb in try blocks.
     */
    public static WeakReference<TextView> textViewTitle, songTitleLabel, songTitleLabel2;
    public static WeakReference<ImageView> imageView, imgBg, imageDisk;
    public static WeakReference<ProgressBar> progress_bar;

    /**
     * The session token must be set here so browser clients can connect. The listener passed to
     * the adapter is what moves the service in and out of the foreground, and the folder is
     * scanned once up front so songsList has content before any offline command arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new MediaSession.
        mSession = new MediaSessionCompat(this, "MusicService");
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        // These flags let the session receive hardware buttons, transport controls and the queue
        // add and remove calls handled by MediaSessionCallback.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);

        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());

        onLoadActivity();

        songsList = getPlayList();

        // Keeps mListNCT non-null for getMusicNCT and the min and max scans when no screen has
        // supplied a list yet.
        if (mListNCT == null) {
            mListNCT = new ArrayList<>();
        }
    }

    /**
     * Re-wraps PlayerActivity's current static views, so the references follow whatever views that
     * activity holds when this is called; playSongOff and playSongNCT call it before touching the
     * UI.
     */
    public void onLoadActivity(){
        songTitleLabel = new WeakReference<>(PlayerActivity.songTitleLabel);
        imageView = new WeakReference<>(PlayerActivity.imageView);
        imgBg = new WeakReference<>(PlayerActivity.imgBg);
        progress_bar = new WeakReference<>(PlayerActivity.progress_bar);

        if (mListNCT == null) {
            mListNCT = new ArrayList<>();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands the notification's and headset's media buttons to the session.
        MediaButtonReceiver.handleIntent(mSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: notification resources, then the player, then the session,
        // which must not be used after release.
        mMediaNotificationManager.onDestroy();
        mPlayback.stop();
        mSession.release();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        // Every client, whatever its package or uid, receives the same root id from MusicLibrary
        // and no extras.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

        // The parent id is not consulted: any parent yields MusicLibrary's full item list, sent
        // synchronously.
        result.sendResult(MusicLibrary.getMediaItems());
    }

    /**
     * Shows the current title and cover on the mini player of the screen named by {@code Class}.
     */
    private void ViewTitleBack(String Class,String text) {
        // Each branch shows the title in both labels of the named screen and puts the cover on its
        // play button; an unknown name changes nothing. Any exception, such as a screen whose
        // static views are null, is swallowed so a title update does not interrupt playback.
        try{
            if (Class.equals("HomeFragment")){
                songTitleLabel = new WeakReference<>(HomeFragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(HomeFragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(HomeFragment.btnPlaying);
                // A data path containing "http" marks a stream, whose icon link is a URL that
                // Picasso fetches, showing the disc image as placeholder and on error. Otherwise
                // the icon link is a file name inside the app's cache directory.
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    // A cover file over 200 bytes is decoded. A missing file reports length 0, so
                    // it falls back to the bundled disc image just as tiny files do.
                    if (checkFile.length() > 200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("Playlist_Detail_Fragment")){
                // This branch and the fragment branches after it repeat the HomeFragment steps
                // against their own static views.
                songTitleLabel = new WeakReference<>(Playlist_Detail_Fragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(Playlist_Detail_Fragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(Playlist_Detail_Fragment.btnPlaying);
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    if (checkFile.length()>200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("Playlist_DetailOff_Fragment")){
                songTitleLabel = new WeakReference<>(Playlist_DetailOff_Fragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(Playlist_DetailOff_Fragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(Playlist_DetailOff_Fragment.btnPlaying);
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    if (checkFile.length() > 200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("Playlist_Fragment")){
                songTitleLabel = new WeakReference<>(Playlist_Fragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(Playlist_Fragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(Playlist_Fragment.btnPlaying);
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    if (checkFile.length() > 200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("Search_Fragment")){
                songTitleLabel = new WeakReference<>(Search_Fragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(Search_Fragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(Search_Fragment.btnPlaying);
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    if (checkFile.length() > 200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("OffFragment")){
                songTitleLabel = new WeakReference<>(OffFragment.txtPlaying);
                songTitleLabel.get().setText(text);
                songTitleLabel2 = new WeakReference<>(OffFragment.txtPlaying2);
                songTitleLabel2.get().setText(text);
                imageDisk = new WeakReference<>(OffFragment.btnPlaying);
                if (MediaPlayerAdapter.getDataFilePath().contains("http")){
                    Picasso.with(getApplicationContext())
                            .load(MediaPlayerAdapter.getIconLink())
                            .placeholder(R.mipmap.discplay)
                            .error(R.mipmap.discplay)
                            .into(imageDisk.get());
                }else {
                    String dir = getApplicationContext().getCacheDir().getAbsolutePath()+"/";
                    File checkFile = new File(dir + MediaPlayerAdapter.getIconLink());
                    if (checkFile.length() > 200) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(dir + MediaPlayerAdapter.getIconLink());
                        imageDisk.get().setImageBitmap(myBitmap);
                    } else {
                        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.discplay);
                        imageDisk.get().setImageBitmap(myBitmap);
                    }
                }
            }else if (Class.equals("PlayerActivity")){
                // The full player screen gets only its title here; playSongOff or playSongNCT sets
                // its cover.
                textViewTitle = new WeakReference<>(PlayerActivity.songTitleLabel);
                textViewTitle.get().setText(text);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Smallest id found by a linear scan: ids {3, 1, 7} give 1. An empty list gives
     * Integer.MAX_VALUE, and a null list or a null id ends the scan through the caught exception,
     * returning the minimum found so far.
     */
    public int getMinNCT(ArrayList<ListMusicNCT> musicNCTS) {
        int MinNCT = Integer.MAX_VALUE;
        try{
            for (int i=0; i < musicNCTS.size(); i++) {
                if (musicNCTS.get(i).getId() < MinNCT) {
                    MinNCT = musicNCTS.get(i).getId();
                }
            }
        } catch (Exception ignored){
        }
        return MinNCT;
    }

    /**
     * Mirror of getMinNCT: ids {3, 1, 7} give 7, and an empty list gives Integer.MIN_VALUE.
     */
    public int getMaxNCT(ArrayList<ListMusicNCT> musicNCTS) {
        int MaxNCT = Integer.MIN_VALUE;
        try{
            for (int i=0; i < musicNCTS.size(); i++) {
                if (musicNCTS.get(i).getId() > MaxNCT) {
                    MaxNCT = musicNCTS.get(i).getId();
                }
            }
        } catch (Exception ignored){
        }
        return MaxNCT;
    }

    public String NextMusicNCT(){
        try{
            // The home list is the default. The four checks below compare a single play type, so
            // at most one of them replaces it, and the chosen list stays in mListNCT for
            // playSongNCT.
            mListNCT = MainActivity.mListHome;
            if (MediaPlayerAdapter.getPlayType().equals("SEARCH")) {
                mListNCT = MainActivity.mListSearch;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYLIST")) {
                mListNCT = MainActivity.mListPlaylist;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYED")) {
                mListNCT = MainActivity.mListPlayed;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYLISTOFF")) {
                mListNCT = MainActivity.mListPlaylistOff;
            }

            // Picks the id after the current one and wraps from the largest id to the smallest.
            // With ids 1..5: 1→2, 3→4, 5→1. Ids are not assumed to be contiguous: an id missing
            // from the list is passed over. For an empty list the minimum is MAX_VALUE and the
            // maximum is MIN_VALUE, so idMedia becomes MAX_VALUE and the lookup returns null,
            // which onSkipToNext treats as a failure.
            if (MediaPlayerAdapter.getDataId() == getMinNCT(mListNCT)){
                idMedia = MediaPlayerAdapter.getDataId()+1;
            }else if (MediaPlayerAdapter.getDataId() == getMaxNCT(mListNCT)){
                idMedia = getMinNCT(mListNCT);
            }else {
                idMedia = MediaPlayerAdapter.getDataId()+1;
            }

            if (idMedia > getMaxNCT(mListNCT)){
                idMedia = getMinNCT(mListNCT);
            }
            // In a non-empty list this walk ends on an entry that has a video id, or at the
            // largest id. Each getMusicNCT call that matches also overwrites idPlay and idYou.
            while (getMusicNCT(idMedia,mListNCT)[2] == null && idMedia < getMaxNCT(mListNCT)){
                idMedia++;
            }
            // The id is looked up again so the return carries the video id. The matching call
            // leaves idPlay on this entry, which playSongNCT later displays after the stream
            // resolves.
            return getMusicNCT(idMedia,mListNCT)[2];
        }catch (Exception ignored){
            // On any exception the current video id comes back, so the caller fetches the stream
            // already playing again.
            return MediaPlayerAdapter.getVideoId();
        }

    }

    public String PrevMusicNCT(){
        try{
            mListNCT = MainActivity.mListHome;
            if (MediaPlayerAdapter.getPlayType().equals("SEARCH")) {
                mListNCT = MainActivity.mListSearch;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYLIST")) {
                mListNCT = MainActivity.mListPlaylist;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYED")) {
                mListNCT = MainActivity.mListPlayed;
            }
            if (MediaPlayerAdapter.getPlayType().equals("PLAYLISTOFF")) {
                mListNCT = MainActivity.mListPlaylistOff;
            }

            // With ids 1..5: 1 wraps to 5, 5 goes to 4 and 3 goes to 2. The maximum branch gives
            // the same id as the general case would.
            if (MediaPlayerAdapter.getDataId() == getMinNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT);
            }else if (MediaPlayerAdapter.getDataId() == getMaxNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT)-1;
            }else {
                idMedia = MediaPlayerAdapter.getDataId()-1;
            }

            // Reached when the current id lies below the list's range or the list is empty. For an
            // empty list idMedia becomes Integer.MIN_VALUE and the lookup below returns null.
            if (idMedia < getMinNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT);
            }
            // Walks down over ids that have no entry: with ids {1, 4, 5} and current id 4, it
            // tries 3 and 2 before settling on 1.
            while (getMusicNCT(idMedia,mListNCT)[2] == null && idMedia > getMinNCT(mListNCT)){
                idMedia--;
            }
            return getMusicNCT(idMedia,mListNCT)[2];
        }catch (Exception ignored){
            return MediaPlayerAdapter.getVideoId();
        }
    }

    /**
     * Uses the same id arithmetic as NextMusicNCT but is fixed to the offline playlist and returns
     * the whole entry as [id, title, video id field, icon]. The caller uses the video id field as
     * the file path. An empty or unmatched list yields four nulls, and this method has no catch of
     * its own.
     */
    public String[] NextMusicNCTOFF(){
            mListNCT = MainActivity.mListPlaylistOff;

            if (MediaPlayerAdapter.getDataId() == getMinNCT(mListNCT)){
                idMedia = MediaPlayerAdapter.getDataId()+1;
            }else if (MediaPlayerAdapter.getDataId() == getMaxNCT(mListNCT)){
                idMedia = getMinNCT(mListNCT);
            }else {
                idMedia = MediaPlayerAdapter.getDataId()+1;
            }

            if (idMedia > getMaxNCT(mListNCT)){
                idMedia = getMinNCT(mListNCT);
            }
            while (getMusicNCT(idMedia,mListNCT)[2] == null && idMedia < getMaxNCT(mListNCT)){
                idMedia++;
            }

            return getMusicNCT(idMedia,mListNCT);
    }

    /**
     * Previous-entry counterpart of NextMusicNCTOFF, using PrevMusicNCT's arithmetic; from the
     * smallest id it wraps to the largest.
     */
    public String[] PrevMusicNCTOFF(){
            mListNCT = MainActivity.mListPlaylistOff;

            if (MediaPlayerAdapter.getDataId() == getMinNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT);
            }else if (MediaPlayerAdapter.getDataId() == getMaxNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT)-1;
            }else {
                idMedia = MediaPlayerAdapter.getDataId()-1;
            }

            if (idMedia < getMinNCT(mListNCT)){
                idMedia = getMaxNCT(mListNCT);
            }
            while (getMusicNCT(idMedia,mListNCT)[2] == null && idMedia > getMinNCT(mListNCT)){
                idMedia--;
            }

            return getMusicNCT(idMedia,mListNCT);
    }

    /**
     * Fills slots 0 to 3 with the id, title, video id and icon of the entry whose id equals idx,
     * comparing with Integer.equals rather than by reference. The scan does not stop at a match,
     * so with duplicate ids the last one wins. No match leaves four nulls, an exception mid-scan
     * returns whatever was filled, and the parameter hides the field of the same name.
     */
    public String[] getMusicNCT(Integer idx,ArrayList<ListMusicNCT> mListNCT){
        String[] info = new String[4];
        try{
            for (int i=  0; i < mListNCT.size(); i++) {
                if (mListNCT.get(i).getId().equals(idx)) {
                    info[0] = mListNCT.get(i).getId().toString();
                    info[1] = mListNCT.get(i).getTitle();
                    info[2] = mListNCT.get(i).getVideoId();
                    info[3] = mListNCT.get(i).getIcon();
                    idYou = mListNCT.get(i).getVideoId();
                    idPlay = mListNCT.get(i).getId();
                }
            }
        } catch (Exception ignored){
        }

        return info;
    }

    /**
     * Points the adapter at a local file and shows it. The cover name is the title passed through
     * UniReplace plus ".jpg", looked up in the cache directory, which matches the songIcon that
     * getPlayList builds. Each caller then runs onPrepare, which reads MusicLibrary.getMetadata().
     */
    public void playSongOff(String mediaId, String name) {
        try {
            onLoadActivity();
            MediaPlayerAdapter.setDataFilePath(mediaId);
            MusicServicePlay.mediaId = mediaId;
            UnicodeString unicodeString = new UnicodeString();
            String dir = getApplication().getCacheDir().getAbsolutePath()+"/";
            String Icon = unicodeString.UniReplace(name+".jpg");
            MediaPlayerAdapter.setIconLink(Icon);
            MediaPlayerAdapter.setDataTitle(name);
            // ViewTitleBack reads the icon link just stored in the adapter, so that link must be
            // set first.
            ViewTitleBack(MediaPlayerAdapter.getClassName(),name);

            MusicLibrary.createMediaMetadataCompat(
                    mediaId,
                    ""+name,
                    getResources().getString(R.string.txt_intro),
                    getResources().getString(R.string.txt_title),
                    getResources().getString(R.string.app_name));

            // The full player's title view may be absent; a null reference is swallowed here.
            try{
                songTitleLabel.get().setText(name);
            } catch (Exception ignored){
            }

            File checkFile = new File(dir + Icon);
            // Requires a file over 100 bytes, a lower bar than the 200 used for the mini player.
            // The cover is shown as is, passed through Image.blur with 50 for the background, and
            // stored in the adapter.
            if (checkFile.exists() && checkFile.length() > 100) {
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(dir + Icon);
                    imageView.get().setImageBitmap(myBitmap);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(Image.blur(myBitmap,50));
                    imgBg.get().setBackgroundDrawable(bitmapDrawable);
                    MediaPlayerAdapter.setBitmap(myBitmap);
                } catch (Exception e) {
                    System.out.println("URL Pasing Excpetion = " + e);
                }
            } else {
                // Without a usable cover the bundled disc icon and a blurred stock background are
                // used, and the icon is stored in the adapter in place of a cover.
                Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.disc_icon);
                imageView.get().setImageBitmap(bitmapIcon);
                Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_noimg);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(Image.blur(bitmapBg,50));
                imgBg.get().setBackgroundDrawable(bitmapDrawable);
                MediaPlayerAdapter.setBitmap(bitmapIcon);
            }

        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<HashMap<String, String>> getPlayList(){
        UnicodeString unicodeString = new UnicodeString();
        String dir = getApplication().getCacheDir().getAbsolutePath()+"/";

        // Rebuild the list from scratch on every scan
        songsList.clear();

        File home;
        // Android R and later read a subfolder of the public Music directory; older versions read
        // the folder at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            home = new File(MEDIA_PATH11);
        } else {
            home = new File(MEDIA_PATH10);
        }
        // listFiles returns null when the folder is missing or unreadable. In that case only a log
        // line is written and the list stays empty.
        if(home.listFiles(new FileExtensionFilter()) != null) {
            if(Objects.requireNonNull(home.listFiles(new FileExtensionFilter())).length > 0) {
                for (File file : Objects.requireNonNull(home.listFiles(new FileExtensionFilter()))) {
                    Date lastModDate = new Date(file.lastModified());
                    // Modification time as month/day/year text with a 24-hour clock.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String date_modify = formatter.format(lastModDate);

                    // Both accepted extensions are four characters long, so cutting four
                    // characters strips the extension: "song.mp3" becomes "song".
                    String safeTitle = file.getName().substring(0, file.getName().length() - 4);
                    String Icon = dir + unicodeString.UniReplace(safeTitle+".jpg");

                    HashMap<String, String> song = new HashMap<String, String>();
                    song.put("songTitle", file.getName().substring(0, file.getName().length() - 4));
                    song.put("songPath", file.getPath());
                    song.put("songDate", date_modify);
                    song.put("songIcon", Icon);
                    songsList.add(song);
                }
            }
        } else {
            Log.i("TAB ERR","KEY BACK");
        }
        // The list is reversed from the order listFiles returned, an order the platform does not
        // define, and index positions follow this reversed order.
        Collections.reverse(songsList);

        return songsList;

    }


    // For Offline
    public static class FileExtensionFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Matching is case-sensitive, so "SONG.MP3" is not listed.
            return (name.endsWith(".mp3") || name.endsWith(".m4a"));
        }
    }

    /**
     * Callback de chamada da {@link MediaSessionCompat}
     **/
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Session queue built by onAddQueueItem and onRemoveQueueItem. It is republished to the
         * session on each change, but nothing in this class plays from it.
         */
        private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
        /**
         * Metadata from the last onPrepare. onPlay, the skip paths and loadPlayer pass it to
         * playFromMedia and to the repeat-on-completion replay.
         */
        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue id is the description's hash code.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // A controller's description arrives as a new object, so the item is found by media id.
            for (MediaSessionCompat.QueueItem item : mPlaylist) {
                if (Objects.equals(item.getDescription().getMediaId(), description.getMediaId())) {
                    mPlaylist.remove(item);
                    break;
                }
            }
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            // Re-read on every call rather than cached, so each prepare that follows playSongOff
            // or playSongNCT publishes MusicLibrary's current metadata.
            mPreparedMedia = MusicLibrary.getMetadata();
            mSession.setMetadata(mPreparedMedia);
            if (!mSession.isActive()) {
                // onStop deactivates the session, so this call turns it back on for the next song.
                mSession.setActive(true);
            }
        }

        private boolean isReadyToPlay() {
            // Returns true unconditionally, so the guards in onPlay and the skip methods never
            // return early.
            return true;
        }

        @Override
        public void onPlay() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            // Covers a play command that arrives before any prepare, such as one from a media
            // button.
            if (mPreparedMedia == null) {
                onPrepare();
            }
            // Plays whatever path the adapter holds: a file path, or a stream URL that
            // onPostExecute set.
            mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
            // The listeners are attached after playFromMedia so they land on the player instance
            // that call leaves in the adapter's static field.
            if (MediaPlayerAdapter.mMediaPlayer != null) {
                MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Repeat replays the same path with the same metadata; otherwise
                        // completion advances exactly as a skip-next command would.
                        if (PlayerActivity.isRepeat) {
                            mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
                        } else {
                            onSkipToNext();
                        }
                    }
                });
                MediaPlayerAdapter.mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d("MediaPlayer", "onDestroysnd: " + what);
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                // start of buffering
                                try {
                                    if (progress_bar.get() != null) {
                                        progress_bar.get().setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ignored) {

                                }
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                // end of buffering
                                try {
                                    if (progress_bar.get() != null) {
                                        progress_bar.get().setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {

                                }
                                break;
                        }
                        return false;
                    }
                });
            }
            // A path that names an existing file switches PlayerActivity to its offline view, and
            // anything else, such as a stream URL, to its online view; failures of these static
            // calls are ignored.
            try{
                File file = new File(MediaPlayerAdapter.getDataFilePath());
                if (file.exists()) {
                    PlayerActivity.ViewOFF();
                } else {
                    PlayerActivity.ViewON();
                }
            }catch (Exception ignored){
            }
        }

        /**
         * Plays the song a screen chose: its id, list and mode are in MediaPlayerAdapter and
         * mListNCT. A stream is resolved by loadPlayer, a file plays at once.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Looked up before branching, from the adapter's current id in mListNCT. In the
            // offline branch info[1] supplies the title, which is null when no entry has that id.
            String[] info = getMusicNCT(MediaPlayerAdapter.getDataId(), mListNCT);
            // In the ON and ONLIST modes mediaId is a video id to resolve in the background;
            // otherwise it is a file path that plays at once.
            if (MediaPlayerAdapter.getDataOnOff().equals("ON") || MediaPlayerAdapter.getDataOnOff().equals("ONLIST")) {
                new loadPlayer().execute(mediaId);
            } else {
                // The folder is rescanned and currentSongIndex is set to the last entry whose path
                // equals mediaId; with no match the index keeps its old value.
                songsList = getPlayList();
                for (int i = 0; i < songsList.size(); i++) {
                    if (mediaId.equals(songsList.get(i).get("songPath"))) {
                        currentSongIndex = i;
                    }
                }
                // The order is playSongOff, onPrepare, onPlay: the file and title reach the
                // adapter and metadata is built before the session is prepared and playback
                // starts.
                playSongOff(mediaId, info[1]);
                onPrepare();
                onPlay();
            }
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            // Stopping also deactivates the session; the next onPrepare activates it again.
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            // The on/off mode is checked before the play type, so PLAYLISTOFF is reached only when
            // the mode is neither ON nor ONLIST. Any other offline play type falls through to the
            // folder walk.
            if (MediaPlayerAdapter.getDataOnOff().equals("ON") || MediaPlayerAdapter.getDataOnOff().equals("ONLIST")){
                String videoId = NextMusicNCT();
                // A null videoId means the list is empty. Playback stops and a toast is shown.
                if (videoId == null) {
                    onStop();
                    Log.d("MediaPlayer", "Failed to open file: "+"onStop2");
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.txt_player_cannot), Toast.LENGTH_LONG).show();
                } else {
                    // Lookup and playback continue in loadPlayer; NextMusicNCT has already left
                    // idPlay on the chosen entry.
                    new loadPlayer().execute(videoId);
                }
            } else if (MediaPlayerAdapter.getPlayType().equals("PLAYLISTOFF")) {
                final String path, title;
                String[] infoIdOK = NextMusicNCTOFF();
                path = infoIdOK[2];
                title = infoIdOK[1];
                // A null path means the offline playlist is empty.
                if (path == null) {
                    onStop();
                    Log.d("MediaPlayer", "Failed to open file: "+"onStop3");
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.txt_player_cannot), Toast.LENGTH_LONG).show();
                } else {
                    // playSongOff stores the path and title. The entry's id is stored so the next
                    // skip continues from it, and a missing id string falls back to 1.
                    playSongOff(path, title);
                    onPrepare();
                    MediaPlayerAdapter.setDataId(infoIdOK[0] != null ? Integer.parseInt(infoIdOK[0]) : 1);
                    mPlayback.playFromMedia(path, mPreparedMedia);
                    if (MediaPlayerAdapter.mMediaPlayer != null) {
                        MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Completion first clears PlayerActivity.playAgain, then repeats
                                // or advances the same way onPlay's listener does.
                                PlayerActivity.playAgain = false;
                                if (PlayerActivity.isRepeat) {
                                    mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
                                } else {
                                    onSkipToNext();
                                }
                            }
                        });
                    }
                }
            } else {
                try {
                    final String path, title;
                    songsList = getPlayList();
                    // Advances with wrap-around: with three songs, index 2 goes back to 0. The
                    // index is applied to the list just rescanned, so a change in the folder
                    // between skips can shift which file it names.
                    if (currentSongIndex < (songsList.size() - 1)) {
                        path = songsList.get(currentSongIndex + 1).get("songPath");
                        title = songsList.get(currentSongIndex + 1).get("songTitle");
                        currentSongIndex = currentSongIndex + 1;
                    } else {
                        // An empty folder makes get(0) throw; the catch below swallows it and
                        // nothing new plays.
                        path = songsList.get(0).get("songPath");
                        title = songsList.get(0).get("songTitle");
                        currentSongIndex = 0;
                    }
                    playSongOff(path, title);
                    onPrepare();
                    mPlayback.playFromMedia(path, mPreparedMedia);
                    if (MediaPlayerAdapter.mMediaPlayer != null) {
                        MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                PlayerActivity.playAgain = false;
                                if (PlayerActivity.isRepeat) {
                                    mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
                                } else {
                                    onSkipToNext();
                                }
                            }
                        });
                    }
                    Log.d(TAG, "SongName NEXT: OFF" );
                } catch (Exception ignored){
                }
            }

        }

        @Override
        public void onSkipToPrevious() {
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }
            if (MediaPlayerAdapter.getDataOnOff().equals("ON") || MediaPlayerAdapter.getDataOnOff().equals("ONLIST")){
                // Same flow as the stream branch of onSkipToNext, with PrevMusicNCT choosing the
                // entry.
                String videoId = PrevMusicNCT();
                if (videoId == null) {
                    onStop();
                    Log.d("MediaPlayer", "Failed to open file: "+"onStop4");
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.txt_player_cannot), Toast.LENGTH_LONG).show();
                } else {
                    new loadPlayer().execute(videoId);
                }
            } else if (MediaPlayerAdapter.getPlayType().equals("PLAYLISTOFF")) {
                final String path, title;
                // Mirrors the PLAYLISTOFF branch of onSkipToNext, with PrevMusicNCTOFF choosing
                // the entry; completion still advances forward.
                String[] infoIdOK = PrevMusicNCTOFF();
                path = infoIdOK[2];
                title = infoIdOK[1];
                if (path == null) {
                    onStop();
                    Log.d("MediaPlayer", "Failed to open file: "+"onStop5");
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.txt_player_cannot), Toast.LENGTH_LONG).show();
                } else {
                    playSongOff(path, title);
                    onPrepare();
                    MediaPlayerAdapter.setDataFilePath(path);
                    MediaPlayerAdapter.setDataId(infoIdOK[0] != null ? Integer.parseInt(infoIdOK[0]) : 1);
                    mPlayback.playFromMedia(path, mPreparedMedia);
                    if (MediaPlayerAdapter.mMediaPlayer != null) {
                        MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                PlayerActivity.playAgain = false;
                                if (PlayerActivity.isRepeat) {
                                    mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
                                } else {
                                    onSkipToNext();
                                }
                            }
                        });
                    }
                }
            } else {
                try {
                    final String path, title;
                    songsList = getPlayList();
                    // Steps back with wrap-around: index 0 goes to the last song, so with three
                    // songs 0 becomes 2. An empty folder throws at get(-1) and the catch swallows
                    // it.
                    if (currentSongIndex > 0) {
                        path = songsList.get(currentSongIndex - 1).get("songPath");
                        title = songsList.get(currentSongIndex - 1).get("songTitle");
                        currentSongIndex = currentSongIndex - 1;
                    } else {
                        path = songsList.get(songsList.size() - 1).get("songPath");
                        title = songsList.get(songsList.size() - 1).get("songTitle");
                        currentSongIndex = songsList.size() - 1;
                    }
                    playSongOff(path, title);
                    onPrepare();
                    MediaPlayerAdapter.setDataFilePath(path);
                    mPlayback.playFromMedia(path, mPreparedMedia);
                    if (MediaPlayerAdapter.mMediaPlayer != null) {
                        MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (PlayerActivity.isRepeat) {
                                    mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mPreparedMedia);
                                } else {
                                    onSkipToNext();
                                }
                            }
                        });
                    }
                    Log.d(TAG, "SongName NEXT: OFF" );
                } catch (Exception ignored){
                }
            }
        }

        @Override
        public void onSeekTo(long position) {
            // Seeking is passed straight to the player adapter.
            mPlayback.seekTo(position);
        }

    }

    // GET URL Youtube
    private class loadPlayer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the lookup, so the progress bar shows while the URL
            // is resolved.
            super.onPreExecute();
            try{
                if (progress_bar.get() != null) {
                    progress_bar.get().setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored){
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try{
                if (progress_bar.get() != null) {
                    progress_bar.get().setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
            try {
                String videoId = params[0];
                // Stored before the lookup, so the played history and NextMusicNCT's error
                // fallback use this video id.
                MediaPlayerAdapter.setVideoId(videoId);
                YTGetPlayer ytGetPlayer = new YTGetPlayer();
                ytGetPlayer.setParserRetryOnFailure(1);
                // Cleared first so a URL from an earlier lookup cannot be returned for this video.
                urlPlayer = null;
                // Each format's URL is probed with one request and only its response code is kept;
                // a format whose probe throws is logged and skipped.
                for (AudioFormat audioFormat : ytGetPlayer.getVideo(videoId).audioFormats()) {
                    try {
                        URL urlCheck = new URL(audioFormat.url());
                        HttpURLConnection urlConnection = (HttpURLConnection) urlCheck.openConnection();
                        int responseCode = urlConnection.getResponseCode();
                        urlConnection.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // The first format in the library's order that answers HTTP 200 and
                            // has itag id 140, 251, 249 or 250 is taken. Both branches do the same
                            // thing, so none of the four ids is preferred over another.
                            if (audioFormat.itag().id() == 140 || audioFormat.itag().id() == 251) {
                                urlPlayer = audioFormat.url();
                                break;
                            } else if (audioFormat.itag().id() == 249 || audioFormat.itag().id() == 250) {
                                urlPlayer = audioFormat.url();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (YTException e) {
                return null;
            }
            // A YTException, or no format that matches and answers, yields null.
            return urlPlayer;
        }

        /**
         * On success the order is: playSongNCT shows the title and cover for idPlay and makes its
         * metadata, which is then prepared, then the URL becomes the data path. Setting the path
         * before playback makes the repeat-on-completion replay the stream URL.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // A success ends a retry run, so a later failure gets its full retries again.
                countNext = 1;
                // playSongNCT runs first so the adapter holds this song's title and icon, which
                // addPlayed then writes to the history.
                playSongNCT();
                mCallback.onPrepare();
                addPlayed();
                MediaPlayerAdapter.setDataFilePath(result);
                mPlayback.playFromMedia(result, mCallback.mPreparedMedia);
                // Same completion and buffering listeners as in onPlay; completion reads
                // mCallback.mPreparedMedia at the moment the song ends.
                if (MediaPlayerAdapter.mMediaPlayer != null) {
                    MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (PlayerActivity.isRepeat) {
                                mPlayback.playFromMedia(MediaPlayerAdapter.getDataFilePath(), mCallback.mPreparedMedia);
                            } else {
                                mCallback.onSkipToNext();
                            }
                        }
                    });
                    MediaPlayerAdapter.mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Log.d("MediaPlayer", "onDestroysnd: " + what);
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // start of buffering
                                    try {
                                        if (progress_bar.get() != null) {
                                            progress_bar.get().setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    // end of buffering
                                    try {
                                        if (progress_bar.get() != null) {
                                            progress_bar.get().setVisibility(View.GONE);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }
                // The bar is hidden once playback has been handed to the adapter; later buffering
                // events toggle it again.
                try{
                    if (progress_bar.get() != null) {
                        progress_bar.get().setVisibility(View.GONE);
                    }
                } catch (Exception ignored){
                }

            } else {
                // The failure toast here is short, unlike the long toast shown when a list yields
                // no next song.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_player_cannot), Toast.LENGTH_SHORT).show();

                try{
                    if (progress_bar.get() != null) {
                        progress_bar.get().setVisibility(View.GONE);
                    }
                } catch (Exception ignored){
                }

                // Retries a failed stream lookup at most four times in a row: a song that plays
                // resets countNext. Each retry moves dataId to the song that failed, idPlay, and
                // onSkipToNext then tries the one after it. Starting from id 5, the attempted ids
                // are 6, 7, 8, 9 and 10, before any wrap to the smallest id.
                if (countNext<=4) {
                    countNext++;
                    MediaPlayerAdapter.setDataId(idPlay);
                    mCallback.onSkipToNext();
                }
            }
        }
    }

    /**
     * Shows the stream entry that idPlay names in mListNCT: its title goes to the adapter and
     * screens, its id to the adapter, its metadata to MusicLibrary, and then Picasso fetches its
     * cover. An idPlay of 0 or less skips everything.
     */
    public void playSongNCT() {
        try {
            onLoadActivity();
            if (idPlay > 0) {
                String[] info = getMusicNCT(idPlay, mListNCT);
                String Icon = info[3];
                MediaPlayerAdapter.setDataTitle(info[1]);
                MediaPlayerAdapter.setIconLink(Icon);
                // As in playSongOff, the icon link is stored before ViewTitleBack reads it.
                ViewTitleBack(MediaPlayerAdapter.getClassName(),info[1]);

                try{
                    // When idPlay has no entry in the list the id string is null, fails to parse,
                    // and the adapter's id stays unchanged.
                    MediaPlayerAdapter.setDataId(Integer.parseInt(info[0]));
                }catch (Exception ignored){
                }

                // With no entry, string concatenation turns the null id and title into the text
                // "null".
                MusicLibrary.createMediaMetadataCompat(
                        ""+info[0],
                        ""+info[1],
                        getResources().getString(R.string.txt_intro),
                        getResources().getString(R.string.txt_title),
                        getResources().getString(R.string.app_name));

                try{
                    songTitleLabel.get().setText(info[1]);
                } catch (Exception ignored){
                }

                // An off-screen ImageView is the Picasso target, so the decoded bitmap can be read
                // back from its drawable.
                final ImageView profile =new ImageView(getApplicationContext());
                Picasso.with(getApplicationContext())
                        .load(Icon)
                        .into(profile, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                final Handler handler = new Handler();
                                // The bitmap is read 20 ms after Picasso reports success; it is
                                // shown, passed through Image.blur with 70 for the background, and
                                // stored in the adapter.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            BitmapDrawable drawable = (BitmapDrawable) profile.getDrawable();
                                            Bitmap myBitmap = drawable.getBitmap();
                                            imageView.get().setImageBitmap(myBitmap);

                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(Image.blur(myBitmap,70));
                                            imgBg.get().setBackgroundDrawable(bitmapDrawable);

                                            MediaPlayerAdapter.setBitmap(myBitmap);
                                        }catch (Exception ex){
                                            Log.d(TAG, "Error: "+ex );
                                        }
                                    }
                                }, 20);

                            }

                            @Override
                            public void onError() {
                                // On a failed load the disc icon stands in, blurred with 50 for
                                // the background; unlike the success path, this does not replace
                                // the adapter's bitmap.
                                try{
                                    Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.disc_icon);
                                    imageView.get().setImageBitmap(bitmapIcon);

                                    BitmapDrawable bitmap = new BitmapDrawable(Image.blur(bitmapIcon,50));
                                    imgBg.get().setBackgroundDrawable(bitmap);

                                }catch (Exception e1){
                                    Log.d(TAG, "Error: "+e1 );
                                }
                            }
                        });
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * The streamed song that starts playing enters the played history once, as its newest entry.
     */
    private void addPlayed() {
        try {
            SqLiteQuerys sqLiteQuerys = new SqLiteQuerys(getApplicationContext());
            sqLiteQuerys.DELETE_DATA_PLAYED(MediaPlayerAdapter.getVideoId());
            Played played = new Played();
            played.setVideoId(MediaPlayerAdapter.getVideoId());
            played.setTitle(MediaPlayerAdapter.getDataTitle());
            // The link is built from the video id, and the title and icon come from what
            // playSongNCT just stored in the adapter.
            played.setLink("https://www.youtube.com/watch?v=" + MediaPlayerAdapter.getVideoId());
            played.setIcon(MediaPlayerAdapter.getIconLink());
            played.setActive(1);
            sqLiteQuerys.INSERT_PLAYED(played);
            sqLiteQuerys.CloseBD();
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e);
        }
    }

    /**
     * Receives the adapter's state reports and forwards each one to the session. Playing, paused
     * and stopped also move the service between foreground, a paused notification and stopped;
     * other states, such as buffering, only reach the session.
     */
    public class MediaPlayerListener extends PlaybackInfoListener {

        private final ServiceManager mServiceManager;

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    mServiceManager.updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
            }
        }

        /**
         * Holds the three service transitions. Playing and paused post under notification id 1005,
         * so each new notification replaces the one before.
         */
        class ServiceManager {

            private void moveServiceToStartedState(PlaybackStateCompat state) {
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state, getSessionToken());

                // Starting the service, not just binding to it, keeps it alive when clients
                // unbind. The flag makes this happen once per playing period, while
                // startForeground below refreshes the notification on every playing report.
                if (!mServiceInStartedState) {
                    ContextCompat.startForegroundService(
                            MusicServicePlay.this,
                            new Intent(MusicServicePlay.this, MusicServicePlay.class));
                    mServiceInStartedState = true;
                }

                startForeground(1005, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // Leaving the foreground with false keeps the notification on screen. Re-posting
                // it under the same id shows the paused controls, while the service can now be
                // stopped.
                stopForeground(false);
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state, getSessionToken());
                mMediaNotificationManager
                        .getNotificationManager()
                        .notify(1005, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // Removes the notification and stops the service; resetting the flag lets the next
                // play start it again.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }
        }
    }

}
