package net.fennora.sytaren.sdk_communication;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.fennora.sytaren.common.base.MediaProjectService;

public class FennoRaRVHelper {
    public int mCurrentLevel;
    public static final int OVER_LAY_TYPE_LOCKED = 0x7FFFFFFF;
    public static final int OVER_LAY_TYPE_TEXT = 2;
    public static final int OVER_LAY_TYPE_WEIXIN = 3;
    public static String TAG;

    static {
        TAG = FennoRaRVHelper.class.getSimpleName();
    }

    public static FennoRaRVHelper sInstance;
    public static FennoRaRVHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FennoRaRVHelper();
        }
        return sInstance;
    }

    public class RAP_REQ_PAUSE_TOUCH extends SendCmdProcessor {
        protected RAP_REQ_PAUSE_TOUCH() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100050;
        }

    }

    public class RAP_REQ_RESUME_TOUCH extends SendCmdProcessor {
        protected RAP_REQ_RESUME_TOUCH() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100060;
        }
    }

    public class RAP_REQ_STOP_OVERLAY extends SendCmdProcessor {
        protected RAP_REQ_STOP_OVERLAY() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100040;
        }
    }

    public class RAP_REQ_START_OVERLAY extends SendCmdProcessor {
        protected RAP_REQ_START_OVERLAY() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100030;
        }
    }

    public class RAP_REQ_SET_OVERLAY_IMG extends SendCmdProcessor {
        protected RAP_REQ_SET_OVERLAY_IMG() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100020;
        }
    }

    public class RAP_REQ_MIRROR_STATUS extends SendCmdProcessor {
        public int mMirrorStatus;
        public int mMirrorWidth;
        public int mMirrorHeight;

        protected RAP_REQ_MIRROR_STATUS() {
            super(null);
        }

        @Override
        public int getCMD() {
            return 0x100010;
        }

        @Override
        public int onResponse() {
            int length = mCmdResp.getByteDataLength();
            if (length != 12) return -1;
            ByteBuffer byteBuffer = ByteBuffer.wrap(mCmdResp.getByteData(), 0, length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mMirrorStatus = byteBuffer.getInt();
            mMirrorWidth = byteBuffer.getInt();
            mMirrorHeight = byteBuffer.getInt();
            return 0;
        }

    }

    public void startOverLay(int overLayLevel) {//有更高级别即返回
        if (mCurrentLevel > overLayLevel) {
            return;
        }
        mCurrentLevel = overLayLevel;
        startOverLayInner();
    }

    public final boolean startOverLayInner() {
        if (MediaProjectService.isDataReceiving()) {
            MediaProjectService.getInstance().startOverLay(mCurrentLevel);
            return true;
        } else {
            return false;
        }
    }

    public void stopOverLay(int overLayLevel) {
        MediaProjectService.getInstance().stopOverLay();
    }


    public boolean isMirroring() {
        return MediaProjectService.isDataReceiving();
    }

    public final boolean sendImg2InnerProject(@NonNull Bitmap bitmap) {
        if (MediaProjectService.isDataReceiving()) {
            MediaProjectService.getInstance().setImageCoverData(bitmap);
            return true;
        } else {
            return false;
        }
    }

    public boolean sendImg(int overLayLevel, @Nullable Bitmap bitmap) {
        boolean retval = false;
        if (mCurrentLevel > overLayLevel) {
            return retval;
        }
        mCurrentLevel = overLayLevel;
        if (bitmap == null) {
            return false;
        }
        sendImg2InnerProject(bitmap);
        return retval;
    }


}
