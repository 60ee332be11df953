// Stand-in for the stream extractor: asks the video site's player endpoint for a video's formats.
package com.audio.musicword.player;

import com.audio.musicword.player.model.Itag;
import com.audio.musicword.player.model.Video;
import com.audio.musicword.player.model.formats.AudioFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class YTGetPlayer {

    private int retries = 0;

    public void setParserRetryOnFailure(int retries) {
        this.retries = retries;
    }

    public Video getVideo(String videoId) throws YTException {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "https://www.youtube.com/youtubei/v1/player?videoId=" + URLEncoder.encode(videoId, "UTF-8")).openConnection();
                if (connection.getResponseCode() == 404) {
                    throw new YTException("No video " + videoId);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray formats = new JSONObject(out.toString("UTF-8"))
                        .getJSONObject("streamingData").getJSONArray("adaptiveFormats");
                List<AudioFormat> audioFormats = new ArrayList<>();
                for (int i = 0; i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    if (format.getString("mimeType").startsWith("audio/")) {
                        audioFormats.add(new AudioFormat(format.getString("url"), new Itag(format.getInt("itag"))));
                    }
                }
                return new Video(audioFormats);
            } catch (YTException e) {
                throw e;
            } catch (Exception e) {
                if (attempt >= retries) {
                    throw new YTException("Cannot read video " + videoId + ": " + e);
                }
            }
        }
    }
}
