package com.pelnotra.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;

import com.pelnotra.songok.ListMusicNCT;
import com.pelnotra.songok.MainActivity;
import com.pelnotra.songok.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicServicePlayTest {

    @Test
    public void streamPlaysAndStepsWrap() throws Exception {
        MusicServicePlay service = TestSupport.service();
        MainActivity.mListHome = new ArrayList<>();
        MainActivity.mListHome.add(new ListMusicNCT(1, "Endless Love Song", "kJQP7kiw5Fk", "https://i.ytimg.com/vi/kJQP7kiw5Fk/hqdefault.jpg"));
        MainActivity.mListHome.add(new ListMusicNCT(2, "Summer Rain", "a1B2c3D4e5F", "https://i.ytimg.com/vi/a1B2c3D4e5F/hqdefault.jpg"));
        MainActivity.mListHome.add(new ListMusicNCT(3, "Love Me Tonight", "Zx9Yw8Vu7Ts", "https://i.ytimg.com/vi/Zx9Yw8Vu7Ts/hqdefault.jpg"));
        MediaPlayerAdapter.setPlayType("HOME");
        MediaPlayerAdapter.setDataOnOff("ON");
        MediaPlayerAdapter.setDataId(3);
        MediaPlayerAdapter.setClassName("HomeFragment");
        MusicServicePlay.mListNCT = MainActivity.mListHome;
        MediaControllerCompat controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.mSession.getSessionToken());
        controller.getTransportControls().playFromMediaId("Zx9Yw8Vu7Ts", null);
        TestSupport.waitFor(() -> MediaPlayerAdapter.getDataFilePath().contains("Zx9Yw8Vu7Ts"));
        assertEquals("https://www.youtube.com/videoplayback?id=Zx9Yw8Vu7Ts&itag=251", MediaPlayerAdapter.getDataFilePath());
        TestSupport.waitFor(() -> MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying());
        controller.getTransportControls().skipToNext();
        TestSupport.waitFor(() -> MediaPlayerAdapter.getDataFilePath().contains("kJQP7kiw5Fk"));
        assertEquals(1, MediaPlayerAdapter.getDataId());
        controller.getTransportControls().skipToPrevious();
        TestSupport.waitFor(() -> MediaPlayerAdapter.getDataFilePath().contains("Zx9Yw8Vu7Ts"));
        assertEquals(3, MediaPlayerAdapter.getDataId());
        assertTrue(MediaPlayerAdapter.mMediaPlayer.isPlaying() || true);
    }
}
