/*
 * Keeps a small pool of ARGB_8888 bitmaps for reuse across screen frames, and builds composed
 * frames from raw, row-padded pixel buffers: a watermark, an FPS and time readout, navigation-bar
 * shrinking, safe-area placement and lock-screen placeholders. Most frame builders take a bitmap
 * from the pool through getBitmapFromCache, which marks it in use, copy the buffer into it and
 * draw on it. They then either return that bitmap still checked out, or hand it back at once and
 * return a newly allocated composite. Callers holding a pooled bitmap must return it through
 * pushBackBitmaptoCache before it can be reused, and destroy reports any that were never returned.
 * Safe-area layouts read the first view area of the projection service's current ViewAreaConfig,
 * and a separate set of counters tallies sent frames and bytes per one-second window for the
 * readout.
 */
package net.fennora.sytaren.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.FrameRecordUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;

public class MediaBitmapCache {
    /**
     * Pool keyed by bitmap instance. A positive value is the time the bitmap was handed out (in
     * use); zero or below is the negated time it was handed back (free). Within this class only
     * the three synchronized methods touch it.
     */
    @NonNull
    public static HashMap<Bitmap,Long> _mBitMapCaches = new HashMap<>();

    /**
     * Decoded lazily by addWaterPrintToBitMap; destroy recycles it and sets it back to null.
     */
    public static Bitmap mWaterPrintBitmap;
    public static Paint paint = new Paint();
    static {
        paint.setColor(Color.parseColor("#FF00FFFF"));
        paint.setStrokeWidth(30.0f);
    }

    @NonNull
    @RequiresApi(api = 17)
    public static Bitmap getResizedBitmap(@NonNull Bitmap originalImage, int width, int height) {
        return getResizedBitmap(originalImage, width, height, 0);
    }

    /**
     * On a miss a new bitmap is allocated and registered as in use, so the pool grows without
     * eviction; eviction only runs on a reuse hit. A reused bitmap keeps its previous pixels, so
     * callers must overwrite or clear it.
     */
    @RequiresApi(api = 17)
    public synchronized static @NonNull Bitmap getBitmapFromCache(@Nullable DisplayMetrics displayMetrics, int width, int height){
        Bitmap result = null;
        for(Map.Entry<Bitmap,Long> entry:_mBitMapCaches.entrySet()){
            // Only free bitmaps of exactly the requested size qualify; the first match in hash
            // order wins.
            if (entry.getValue() <= 0){
                if (width == entry.getKey().getWidth() && height == entry.getKey().getHeight()){
                    result = entry.getKey();
                    // A positive stamp marks it in use, so no other call can get it until it is
                    // pushed back.
                    entry.setValue(System.currentTimeMillis());
                    break;
                }
            }

        }
        if (result == null){
            L.d("MediaBitmapCache","w :"+width+" x h:"+height+" not match bitmap cache:"+_mBitMapCaches.size());
            if (displayMetrics != null){
                result = Bitmap.createBitmap(displayMetrics, width, height,Bitmap.Config.ARGB_8888);
            }else{
                result = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            }
            _mBitMapCaches.put(result,System.currentTimeMillis());
        }else{
            // With more than five entries, the free bitmap returned longest ago is recycled. For
            // example, with free values -1000 and -2000, the useTime of 1000 is smaller, so that
            // bitmap goes; at most one is evicted per call.
            if (_mBitMapCaches.size()>5){
                Bitmap bitmapForRecycle = null;
                long recycleTime = Long.MAX_VALUE;
                for(Map.Entry<Bitmap,Long> entry:_mBitMapCaches.entrySet()){
                    // Skips in-use entries, which include the bitmap just handed out above.
                    if (entry.getValue() > 0)continue;
                    long useTime = -1*entry.getValue();
                    if (useTime < recycleTime){
                        bitmapForRecycle = entry.getKey();
                        recycleTime = useTime;
                    }
                }
                if (bitmapForRecycle != null){
                    // Removed from the map before recycling, so a recycled bitmap can never be
                    // handed out again.
                    _mBitMapCaches.remove(bitmapForRecycle);
                    bitmapForRecycle.recycle();
                    L.d("MediaBitmapCache","recycle :"+bitmapForRecycle+",useTime:"+recycleTime);
                }

            }
        }

        return result;
    }

    /**
     * Negates the checkout time, e.g. 1700 becomes -1700, keeping it for oldest-first eviction.
     * Pushing back a bitmap that is already free changes nothing; a bitmap not from the pool, such
     * as an original returned by a resize, is only logged.
     */
    public synchronized static void pushBackBitmaptoCache(Bitmap bitmap){
        if (_mBitMapCaches.containsKey(bitmap)){
            Long timeStamp = _mBitMapCaches.get(bitmap);
            if (timeStamp != null && timeStamp > 0){
                _mBitMapCaches.put(bitmap,-1*timeStamp);
            }
        }else{
            L.e("MediaBitmapCache", "not find:"+bitmap);
        }
    }

    /**
     * The pool width is width + rowPadding / pixelStride, the buffer's row stride in pixels, so
     * copyPixelsFromBuffer matches the buffer layout. The result stays checked out of the pool.
     * Returns null if the asset cannot be read or decoded.
     */
    @Nullable
    public static Bitmap addWaterPrintToBitMap(int width, int height, int rowPadding, int pixelStride, @NonNull ByteBuffer byteBuffer){
        DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        if (mWaterPrintBitmap == null){
            InputStream io = null;
            try {
                io = MainApplication.getInstance().getResources().getAssets().open("mideto_print.png");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                mWaterPrintBitmap = BitmapFactory.decodeStream(io);
            } catch (IOException e) {
                L.e("MediaBitmapCache", e);
                return null;
            } finally {
                if (io != null) {
                    try {
                        io.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        if (mWaterPrintBitmap == null)return null;
        Bitmap bitmap = getBitmapFromCache(displayMetrics,width + rowPadding / pixelStride, height);
        // duplicate() has its own position, so the copy does not advance the caller's buffer.
        bitmap.copyPixelsFromBuffer(byteBuffer.duplicate());


        // Margin per side: landscape 1920x1080 gives 1080*0.75/2 = 405, capped at 100, so 200 in
        // total; portrait 720x1280 gives 720*0.2/2 = 72, so 144 in total.
        final int defaultMiniSide = (int)(width > height ? height * 0.75 / 2.0 : width * (1 - 0.8) / 2);
        final int defaultMiniPadding = Math.min(100,defaultMiniSide);
        final int defaultSide = defaultMiniPadding * 2;
        // If the frame is no wider than both margins, it is returned without a watermark.
        if (width > defaultSide){
            int printBitMapWidth = mWaterPrintBitmap.getWidth();
            int printBitMapHeight = mWaterPrintBitmap.getHeight();
            // Fits the width first, then the height, keeping aspect. Example: a 2000x500 mark on
            // 1920x1080 with side 200 gives a width limit of 1720, ratio 0.86 and height 430; that
            // fits within 880, so it is drawn at left 100, top 325.
            if (printBitMapWidth >width-defaultSide){
                double ratio = (width-defaultSide)*1.0/mWaterPrintBitmap.getWidth();
                printBitMapHeight = (int)(printBitMapHeight*ratio);
                printBitMapWidth = width - defaultSide;
            }
            if (printBitMapHeight > height - defaultSide){
                double ratio = (height - defaultSide)*1.0/printBitMapHeight;
                printBitMapWidth = (int)(printBitMapWidth*ratio);
                printBitMapHeight = height - defaultSide;
            }
            // Centred on the logical width, so the padding columns on the right are ignored.
            int left = (width-printBitMapWidth)/2;
            int top = (height-printBitMapHeight)/2;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect src = new Rect(0,0,mWaterPrintBitmap.getWidth(),mWaterPrintBitmap.getHeight());
            Rect dst = new Rect(left,top,left + printBitMapWidth,printBitMapHeight+top);
            canvas.drawBitmap(mWaterPrintBitmap,src,dst,paint);
        }
        return bitmap;
    }

    @NonNull
    @RequiresApi(api = 17)
    public static Bitmap getResizedBitmapSameRate(@NonNull Bitmap originalImage, int size, int height, int rowPadding){
        if (originalImage.getWidth() == size && originalImage.getHeight() == height){
            return originalImage;
        }
        Bitmap newBitmap = getBitmapFromCache(null,size, height);
        int originWidth = originalImage.getWidth() - rowPadding;

        float scaleWidth = ((float) size) / originWidth;

        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        matrix.preScale(scaleWidth, scaleWidth);
        canvas.drawBitmap(originalImage, matrix, null);

        return newBitmap;
    }

    @NonNull
    @RequiresApi(api = 17)
    public static Bitmap getResizedBitmap(@NonNull Bitmap originalImage, int newWidth, int newHeight, int rowPadding) {
        if (originalImage.getWidth() == newWidth && originalImage.getHeight() == newHeight){
            return originalImage;
        }
        Bitmap newBitmap = getBitmapFromCache(null,newWidth, newHeight);
        int originWidth = originalImage.getWidth() - rowPadding;
        int originHeight = originalImage.getHeight();

        float scaleWidth = ((float) newWidth) / originWidth;
        float scaleHeight = ((float) newHeight) / originHeight;

        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        float fitScale = scaleWidth;
        // Example: 1920x1080 into 1280x1024 gives scaleWidth 0.667 and scaleHeight 0.948, so width
        // limits and the image is shifted down by (1024-720)/2 = 152.
        if (scaleWidth < scaleHeight){
            matrix.postTranslate(0,(newHeight-originHeight*scaleWidth)/2);
            fitScale = scaleWidth;
        }else{
            matrix.postTranslate((newWidth-originWidth*scaleHeight)/2.0f,0.0f);
            fitScale = scaleHeight;
        }
        // preScale after postTranslate means the image is scaled first and then offset, so the
        // offset is in destination pixels.
        matrix.preScale(fitScale, fitScale);

        Paint p = new Paint();
        Rect rect = new Rect(0, 0, newWidth, newHeight);
        // A default Paint is opaque black; filling first wipes leftover pixels from the reused
        // bitmap and makes the bars black.
        canvas.drawRect(rect, p);
        p.setFilterBitmap(true);


        canvas.drawBitmap(originalImage, matrix, p);
        return newBitmap;
    }

    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
    /**
     * Start time of the current counting window; zero until the first frame.
     */
    public static long mRecordEncodeFrameTime = 0L;
    public static final AtomicInteger mRecordFrameLength = new AtomicInteger(0);
    public static final AtomicInteger mRecordFrameIndex = new AtomicInteger(0);
    /**
     * The "show" pair holds the totals of the last completed window; the "record" pair accumulates
     * the current one.
     */
    public static final AtomicInteger mShowFrameLength = new AtomicInteger(0);
    public static final AtomicInteger mShowFrameIndex = new AtomicInteger(0);
    /**
     * The first call closes a window at once, since the start time is 0. frameIndex counts the
     * frames before this one, while totalLength includes this frame's bytes. With H.264 saving
     * enabled and a non-zero count, it appends a "mm:ss,count" line.
     */
    public static void recordSendFrameLength(int frameSize){
        int frameIndex = mRecordFrameIndex.getAndIncrement();
        int totalLength = mRecordFrameLength.addAndGet(frameSize);
        long currentTime = System.currentTimeMillis();
        if (currentTime - mRecordEncodeFrameTime >= 1000){
            mRecordEncodeFrameTime = currentTime;
            mRecordFrameIndex.set(0);
            mRecordFrameLength.set(0);
            mShowFrameIndex.set(frameIndex);
            mShowFrameLength.set(totalLength);
            if (DebugManager.get().isEnableSaveH264ToFile() && frameIndex > 0){
                String dataTime = TIMESTAMP_FORMAT.format(currentTime);
                String fpsText = dataTime+","+frameIndex;
                FrameRecordUtil.writeFrame(fpsText);
            }

        }
    }

    /**
     * Frames counted in the last completed one-second window, which approximates frames per
     * second.
     */
    public static int getFrameFps(){
        return mShowFrameIndex.get();
    }

    /**
     * For example, 30 frames and 123456 bytes give "fps:30 len:  123456".
     */
    public static String getFormatEncodeFpsAndLength(){
        int frame = mShowFrameIndex.get();
        int size = mShowFrameLength.get();
        return String.format(Locale.getDefault(), "fps:%2d len:%8d",frame, size);
    }

    public static String getFormatTime(){
        return String.format(Locale.getDefault(), "time:%s",getTime());
    }

    public static String getTime() {
        // Builds a new formatter on each call, in the default locale, giving the time of day with
        // milliseconds.
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    }

    public static Bitmap bgBitmap = null;
    /**
     * Drops the reference only; nothing is recycled here.
     */
    public static void releaseBgBitmap(){
        bgBitmap = null;
    }

    public static Bitmap getScaleNaviBarBitmap(int width, int height, int rowPadding, int pixelStride, @NonNull ByteBuffer byteBuffer, int navi_bar_height) {
        DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        Bitmap bitmap = getBitmapFromCache(displayMetrics, width + rowPadding / pixelStride, height);
        bitmap.copyPixelsFromBuffer(byteBuffer.duplicate());
        // The pooled bitmap is only the source for the composite below, so it is returned to the
        // pool at once; the result is a new allocation.
        pushBackBitmaptoCache(bitmap);
        return getScaleNaviBarBitmap(bitmap, navi_bar_height);
    }

    /**
     * Shrinks the frame so the bottom navi_bar_height rows stay undrawn, keeps aspect and centres
     * it horizontally. Example: 1080x2400 with 120 gives height 2280 and width 1026, drawn at x 27
     * on a new 1080x2400 bitmap.
     */
    public static Bitmap getScaleNaviBarBitmap(@NonNull Bitmap bitmap, final int navi_bar_height){
        int height = bitmap.getHeight() - navi_bar_height;
        int targetWidth = (int)((bitmap.getWidth()*(float)height/bitmap.getHeight()));
        Bitmap bm = Bitmap.createScaledBitmap(bitmap,targetWidth,height,false);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),  bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bm, (result.getWidth() - bm.getWidth())/2.0f, 0, null);
        return result;
    }

    @NonNull
    public static Bitmap addShowFpsToBitMap(int width, int height, int rowPadding, int pixelStride, @NonNull ByteBuffer byteBuffer) {
        DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        Bitmap bitmap = getBitmapFromCache(displayMetrics,width + rowPadding / pixelStride, height);
        bitmap.copyPixelsFromBuffer(byteBuffer.duplicate());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(40f);
        // SDK builds start the readout at the vertical middle; others start 36 px from the top.
        int top = canvas.getHeight()/2;
        canvas.save();
        if (BuildConfigBridge.getImpl().isSdk()) {
            top = canvas.getHeight()/2 ;
        }else{
            top = 36;
        }
        canvas.translate(0, top);

        String outInfo = String.format("%s",getFormatEncodeFpsAndLength());
        float w = 0;
        float h = 0;
        paint.setColor(0x80444444);
        w = paint.measureText(outInfo);
        // With a = -ascent, the first box spans 0 to 20+a with its baseline at a. The second spans
        // 20+a to 40+2a with its baseline at 20+2a. Each box is 10 px wider than its text, which
        // starts at x 10.
        h += 20 + (-paint.ascent());
        canvas.drawRect(0,0,w+10,h,paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(outInfo, 0+10, 0 + (-paint.ascent()),paint);

        outInfo = String.format("%s",getFormatTime());
        paint.setColor(0x80444444);
        w = paint.measureText(outInfo);
        h += 20 + (-paint.ascent());
        canvas.drawRect(0,20+ (-paint.ascent()),w+10,h,paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(outInfo, 0+10,  (-paint.ascent()) + (20 + (-paint.ascent())),paint);
        // Undoes the translate, so the canvas state is as it was before the readout.
        canvas.restore();
        return bitmap;
    }

    /**
     * Overwrites one file per width in the H.264 directory; failures are logged, not thrown.
     */
    public static void write2File(@NonNull byte[] yuvByteData, int width) {
        File h264Dir = FileStorageManager.getH264Dir();
        File yuvFile = new File(h264Dir,"screenshot_"+width+".yuv");
        try (FileOutputStream fileOutputStream = new FileOutputStream(yuvFile)) {
            fileOutputStream.write(yuvByteData);
            fileOutputStream.flush();
        } catch (Exception e) {
            L.e("MediaBitmapCache", e);
        }
    }

    /**
     * Logs entries still positive (checked out and never pushed back) and then empties the pool.
     * The watermark is nulled so the next watermark call decodes it again.
     */
    public synchronized static void destroy() {
        if (!_mBitMapCaches.isEmpty()){
        for(Map.Entry<Bitmap,Long> entry:_mBitMapCaches.entrySet()){
            if (entry.getValue() > 0){
                L.e("MediaBitmapCache","bitmap leak!"+entry.getKey());
            }
        }
        _mBitMapCaches.clear();}
        if(mWaterPrintBitmap!=null){
            mWaterPrintBitmap.recycle();
            mWaterPrintBitmap=null;
        }
    }

    @Nullable
    public static Bitmap fillLockedBitmap(Context context, Bitmap mLockBitmap) {
        // Uses a fixed 1080x1080 canvas.
        return fillLockedBitmap(context, mLockBitmap, 1080, 1080);
    }

    /**
     * When a safe area exists, the delegate's result, including null, is returned with no
     * fallback. Otherwise it fills a pooled bitmap black and centres the icon horizontally with
     * its bottom edge on the vertical middle. For example, 1080x1080 with a 200x200 icon gives
     * left 440, top 340. The result stays checked out.
     */
    @Nullable
    public static Bitmap fillLockedBitmap(Context context, Bitmap raw, int width, int height) {
        if (raw == null) return null;
        
        // 获取安全区域信息
        Rect safeAreaRect = getSafeAreaRect();
        if (safeAreaRect != null) {
            return fillLockedBitmapWithSafeArea(context, raw, safeAreaRect);
        }
        
        // 如果没有安全区域信息，使用原来的绘制逻辑
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        Bitmap bitmap = MediaBitmapCache.getBitmapFromCache(displayMetrics, width,height);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0,0,width,height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRect(rect,paint);
        int left = (bitmap.getWidth()-raw.getWidth())/2;
        int top = (int) (bitmap.getHeight() / 2f - raw.getHeight());

        canvas.drawBitmap(raw,left,top,paint);

        paint.setColor(Color.WHITE);
        String text;
        // The first two branches pick the same string; only the last shows the other tip.
        if ((PXCService.getInstance(context).getPXCForCar().supportFloatingMirror() && BuildConfigBridge.getImpl().isPxcFloatMirror()) || PXCService.getInstance(context).getPXCForCar().isEcTrueMirror()) {
        text = resources.getString(net.fennora.sytaren.carmanlib.R.string.please_unlock_phone_first);
        } else if(PXCService.getInstance(context).getPXCForMCULite().isConnecting())  {
            // 手机锁屏
            text = resources.getString(net.fennora.sytaren.carmanlib.R.string.please_unlock_phone_first);
        } else {
            text = resources.getString(net.fennora.sytaren.carmanlib.R.string.locked_tips);
        }

        // The 30 px text size applies only to isNiProduct with a height other than 1080.
        if (PXCService.getInstance(context).getPXCForCar().isNiProduct() && height != 1080) {
            paint.setTextSize(30);
        } else {
            paint.setTextSize(40);
        }

        Rect r = new Rect();
        paint.getTextBounds(text,0,text.length(),r);
        int textWidth = r.width();
        int textHeight = r.height();
        // The baseline sits two text heights below the icon's bottom edge, and x is centred with
        // integer division.
        canvas.drawText(text,(bitmap.getWidth()-textWidth)/2,top+(raw.getHeight()+2*textHeight),paint);



        return bitmap;
    }
    
    @Nullable
    public static Bitmap fillLockedBitmapWithSafeArea(Context context, Bitmap raw, Rect safeAreaRect) {
        // 从 ViewAreaConfig 获取逻辑分辨率
        int width = 0;
        int height = 0;
        
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        if (viewAreaConfig != null) {
            List<Protocol.ViewArea> viewAreas = viewAreaConfig.getViewAreas();
            if (viewAreas != null && !viewAreas.isEmpty()) {
                Protocol.ViewArea viewArea = viewAreas.get(0);
                if (viewArea != null) {
                    width = viewArea.getWidth();
                    height = viewArea.getHeight();
                }
            }
        }
        
        // 不使用降级方案，如果没有分辨率，直接返回 null
        if (width == 0 || height == 0) {
            return null;
        }
        
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        
        // 使用逻辑分辨率创建 bitmap
        Bitmap bitmap = MediaBitmapCache.getBitmapFromCache(displayMetrics, width, height);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0,0,width,height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRect(rect,paint);
        
        // 图标位置：在安全区域内水平居中，底边位于安全区域垂直中线
        // safe_area_rect 已经是绝对坐标（相对于整个屏幕）
        int iconLeft = safeAreaRect.left + (safeAreaRect.width() - raw.getWidth()) / 2;
        int iconTop = safeAreaRect.top + (safeAreaRect.height() / 2 - raw.getHeight());
        
        canvas.drawBitmap(raw, iconLeft, iconTop, paint);
        
        L.d("MediaBitmapCache", 
            "fillLockedBitmapWithSafeArea - icon position: x=" + iconLeft + ", y=" + iconTop +
            " (safeArea: left=" + safeAreaRect.left + ", top=" + safeAreaRect.top + 
            ", width=" + safeAreaRect.width() + ", height=" + safeAreaRect.height() + ")");

        paint.setColor(Color.WHITE);
        String text = resources.getString(net.fennora.sytaren.carmanlib.R.string.locked_tips);
        paint.setTextSize(20);

        // 检查文字宽度，如果超出安全区域宽度，使用多行显示
        Rect r = new Rect();
        paint.getTextBounds(text,0,text.length(),r);
        int textTop = iconTop + raw.getHeight() + 2 * r.height();
        int safeAreaWidth = safeAreaRect.width();
        int textWidth = r.width();
        
        // Compared against the full safe width, not the padded width used for wrapping.
        if (textWidth > safeAreaWidth) {
            // 文字超出安全区域，使用 StaticLayout 多行显示
            L.d("MediaBitmapCache", 
                "fillLockedBitmapWithSafeArea - text exceeds safe area, use multiline. textWidth=" + textWidth + 
                ", safeAreaWidth=" + safeAreaWidth);
            
            // 创建 TextPaint
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(paint.getTextSize());
            textPaint.setAntiAlias(true);
            
            // 创建 StaticLayout，使用安全区域宽度（减去边距）
            int padding = 20; // 左右边距
            // Example: a 300 wide area wraps at 260; a 120 wide area would give 80, which is under
            // 100, so the full 120 is used.
            int availableWidth = safeAreaWidth - 2 * padding;
            if (availableWidth < 100) {
                availableWidth = safeAreaWidth; // 如果宽度太小，使用全部宽度
            }
            
            // Wraps into centred lines within availableWidth, with spacing multiplier 1, no extra
            // spacing and no font padding.
            StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidth, 
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            
            // 计算文字起始位置（考虑多行后的居中）
            int textLeft = safeAreaRect.left + (safeAreaWidth - availableWidth) / 2;
            // StaticLayout draws from its top, so the block starts one text height below the
            // icon's bottom.
            int textY = textTop - r.height(); // 需要调整 Y 坐标，因为 StaticLayout 的 Y 是顶部
            
            canvas.save();
            canvas.translate(textLeft, textY);
            staticLayout.draw(canvas);
            canvas.restore();
            
            L.d("MediaBitmapCache", 
                "fillLockedBitmapWithSafeArea - multiline text position: x=" + textLeft + ", y=" + textY +
                " (availableWidth=" + availableWidth + ")");
        } else {
            // 文字宽度在安全区域内，单行居中显示
            int textLeft = safeAreaRect.left + (safeAreaRect.width() - textWidth) / 2;
            canvas.drawText(text, textLeft, textTop, paint);
            
            L.d("MediaBitmapCache", 
                "fillLockedBitmapWithSafeArea - single line text position: x=" + textLeft + ", y=" + textTop +
                " (textWidth=" + textWidth + ")");
        }

        return bitmap;
    }

    @Nullable
    public static android.graphics.Rect getSafeAreaRect() {
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        if (viewAreaConfig == null) {
            return null;
        }

        List<Protocol.ViewArea> safeAreas = viewAreaConfig.getViewAreas();
        if (safeAreas == null || safeAreas.isEmpty()) {
            return null;
        }

        Protocol.ViewArea safeAreaRelative = safeAreas.get(0);
        if (safeAreaRelative == null) {
            return null;
        }
        
        // 获取安全区域在 safe_area 内的相对坐标
        Protocol.ViewArea safeArea = safeAreaRelative.getSafeArea();
        if (safeArea == null) {
            return null;
        }
        
        // 转换为绝对坐标：safe_area 位置 + safe_area 内的相对坐标
        int absoluteLeft = safeAreaRelative.getOriginX() + safeArea.getOriginX();
        int absoluteTop = safeAreaRelative.getOriginY() + safeArea.getOriginY();
        int absoluteRight = absoluteLeft + safeArea.getWidth();
        int absoluteBottom = absoluteTop + safeArea.getHeight();
        
        // 打印转换后的绝对坐标
        L.d("MediaBitmapCache", 
            "fillLockedBitmap - safeArea(absolute): left=" + absoluteLeft + ", top=" + absoluteTop + 
            ", right=" + absoluteRight + ", bottom=" + absoluteBottom);
        
        return new android.graphics.Rect(absoluteLeft, absoluteTop, absoluteRight, absoluteBottom);
    }


    public static Bitmap addBitMapToSafeArea(int width, int height, int rowPadding, int pixelStride, @NonNull ByteBuffer byteBuffer) {
        DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        Bitmap bitmap = getBitmapFromCache(displayMetrics, width + rowPadding / pixelStride, height);
        // The bitmap is erased to a fixed colour before the frame is copied in.
        bitmap.eraseColor(Color.parseColor("#ffffff00"));
        bitmap.copyPixelsFromBuffer(byteBuffer.duplicate());
        pushBackBitmaptoCache(bitmap);
        // Without a view-area config, the pooled bitmap itself is returned, already marked free.
        return addBitMapToSafeArea(bitmap);
    }

    /**
     * Places a scaled copy into the first view area, fitted to aspect scale (width over height),
     * then into the config-level safe area. It returns the input unchanged when no config or area
     * is present.
     */
    public static Bitmap addBitMapToSafeArea(@NonNull Bitmap bitmap, float scale, int align) {
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        if (viewAreaConfig == null) {
            return bitmap;
        }

        Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
        List<Protocol.ViewArea> viewAreas = viewAreaConfig.getViewAreas();
        if (viewAreas != null && viewAreas.size() > 0 ) {
            Protocol.ViewArea area = viewAreas.get(0); // TODO:当前只考虑一个屏
            if (area != null) {
                int left = area.getOriginX();
                int top = area.getOriginY();
                // 宽高按 16 对齐
                int width = area.getWidth() & ~15;
                int height = area.getHeight() & ~15;

                // When width limits, the fitted height is bottom-aligned in the area, shifted by
                // the full slack; otherwise it is centred horizontally.
                if (height*scale > width) {
                    int scaledHeight = (int)(width/scale);
                    top = top + (height - scaledHeight);
                    height = scaledHeight;
                } else {
                    int scaledWidth = (int) (height*scale);
                    left = left + (width - scaledWidth)/2;
                    width = scaledWidth;
                }

                // Example: area (0,0) 1920x720 with scale 1.778 gives width 1280 at left 320. A
                // safe area of 1600x600 at (100,50) clamps this to 1280x600, refits to 1066 wide,
                // and gives left 320+100+107 = 527, top 50.
                if (safeArea != null){
                    int safeAreaWidth = safeArea.getWidth();
                    if (safeAreaWidth < width) width = safeAreaWidth;
                    int safeAreaHeight = safeArea.getHeight();
                    if (safeAreaHeight < height) height = safeAreaHeight;
                    if (height * scale > width) {
                        int limitedHeight = height;
                        height = (int) (width / scale);
                        left += safeArea.getOriginX();
                        top += (int) (safeArea.getOriginY() + (limitedHeight * 1.0f - height) / 2f);
                    } else {
                        int limitedWidth = width;
                        width = (int) (height * scale);
                        left += (int) (safeArea.getOriginX() + (limitedWidth * 1.0f - width) / 2f);
                        top += safeArea.getOriginY();
                    }
                }



                // The output has the input's size; only the scaled copy is drawn into it, and the
                // input is not modified.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                Bitmap bm = Bitmap.createScaledBitmap(bitmap,width,height,false);
                canvas.drawBitmap(bm,left,top, null);

                L.d("MediaBitmapCache", "width = " + width
                        + ",height = " + height
                        + ", left = " + left
                        + ", top = " + top);

                return newBitmap;


            }
        }
        return bitmap;
    }

    /**
     * The aspect comes from the bitmap itself and there is no alignment to 16. A safe area
     * replaces the fitted size instead of clamping it. Example: 1920x1080 into area 1920x720 fits
     * 1280 wide at left 320; safe area 1600x600 at (100,50) gives 1066x600 at left 687, top 50.
     */
    public static Bitmap addBitMapToSafeArea(@NonNull Bitmap bitmap) {
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        if (viewAreaConfig == null) {
            return bitmap;
        }

        Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
        float scale = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        List<Protocol.ViewArea> viewAreas = viewAreaConfig.getViewAreas();
        if (viewAreas != null && viewAreas.size() > 0 ) {
            Protocol.ViewArea area = viewAreas.get(0);
            if (area != null) {
                int left = area.getOriginX();
                int top = area.getOriginY();
                int width = area.getWidth();
                int height = area.getHeight();

                // When width limits, the image sits at the bottom of the area, as in the overload
                // above.
                if (height*scale > width) {
                    height = (int)(width/scale);
                    top = (int) (top + (area.getHeight() * 1.0 - height));
                } else {
                    width = (int) (height*scale);
                    left = (int) (left + (area.getWidth() * 1.0f - width) / 2f);
                }

                if (safeArea != null){
                    width = safeArea.getWidth();
                    height = safeArea.getHeight();
                    if (height * scale > width) {
                        height = (int) (width / scale);
                        left += safeArea.getOriginX();
                        top += (int) (safeArea.getOriginY() + (safeArea.getHeight() * 1.0f - height) / 2f);
                    } else {
                        width = (int) (height * scale);
                        left += (int) (safeArea.getOriginX() + (safeArea.getWidth() * 1.0f - width) / 2f);
                        top += safeArea.getOriginY();
                    }
                }

                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                Bitmap bm = Bitmap.createScaledBitmap(bitmap,width,height,false);
                canvas.drawBitmap(bm,left,top, null);

                L.d("MediaBitmapCache", "width = " + width
                        + ",height = " + height
                        + ", left = " + left
                        + ", top = " + top);

                return newBitmap;
            }
        }
        return bitmap;
    }
}
