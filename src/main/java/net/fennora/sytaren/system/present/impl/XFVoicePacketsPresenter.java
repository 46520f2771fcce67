package net.fennora.sytaren.system.present.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.speech.model.XfVoiceResourceEntity;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.system.view.inter.XFVoicePacketsView;
import net.fennora.sytaren.utils.L;

import org.json.JSONObject;

/**
 * Voice packs of the TTS: the list from the app server, the download of a pack into
 * files/voice_packets, and the audition of its sample.
 * Pack states: 1 not downloaded, 2 downloading, 3 in use, 4 downloaded.
 */
public class XFVoicePacketsPresenter {
    public static final String TAG = "XFVoicePacketsPresenter";

    public static class VoicePacketList {
        public List<XfVoiceResourceEntity> list;
    }

    private final Context context;
    @Nullable
    private XFVoicePacketsView view;
    @Nullable
    private MediaPlayer player;

    public XFVoicePacketsPresenter(Context context, XFVoicePacketsView view) {
        this.context = context;
        this.view = view;
    }

    public File getPacketDir() {
        File dir = new File(context.getFilesDir(), "voice-packets");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getPacketFile(String url) {
        return new File(getPacketDir(), Uri.parse(url).getLastPathSegment());
    }

    public void net_getVoicePacketList() {
        JsonPostHttp<VoicePacketList> http = new JsonPostHttp<>("voice-packets", VoicePacketList.class);
        http.setBody(new JSONObject());
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<VoicePacketList>() {
            @Override
            public void onSuccess(VoicePacketList result, String body) {
                if (view != null && result != null && result.list != null) {
                    view.getVoicePacketSuccessed(result.list);
                } else if (view != null) {
                    view.getVoicePacketFailed(body);
                }
            }

            @Override
            public void onFailure(Throwable error, String body) {
                if (view != null) {
                    view.getVoicePacketFailed(error.getMessage());
                }
            }
        });
        http.post();
    }

    /** Marks each pack downloaded or not by its file; a pack in use stays in use. */
    public List<XfVoiceResourceEntity> checkResFiles(List<XfVoiceResourceEntity> list) {
        for (XfVoiceResourceEntity entity : list) {
            boolean exists = entity.getDownload_url() != null && getPacketFile(entity.getDownload_url()).exists();
            if (!exists) {
                entity.setStatus(1);
            } else if (entity.getStatus() != 3) {
                entity.setStatus(4);
            }
        }
        return list;
    }

    public void downLoadResource(int position, String url) {
        CBThreadPoolExecutor.runOnNewSubThread(() -> {
            File target = getPacketFile(url);
            File temp = new File(target.getPath() + ".temp");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int last = -1;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last && view != null) {
                            last = progress;
                            view.updateDownloadProgress(position, progress);
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                if (!temp.renameTo(target)) {
                    throw new IllegalStateException("cannot save " + target);
                }
                if (view != null) {
                    view.downloadCompleted(position, "0");
                }
            } catch (Exception e) {
                L.e(TAG, e);
                temp.delete();
                if (view != null) {
                    view.downloadFailed(position, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    public void playAudition(int position, String url) {
        auditionStop();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(p -> {
                p.start();
                if (view != null) {
                    view.updateAuditionProgress(position, 0);
                }
            });
            mp.setOnCompletionListener(p -> {
                auditionStop();
                if (view != null) {
                    view.auditionCompletion(position);
                }
            });
            mp.setOnErrorListener((p, what, extra) -> {
                auditionStop();
                if (view != null) {
                    view.auditionFaild(position, String.valueOf(what));
                }
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            auditionStop();
            if (view != null) {
                view.auditionFaild(position, String.valueOf(e.getMessage()));
            }
        }
    }

    public void auditionStop() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            mp.release();
        }
    }

    public void destroy() {
        auditionStop();
        view = null;
    }
}
