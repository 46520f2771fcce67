package net.fennora.sytaren;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.List;

import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * Takes the folder list from getUserList and acts only on its first entry.
 */
class PhonePalaceGridRoot$12 implements QQMusicApi.DataReceiveListener {
    public final PhonePalaceGridRoot root;
    public final boolean refreshLayer;

    public PhonePalaceGridRoot$12(PhonePalaceGridRoot phonePalaceGridRoot, boolean z) {
        root = phonePalaceGridRoot;
        refreshLayer = z;
    }

    @Override
    public void onReceive(boolean z, String str) {
        List parseArray = GsonUtils.parseArray(str, new TypeToken<List<Data.FolderInfo>>() {
        }.getType());
        // A null, empty or unparseable result, or a null first entry, ends here with no prompt.
        if (parseArray != null && !parseArray.isEmpty()) {
            Data.FolderInfo folderInfo = (Data.FolderInfo) parseArray.get(0);
            if (folderInfo != null) {
                // The folder layer is opened only when refreshLayer is set, and always before
                // playback starts.
                if (refreshLayer) {
                    PhonePalaceGridRoot.openFolderLayer(root, folderInfo);
                }
                PhonePalaceGridRoot.playFolder(root, folderInfo, refreshLayer);
            }
        }
    }
}
