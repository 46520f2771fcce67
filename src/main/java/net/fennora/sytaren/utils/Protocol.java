/*
 * Defines the command codes and little-endian binary layouts of a screen-mirroring protocol, and
 * turns its capture configuration into encoder video sizes and HUD layout sizes. ReqBase wraps the
 * fixed 8-byte header (command, length, token). ReqConfigCapture decodes the binary capture
 * request, rounds and scales the device size, and derives an encoder video size that it caches per
 * display in a static map. ReqConfigCaptureExtend decodes a JSON extension into a ViewAreaConfig
 * and immediately runs initDisplayArea, which clamps the display rectangle to the device size of
 * the capture config currently held by MediaProjectService (if any) and then chooses the normal or
 * simple layout. ReqScreenEvent and RlyConfigCapture convert touch or key events and the capture
 * reply to and from bytes.
 */
package net.fennora.sytaren.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.common.base.IMediaProjectionListener;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.SplitMirrorManager;
import net.fennora.sytaren.common.base.SplitMirrorManagerInterface;
import net.fennora.sytaren.common.debug.DebugManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {
    public static String TAG = "Protocol";
    public static final int BLANK_SCREEN_CLIENT_TYPE = 1;

    /**
     * Where a request code has a matching reply code in this class, the reply is the request plus
     * one, as with 0x40 and 0x41 here.
     */
    public final static short REQ_HEARTBEAT = 0x40;
    public final static short RLY_HEARTBEAT = 0x41;

    public final static int TYPE_JPEG = 0;
    public final static int TYPE_STREAM = 1;
    public final static int TYPE_STREAM_SOFT = 2;
    /**
     * The codec values 1, 2 and 4 are distinct single bits, so several can share one int mask.
     */
    public final static short JPEG_CODEC = 1;
    public final static short H264_CODEC = 2;
    public final static short MP4_CODEC = 4;
    public final static short REQ_DISPLAY_SIZE = 0x300;
    public final static short RLY_DISPLAY_SIZE = 0x301;

    /**
     * Four zero bytes, the width of one int field on the wire.
     */
    public final static byte[] INT_ZERO = new byte[4];

    public final static short RLY_CANCEL = 0x7F06;

    public final static int RET_ERROR = -1;

    public final static String DEFAULT_HOST = "127.0.0.1";

    public static final int TOKEN = 2015;
    public static final int VERSION = 2017;
    public final static short RLY_ERROR_CMD = 0x7F01;
    /**
     * Byte widths of the wire primitives, matching Java's byte, short and int.
     */
    public static final int BYTE_SIZE = 1;
    public static final int SHORT_SIZE = 2;
    public static final int INT_SIZE = 4;

    /**
     * Also used as the fallback in ReqBase.getDisplayId and ReqBase.getAckFrames when the payload
     * is too short.
     */
    public static final int DEFAULT_DISPLAY_ID = 0;

    public static final int MIRROR_SUPPORT_FUNCTION_MOVIE_MODE = 0x01;

    //原始屏幕
    public static final int SCREEN_ORIENTATION_DEFAULT = 0;
    //横屏
    public static final int SCREEN_ORIENTATION_HORIZONTAL = 1;
    //竖屏
    public static final int SCREEN_ORIENTATION_VERTICAL = 2;

    //圆形屏幕横屏
    public static final int SCREEN_ORIENTATION_HORIZONTAL_ROUND = 3;
    //圆形屏幕竖屏
    public static final int SCREEN_ORIENTATION_VERTICAL_ROUND = 4;

    /**
     * Bit flags for ReqConfigCapture.capScreenMode: CSM_DEFAULT sets no bit, and each of the other
     * values is one bit that a matching ReqConfigCapture method tests on its own.
     */
    public static final byte CSM_DEFAULT = 0x00;
    public static final byte CSM_HORIZONTAL_STRETCH_TO_FULL_SCREEN = 0x01;
    public static final byte CSM_DISABLE_MULTI_THREAD_CODEC = 0x02; //disable多线程编码。
    public static final byte CSM_CODEC_WITH_CPU = 0x04; //使用cpu编码视频
    public static final byte CSM_CODEC_USE_FIX_RATE = 0x08; //使用固定码率

    /**
     * Physical screen width and height filled by ViewArea.convertPhysicSize; either value may be
     * NaN when absent. calShowNorMode and setSimpleParams divide display pixels by physWidth, so
     * the unit is whatever the sender uses.
     */
    public static class ScreenPhysicsSize {
        public float physWidth;
        public float physHeight;

        public float getPhysWidth() {
            return physWidth;
        }

        public void setPhysWidth(float physWidth) {
            this.physWidth = physWidth;
        }

        public float getPhysHeight() {
            return physHeight;
        }

        public void setPhysHeight(float physHeight) {
            this.physHeight = physHeight;
        }

        @NonNull
        @Override
        public String toString() {
            return "ScreenPhysicsSize{" +
                    "physWidth=" + physWidth +
                    ", physHeight=" + physHeight +
                    '}';
        }
    }

    /**
     * A rectangle in canvas pixels with an index, optionally nesting a safe area of the same type.
     */
    public static class ViewArea {

        public int index;
        public int originX;
        public int originY;
        public int width;
        public int height;

        public ViewArea safeArea;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getOriginX() {
            return originX;
        }

        public void setOriginX(int originX) {
            this.originX = originX;
        }

        public int getOriginY() {
            return originY;
        }

        public void setOriginY(int originY) {
            this.originY = originY;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public ViewArea getSafeArea() {
            return safeArea;
        }

        public void setSafeArea(ViewArea safeArea) {
            this.safeArea = safeArea;
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ViewArea{");
            sb.append("index=").append(index);
            sb.append(", originX=").append(originX);
            sb.append(", originY=").append(originY);
            sb.append(", width=").append(width);
            sb.append(", height=").append(height);
            sb.append(", safeArea=").append(null == safeArea ? "null" : safeArea.toString());
            sb.append('}');
            return sb.toString();
        }

        /**
         * Reads each int with optInt, so missing or non-numeric keys become 0. Recurses into a
         * nested safeArea object, so a safe area may carry its own safe area.
         */
        @NonNull
        public static ViewArea convert(@NonNull JSONObject jsonObject) {
            ViewArea viewArea = new ViewArea();
            viewArea.index = jsonObject.optInt("index");
            viewArea.originX = jsonObject.optInt("originX");
            viewArea.originY = jsonObject.optInt("originY");
            viewArea.width = jsonObject.optInt("width");
            viewArea.height = jsonObject.optInt("height");
            JSONObject safeAreaJSON = jsonObject.optJSONObject("safeArea");
            if (null != safeAreaJSON) {
                viewArea.safeArea = convert(safeAreaJSON);
            }
            return viewArea;
        }

        /**
         * Returns null when the object is absent; calShowNorMode then picks normal mode, and
         * setSimpleParams keeps its 0.95 width scale.
         */
        public static ScreenPhysicsSize convertPhysicSize(JSONObject jsonObject) {
            if(jsonObject == null){
                return null;
            }
            ScreenPhysicsSize screenPhysicsSize = new ScreenPhysicsSize();
            String physWidthString = jsonObject.optString("physWidth");
            String physHeightString = jsonObject.optString("physHeight");
            // A missing or empty value becomes NaN rather than 0, which the zero check in
            // calShowNorMode treats like 0. A non-numeric value throws NumberFormatException,
            // which the JSONException handler in ReqConfigCaptureExtend does not catch.
            float physWidth = TextUtils.isEmpty(physWidthString) ? Float.NaN : Float.parseFloat(physWidthString);
            float physHeight = TextUtils.isEmpty(physHeightString) ? Float.NaN : Float.parseFloat(physHeightString);
            screenPhysicsSize.setPhysWidth(physWidth);
            screenPhysicsSize.setPhysHeight(physHeight);
            return screenPhysicsSize;
        }
    }

    /**
     * Layout parameters computed from the first view area: display size, safe-area margins and
     * element heights for normal mode, or a HUD width and top margin for simple mode.
     * ReqConfigCaptureExtend fills the public fields and then calls initDisplayArea, which
     * computes the rest in place.
     */
    public static class ViewAreaConfig {
        public int initArea;
        public int viewCount;
        public List<ViewArea> viewAreas;
        /**
         * Written only by setSimpleParams; the normal-mode branches of initDisplayArea leave these
         * two at their previous values.
         */
        public int circleTopHudMargin;
        public int circleShowHudWidth;
        public int disPlayWidth;
        public int disPlayHeight;
        public ViewArea safeArea;
        /**
         * The branch of initDisplayArea without a safe area writes only commonHudHeight,
         * commonCrossEnlargeHeight and commonServerAreaHeight, leaving the four margins unchanged.
         */
        public int commonHudWidth;
        public int commonHudHeight;
        public int commonMarginTop;
        public int commonMarginStart;
        public int commonMarginENd;
        public int commonMarginBottom;
        public int commonRoadNameMaxWidth;
        public int commonCrossEnlargeHeight;
        public int commonServerAreaHeight;
        public ScreenPhysicsSize screenPhysicsSize;
        /**
         * In calShowNorMode, 1 forces normal mode and 2 forces simple mode. Any other value,
         * including the default 0, lets the safe-area diagonal decide.
         */
        public int mirrorFeature = 0;

        public ScreenPhysicsSize getScreenPhysicsSize() {
            return screenPhysicsSize;
        }

        public void setScreenPhysicsSize(ScreenPhysicsSize screenPhysicsSize) {
            this.screenPhysicsSize = screenPhysicsSize;
        }

        public int getMirrorFeature() {
            return mirrorFeature;
        }

        public void setMirrorFeature(int mirrorFeature) {
            this.mirrorFeature = mirrorFeature;
        }

        public int getInitArea() {
            return initArea;
        }

        public void setInitArea(int initArea) {
            this.initArea = initArea;
        }

        public int getViewCount() {
            return viewCount;
        }

        public void setViewCount(int viewCount) {
            this.viewCount = viewCount;
        }

        public List<ViewArea> getViewAreas() {
            return viewAreas;
        }

        public void setViewAreas(List<ViewArea> viewAreas) {
            this.viewAreas = viewAreas;
        }

        public int getTopHudMargin() {
            return circleTopHudMargin;
        }

        public int getShowHudWidth() {
            return circleShowHudWidth;
        }

        public int getDisPlayWidth() {
            return disPlayWidth;
        }

        public int getDisPlayHeight() {
            return disPlayHeight;
        }

        public ViewArea getSafeArea() {
            return safeArea;
        }

        public int getCommonHudWidth() {
            return commonHudWidth;
        }

        public int getCommonHudHeight() {
            return commonHudHeight;
        }

        public int getCommonMarginTop() {
            return commonMarginTop;
        }

        public int getCommonMarginStart() {
            return commonMarginStart;
        }

        public int getCommonMarginENd() {
            return commonMarginENd;
        }

        public int getCommonMarginBottom() {
            return commonMarginBottom;
        }

        public int getCommonRoadNameMaxWidth() {
            return commonRoadNameMaxWidth;
        }

        /**
         * Stays null until initDisplayArea finds a non-null first view area.
         */
        public @Nullable
        Rect displayRect;

        public int getCommonCrossEnlargeHeight() {
            return commonCrossEnlargeHeight;
        }

        public int getCommonServerAreaHeight() {
            return commonServerAreaHeight;
        }

        public @Nullable
        Rect getDisplayRect() {
            return displayRect;
        }

        public final void initDisplayArea() {
            if (viewAreas != null && viewAreas.size() > 0) {
                // Supplies the device size used to clamp the rectangle. When no capture config
                // exists yet, the view area's own width and height are used unclamped.
                ReqConfigCapture reqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture();
                // Only the first entry is used; later view areas play no part in this computation.
                ViewArea viewArea = viewAreas.get(0);
                if (viewArea != null) {
                    displayRect = new Rect();
                    displayRect.left = viewArea.originX;
                    displayRect.top = viewArea.originY;

                    // Example: a 1920x720 view area on a device reported as 1280x720 gives a
                    // rectangle 1280 wide, while disPlayWidth below still takes the unclamped
                    // 1920.
                    int width = viewArea.width, height = viewArea.height;
                    if (reqConfigCapture != null) {
                        width = viewArea.width > reqConfigCapture.deviceWidth ? reqConfigCapture.deviceWidth : viewArea.width;
                        height = viewArea.height > reqConfigCapture.deviceHeight ? reqConfigCapture.deviceHeight : viewArea.height;
                    }
                    displayRect.right = viewArea.originX + width;
                    displayRect.bottom = viewArea.originY + height;

                    L.d(TAG, "viewArea = " + GsonUtils.toJson(viewArea));
                    // Aspect ratio of the unclamped view area, passed to setSimpleParams and
                    // logged. A height of 0 makes it infinite or NaN.
                    float ratio = viewArea.width * 1.0f / viewArea.height;
                    // disPlayWidth must be set before calShowNorMode runs, because its diagonal
                    // rule divides this width by the physical width.
                    disPlayWidth = viewArea.width;
                    disPlayHeight = viewArea.height;
                    safeArea = viewArea.safeArea;

                    // On circular screens the short-circuit skips calShowNorMode, so they always
                    // take the simple layout in the else branch.
                    if (!OrientationManager.isScreenCircle() && calShowNorMode(screenPhysicsSize, mirrorFeature, safeArea)) {
                        if (null == safeArea){
                            L.d(TAG, "initDisplayArea: safeArea == null");
                            // Example with a 100 px tall view area and a padding of 15 px: HUD
                            // height 40; 30 + 80 = 110 exceeds 100, so the cross-enlarge height
                            // becomes 100 - 40 - 30 = 30. The server area is 30, and 30 + 60 = 90
                            // fits, so it stays 30.
                            commonHudHeight = (int) (viewArea.height * 0.4f);
                            int padding = DimenUtil.dp2PixelSize(MainApplication.getInstance(), 5);
                            commonCrossEnlargeHeight = commonHudHeight;
                            if ((2 * padding + commonHudHeight * 2) > viewArea.height) {
                                commonCrossEnlargeHeight = viewArea.height - commonHudHeight - 2 * padding;
                            }
                            commonServerAreaHeight = (int) (viewArea.height * 0.3f);
                            if ((2 * padding + commonServerAreaHeight * 2) > viewArea.height) {
                                // When two server areas plus padding overflow, the server height
                                // becomes the remainder left after one server area. The
                                // cross-enlarge rule above subtracts the HUD height instead.
                                commonServerAreaHeight = viewArea.height - commonServerAreaHeight - 2 * padding;
                            }
                            // Returning here skips the closing log line at the end of the method.
                            return;
                        } else {
                            // 根据安全区域算高度
                            // 路口框高度 = 安全区域高度 40%
                            commonHudHeight = (int) (safeArea.height * 0.4f);
                            // 车道区域距离顶部的物理像素：安全区域与画布上边的空白处
                            commonMarginTop = safeArea.originY;
                            // 车道区域向右侧偏移的距离： 画布宽-安全区域宽-安全区域x
                            commonMarginENd = viewArea.width - safeArea.width - safeArea.originX;
                            // 车道区域向左侧偏移的距离：安全区域X的起点向左偏移的距离
                            commonMarginStart = safeArea.originX;
                            // 车道区域距离底部的物理像素：画布高-安全区域高-安全区域y
                            commonMarginBottom = viewArea.height - safeArea.height - safeArea.originY;
                            // Example for the margins above: a 1920x720 canvas with a safe area at
                            // (100, 40) sized 1600x600 gives start 100, end 220, top 40 and bottom
                            // 80. The overflow tests below use the same rules as the branch
                            // without a safe area, but against the safe-area height.
                            int padding = DimenUtil.dp2PixelSize(MainApplication.getInstance(), 5);
                            commonCrossEnlargeHeight = commonHudHeight;
                            if ((2 * padding + commonHudHeight * 2) > safeArea.height) {
                                commonCrossEnlargeHeight = safeArea.height - commonHudHeight - 2 * padding;
                            }
                            commonServerAreaHeight = (int) (safeArea.height * 0.3f);
                            if ((2 * padding + commonServerAreaHeight * 2) > safeArea.height) {
                                commonServerAreaHeight = safeArea.height - commonServerAreaHeight - 2 * padding;
                            }
                        }
                    } else {
                        // Reached both for circular screens and for other screens that
                        // calShowNorMode puts in simple mode.
                        L.d(TAG, "initDisplayArea: isScreenCircle");
                        setSimpleParams(viewArea, ratio, screenPhysicsSize);
                    }
                    L.d(TAG, "initDisplayArea disPlayWidth = " + disPlayWidth + ", constraintLayoutWith = " + circleShowHudWidth + ", marginTop = " + circleTopHudMargin + ", ratio = " + ratio);
                }
            }
        }

        /**
         * 计算显示普通模式 还是 简易模式
         *
         * @param screenPhysicsSize 物理尺寸
         * @param mirrorFeature     镜像特征
         * @param safeArea          安全区域
         */
        public boolean calShowNorMode(ScreenPhysicsSize screenPhysicsSize, int mirrorFeature, ViewArea safeArea) {
            // The checks run in a fixed order. A missing size, a missing safe area, or a zero or
            // NaN physical size each return normal mode before mirrorFeature is read, so a
            // configured simple mode (2) has no effect when the physical size is unknown.
            L.d(TAG, "calShowNorMode: screenPhysicsSize = " + (null != screenPhysicsSize ? screenPhysicsSize.toString() : null) + " mirrorFeature = " + mirrorFeature + " safeArea = " + safeArea);
            if (screenPhysicsSize == null) {
                L.d(TAG, "calShowNorMode: 没有屏幕尺寸参数 默认普通布局  screenPhysicsSize == null");
                return true;
            }

            if (safeArea == null) {
                L.d(TAG, "calShowNorMode: 没有安全区域 默认普通布局 safeArea == null");
                return true;
            }

            // A size parsed from an empty string is NaN, which this check treats like 0, so
            // normal mode applies.
            if (screenPhysicsSize.physWidth == 0 || screenPhysicsSize.physHeight == 0
                    || Float.isNaN(screenPhysicsSize.physWidth) || Float.isNaN(screenPhysicsSize.physHeight)) {
                L.d(TAG, "calShowNorMode:没有屏幕screenPhysicsSize 当作普通布局 screenPhysicsSize.physWidth == 0 || screenPhysicsSize.physHeight == 0");
                return true;
            }

            if (mirrorFeature == 2) {
                L.d(TAG, "calShowNorMode: 仪表配置简易模式  mirrorFeature == MIRROR_FEATURE_HUD_ELEMENT_SIMPLE");
                return false;
            }

            if (mirrorFeature == 1) {
                L.d(TAG, "calShowNorMode: 仪表配置普通模式  mirrorFeature == MIRROR_FEATURE_HUD_ELEMENT_NORMAL");
                return true;
            }

            // pxUnit is display pixels per physical unit. Example: disPlayWidth 1920 with
            // physWidth 10 gives 192. A 1600x600 safe area then has a diagonal of about 1708.8 px,
            // or 8.9 units, which gives normal mode. A 600x300 safe area gives about 670.8 px, or
            // 3.49 units, which gives simple mode.
            double pxUnit = disPlayWidth / screenPhysicsSize.physWidth;
            double safeAreaSize = Math.sqrt(Math.pow(safeArea.width, 2) + Math.pow(safeArea.height, 2)) / pxUnit;

            L.d(TAG, "calShowNorMode: 计算仪表尺寸 safeAreaSize  = " + safeAreaSize + "  大于4.5是普通模式");
            // The threshold is strict: a diagonal of exactly 4.5 units selects simple mode.
            return (safeAreaSize > 4.5);
        }

        /**
         * 设置简单模式下的布局参数
         */
        public final void setSimpleParams(ViewArea viewArea, float ratio, ScreenPhysicsSize screenPhysicsSize) {
            L.ps(TAG, "setSimpleParams: ");
            if (viewArea == null) {
                L.e(TAG, "setSimpleParams: viewArea = null");
                return;
            }

            int safeAreaWidth;
            int safeAreaHeight;

            // Re-reads safeArea from the view area passed in, so the field follows whichever area
            // this call receives.
            safeArea = viewArea.safeArea;
            if (safeArea == null) {
                // Without a safe area the width basis is 80% of the canvas width and the height
                // basis is the full canvas height, and the four margins are left unchanged.
                safeAreaWidth = (int) (viewArea.width * 0.8f);
                safeAreaHeight = viewArea.height;
            } else {
                safeAreaWidth = safeArea.width;
                safeAreaHeight = safeArea.height;

                // 车道区域距离顶部的物理像素：安全区域与画布上边的空白处
                commonMarginTop = safeArea.originY;
                // 车道区域向右侧偏移的距离： 画布宽-安全区域宽-安全区域x
                commonMarginENd = viewArea.width - safeArea.width - safeArea.originX;
                // 车道区域向左侧偏移的距离：安全区域X的起点向左偏移的距离
                commonMarginStart = safeArea.originX;
                // 车道区域距离底部的物理像素：画布高-安全区域高-安全区域y
                commonMarginBottom = viewArea.height - safeArea.height - safeArea.originY;
            }

            // screenWidth is display pixels per physical unit, and carLocatorWidth is 5% of that.
            // Example: 1920 px over physWidth 10 gives 192, so carLocatorWidth is 9.6. A 300 px
            // safe width has a 2.5% offset of 7.5, which is below 9.6, so the scale becomes 1 -
            // 19.2/300 = 0.936. A 1600 px width has an offset of 40 and keeps 0.95. A NaN
            // physWidth fails the comparison, and a zero physWidth fails the positive check, so
            // either keeps 0.95.
            float widthScale = 0.95f;
            if (screenPhysicsSize != null) {
                float screenWidth = disPlayWidth / screenPhysicsSize.physWidth;
                float safeAreaOffset = safeAreaWidth * 0.025f;
                float carLocatorWidth = screenWidth * 8 / 160.0f;
                if (safeAreaOffset < carLocatorWidth && screenPhysicsSize.physWidth > 0)  {
                    widthScale = 1 - 2 * carLocatorWidth / safeAreaWidth;
                }
            }

            // Continuing the examples: a 300 px safe width gives a HUD width of 280, and a 1600 px
            // safe width gives 1520.
            circleShowHudWidth = (int) (safeAreaWidth * widthScale);

            // Example: a safe height of 600 gives 18, and with a safe-area originY of 40 the top
            // margin becomes 58.
            circleTopHudMargin = (int) (safeAreaHeight * 0.03f);
            if (safeArea != null) {
                circleTopHudMargin += safeArea.originY;
            }
        }
    }

    /**
     * Parses the UTF-8 JSON payload of the extend request and, during construction, builds a
     * ViewAreaConfig and runs its layout computation.
     */
    public static class ReqConfigCaptureExtend {

        @Nullable
        public ViewAreaConfig viewAreaConfig;
        public int supportFunction = 0;

        public ReqConfigCaptureExtend(@NonNull byte[] data) {
            // Only the JSONObject constructor here can throw JSONException, because the opt
            // accessors return defaults instead. On that failure viewAreaConfig stays null and
            // supportFunction stays 0.
            try {
                String str = new String(data, 0, data.length, StandardCharsets.UTF_8);
                L.d(TAG, "ReqConfigCaptureExtend str:" + str);
                JSONObject object = new JSONObject(str);
                JSONObject viewAreaConfigJSON = object.optJSONObject("viewAreaConfig");
                if (null != viewAreaConfigJSON) {
                    this.viewAreaConfig = new ViewAreaConfig();
                    viewAreaConfig.initArea = viewAreaConfigJSON.optInt("initArea");
                    viewAreaConfig.viewCount = viewAreaConfigJSON.optInt("viewCount");

                    JSONArray viewAreas = viewAreaConfigJSON.optJSONArray("viewAreas");
                    if (null != viewAreas) {
                        viewAreaConfig.viewAreas = new ArrayList<>(viewAreas.length());
                        for (int i = 0; i < viewAreas.length(); i++) {
                            JSONObject viewAreaJSON = viewAreas.optJSONObject(i);
                            // Entries that are not objects are skipped, so list positions can
                            // differ from positions in the JSON array.
                            if (null != viewAreaJSON)
                                viewAreaConfig.viewAreas.add(ViewArea.convert(viewAreaJSON));
                        }
                    }

                    // The physical size is read from the top-level object, not from inside
                    // viewAreaConfig. It must be set before initDisplayArea, which hands it to
                    // calShowNorMode and setSimpleParams. mirrorFeature is never set on this path,
                    // so it is 0 during that call and the diagonal rule decides.
                    JSONObject screenPhysicsSize = object.optJSONObject("screenPhysicsSize");
                    viewAreaConfig.setScreenPhysicsSize(ViewArea.convertPhysicSize(screenPhysicsSize));
                    viewAreaConfig.initDisplayArea();
                }
                // Read whether or not a viewAreaConfig object was present.
                supportFunction = object.optInt("supportFunction");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Nullable
        public ViewAreaConfig getViewAreaConfig() {
            return viewAreaConfig;
        }

        public int getSupportFunction() {
            return supportFunction;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ReqConfigCaptureExtend{");
            sb.append("viewAreaConfig=").append(viewAreaConfig);
            sb.append(", supportFunction=").append(supportFunction);
            sb.append('}');
            return sb.toString();
        }
    }


    public final static short REQ_START_H264 = 0x80;
    public final static short RLY_START_H264 = 0x81;

    public final static short REQ_START_MP4 = 0x90;
    public final static short RLY_START_MP4 = 0x91;

    public final static short REQ_H264_DATA = 0x82;
    public final static short REQ_MP4_DATA = 0x92;

    // RealView使用的宏
    public final static short REQ_RV_CONFIG_CAPTURE = 0x10;
    public final static short RLY_RV_CONFIG_CAPTURE = 0x11;

    public final static short REQ_RV_DATA_START = 0x70;
    public final static short RLY_RV_DATA_START = 0x71;

    public final static short REQ_RV_DATA_NEXT = 0x72;

    public final static int RV_STATUS_STOPPED = 0;
    public final static int RV_STATUS_RUNNING = 1;
    public final static int RV_STATUS_UPGRADE = 2;

    public final static int RLY_RV_ERROR = -1;
    public final static int RLY_EXTEND_CONFIG_STATE_NO_SUPPORT = -2;
    public final static int RLY_EXTEND_CONFIG_STATE_UNKNOW = -1;
    public final static int RLY_EXTEND_CONFIG_STATE_OK = 0;


    public final static int RV_DATA_PORT = 10710;
    public final static int RV_CTRL_PORT = 10711;

    public final static short REQ_CONFIGCAPTUREREXTEND = 0x60;
    public final static short RLY_CONFIGCAPTUREREXTEND = 0x61;

    public final static short REQ_SCREEN_EVENT = 0x20;
    public final static short REQ_OPERATE_SCREEN = 0x50;
    public final static short RLY_OPERATE_SCREEN = 0x51;

    public final static short REQ_GET_VERSION = 0x30;
    public final static short RLY_GET_VERSION = 0x31;
    public final static short REQ_EXECUTE_SHELL = 0x110;
    public final static short RLY_EXECUTE_SHELL = 0x111;

    public final static short RLY_INVALID_CFG = (short) 0x7F04;
    public final static short RLY_UN_AUTH = (short) 0x7F03;
    public final static short RLY_UN_SUPPORT = (short) 0x7F02;
    public final static short RLY_INIT_FAILED = (short) 0x7F05;

    /**
     * A received packet split into header fields and payload. cmdType starts as 0xFFFF, which as a
     * short is -1 and matches none of the command codes declared in this class.
     */
    public static class RecvWrap {
        public short cmdType = (short) 0xFFFF;
        public short dataLength;
        public int token;
        @Nullable
        public byte[] data = null;
    }

    /**
     * Fixed 8-byte little-endian header: command type at offset 0, length at offset 2 and token at
     * offset 4. Every accessor uses an absolute index, so the buffer position never moves and
     * fields can be set in any order.
     */
    public static class ReqBase {
        /**
         * size() is static, so it can size this array in a field initializer, before any
         * constructor body runs.
         */
        public final byte[] mRealByteBuffer = new byte[size()];
        public final ByteBuffer mByteBuffer = ByteBuffer.wrap(mRealByteBuffer).order(ByteOrder.LITTLE_ENDIAN);
        public byte[] mExtData;

        public ReqBase() {
        }

        public ReqBase(@NonNull byte[] bytes) {
            byteArrayToFields(bytes);
        }

        public short getCmdType() {
            return mByteBuffer.getShort(0);
        }

        public void setCmdType(short cmdType) {
            mByteBuffer.putShort(0, cmdType);
        }

        public short getCmdLength() {
            return mByteBuffer.getShort(2);
        }

        public void setCmdLength(short cmdLength) {
            mByteBuffer.putShort(2, cmdLength);
        }

        public void setCmdToken(int token) {
            mByteBuffer.putInt(4, token);
        }

        public int getCmdToken() {
            return mByteBuffer.getInt(4);
        }

        @NonNull
        public byte[] toByteArray() {
            // Returns the backing array itself, so later setter calls change bytes already handed
            // out.
            return mRealByteBuffer;
        }

        /**
         * Copies only when the input is exactly 8 bytes. Any other length leaves the header
         * unchanged without reporting an error.
         */
        public void byteArrayToFields(@NonNull byte[] data) {
            if (data.length == size()) {
                System.arraycopy(data, 0, mRealByteBuffer, 0, size());
            }
        }

        /**
         * Payload that follows the header, kept by reference; getDisplayId and getAckFrames read
         * its first two bytes.
         */
        public void setExtData(byte[] leftData) {
            mExtData = leftData;
        }

        public byte[] getExtData() {
            return mExtData;
        }

        /**
         * The byte is sign-extended, so 0xFF yields -1. A null or empty payload yields
         * DEFAULT_DISPLAY_ID.
         */
        public int getDisplayId() {
            return (null != mExtData && 0 != mExtData.length) ? mExtData[0] : DEFAULT_DISPLAY_ID;
        }

        /**
         * Also falls back to DEFAULT_DISPLAY_ID (0) when fewer than two payload bytes are present.
         */
        public int getAckFrames() {
            return (null != mExtData && mExtData.length > 1) ? mExtData[1] : DEFAULT_DISPLAY_ID;
        }

        public static int size() {
            return 8;
        }
    }

    /**
     * Decoded capture-configuration request. It derives the device size from the raw width and
     * height, and then an encoder video size bounded by hardware and quality limits.
     */
    public static class ReqConfigCapture {

        /**
         * Static, so it is shared by every instance and keyed by display id. Each new instance
         * replaces it, discarding sizes cached by earlier instances.
         */
        public static Map<Byte, Point> mCacheVideoSize = new HashMap<>();

        public short deviceWidth;
        public short realDeviceWidth;
        public short deviceHeight;
        public short realDeviceHeight;

        public byte orientation;

        public int wantFps;                     // required by device
        public int supportCodec;                // H264_CODEC, JPEG_CODEC supported by device
        public byte videoType;

        public int bitRate;

        public int minQuality;

        public int maxQuality;

        /**
         * Read once at construction. getCarDisplay multiplies the raw width and height by it.
         */
        public final float rvScaleRatio;

        public int wantEncoder;                 // required by device

        @NonNull
        public final byte[] reserved = new byte[2];
        //touch mode 0x01: multi-touch ; 0x00 single-touch
        public byte touchMode;

        public byte capScreenMode;

        public byte displayId;

        /**
         * 2 after a round orientation code is decoded, otherwise 1. It keeps the default 1 when
         * the flag block is absent.
         */
        public int screenShape = 1;

        public byte supportExtendProtocol;

        /**
         * Any bytes past offset 32, decoded as UTF-8; empty when there are none.
         */
        public String encryptedHUID;

        public ReqConfigCapture(byte[] data, IMediaProjectionListener mOutListener) {
            mCacheVideoSize = new HashMap<>();
            // Must be assigned before byteArrayToFields, because getCarDisplay reads it while
            // decoding.
            rvScaleRatio = DebugManager.get().getRvScaleRatio();
            byteArrayToFields(data, mOutListener);
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "rvScaleRatio:%s, deviceWidth:%d,deviceHeight:%d,wantFps:%d,wantEncoder:%d,supportCodec:%d,minQuality:%d,maxQuality:%d,bitRate:%d,capScreenMode:%d,getEncryptedHUID:%s,touchMode:%d,orientation:%d,displayId:%d,videoType:%d,supportExtendProtocol:%d",
                    rvScaleRatio, deviceWidth, deviceHeight, wantFps, wantEncoder, supportCodec, minQuality, maxQuality, bitRate, capScreenMode, encryptedHUID, touchMode, orientation, displayId, videoType, supportExtendProtocol);
        }

        /**
         * Little-endian layout: width and height shorts, fps, encoder and codec ints, min and max
         * quality shorts, and a bitrate int, 24 bytes in all. Then, when at least 8 bytes remain,
         * six flag bytes and 2 reserved bytes follow, 32 bytes in all. Bytes beyond 32 form the
         * HUID string.
         */
        public void byteArrayToFields(byte[] data, IMediaProjectionListener mOutListener) {
            if (data == null || data.length < 24) {
                throw new IllegalArgumentException("config capture data too short: " + (data == null ? 0 : data.length));
            }
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            // The arguments are evaluated left to right, so the width is read first. getCarDisplay
            // fills the real* fields, and getDisplayRealByScale derives deviceWidth and
            // deviceHeight from them, so these two calls must stay in this order.
            getCarDisplay(buffer.getShort(), buffer.getShort());
            getDisplayRealByScale(mOutListener, realDeviceWidth, realDeviceHeight);

            // Receives the scaled device size, and only when the singleton is the concrete
            // SplitMirrorManager.
            SplitMirrorManagerInterface mirrorManager = SplitMirrorManager.getInstance();
            if (mirrorManager instanceof SplitMirrorManager)
                ((SplitMirrorManager) mirrorManager).setRVSize(deviceWidth, deviceHeight);

            wantFps = buffer.getInt();
            wantEncoder = buffer.getInt();
            // An encoder value of 0 is treated as 1.
            if (wantEncoder == 0)
                wantEncoder = 1;
            supportCodec = buffer.getInt();
            // Masking reads the shorts as unsigned, so raw 0xFFFF becomes 65535 rather than -1.
            minQuality = buffer.getShort() & 0xFFFF;
            maxQuality = buffer.getShort() & 0xFFFF;
            bitRate = buffer.getInt();
            // A payload of 24 to 31 bytes skips this block, leaving the flags 0, the orientation 0
            // and the screen shape 1.
            if (buffer.remaining() >= 8) {
                capScreenMode = buffer.get();
                touchMode = buffer.get();
                orientation = buffer.get();
                // The round orientation codes 3 and 4 are folded into the plain horizontal and
                // vertical codes, and roundness is recorded in screenShape instead.
                if (orientation == Protocol.SCREEN_ORIENTATION_HORIZONTAL_ROUND) {
                    orientation = Protocol.SCREEN_ORIENTATION_HORIZONTAL;
                    screenShape = 2;
                } else if (orientation == Protocol.SCREEN_ORIENTATION_VERTICAL_ROUND) {
                    orientation = Protocol.SCREEN_ORIENTATION_VERTICAL;
                    screenShape = 2;
                } else
                    screenShape = 1;

                displayId = buffer.get();
                videoType = buffer.get();
                supportExtendProtocol = buffer.get();
                buffer.get(reserved);
            }

            // The flag block is read whenever limit is at least 32, so the position is 32 whenever
            // this test passes, and the HUID read always starts at offset 32.
            boolean hasHUID = buffer.limit() > Protocol.ReqConfigCapture.size();
            if (hasHUID) {
                byte[] huid = new byte[buffer.limit() - Protocol.ReqConfigCapture.size()];
                buffer.get(huid);
                encryptedHUID = new String(huid, StandardCharsets.UTF_8);
            } else {
                encryptedHUID = "";
            }
        }

        public static int size() {
            return 32;
        }

        /**
         * The listener may return a further scale. Example: 1280x720 with a ratio of 0.5 gives
         * 640x360, and a ratio of exactly 1 copies the values unchanged. Without a listener the
         * ratio stays 1.
         */
        public final void getDisplayRealByScale(IMediaProjectionListener mOutListener, short deviceWidth, short deviceHeight) {
            float scaleRatio = 1.f;
            if (mOutListener != null)
                scaleRatio = mOutListener.getOutRvScaleRatio(deviceWidth, deviceHeight);

            if (scaleRatio == 1.f) {
                this.deviceWidth = deviceWidth;
                this.deviceHeight = deviceHeight;
            } else {
                // Casting truncates toward zero, and values beyond the short range wrap around.
                this.deviceWidth = (short) (int) (deviceWidth * scaleRatio);
                this.deviceHeight = (short) (int) (deviceHeight * scaleRatio);
                L.d(TAG, "RV outRvScaleRatio: " + scaleRatio
                        + " w: " + deviceWidth + " h: " + deviceHeight
                        + " deviceWidth: " + this.deviceWidth + " deviceHeight: " + this.deviceHeight);
            }
        }

        /**
         * Scales by rvScaleRatio, truncating to short, and then nudges each side so that later
         * 16-alignment rounds to the nearer multiple.
         */
        public final void getCarDisplay(int w, int h) {
            realDeviceWidth = (short) (w * rvScaleRatio);
            realDeviceHeight = (short) (h * rvScaleRatio);

            // 按 16 对齐后的尺寸
            final int videoWidth = realDeviceWidth & 0xFFFFFFF0;
            final int videoHeight = realDeviceHeight & 0xFFFFFFF0;

            L.d(TAG, String.format("deviceSize(%s,%s) sixteenBitSize(%s,%s)",
                    deviceWidth, deviceHeight, videoWidth, videoHeight));

            // Rounds up only when the remainder past a multiple of 16 exceeds 8. For example, 1017
            // has remainder 9 and becomes 1032, which later aligns to 1024, while 1016 has
            // remainder 8, stays, and later aligns down to 1008.
            if (realDeviceWidth - videoWidth > 8){
                realDeviceWidth = (short) (realDeviceWidth + 15);
            }
            if (realDeviceHeight - videoHeight > 8){
                realDeviceHeight = (short) (realDeviceHeight + 15);
            }
        }

        public short getDeviceWidth() {
            return deviceWidth;
        }

        /**
         * Bit 0 of touchMode selects multi-touch; the other bits are ignored.
         */
        public boolean isSupportMiltPoint() {
            return (touchMode & 0x01) == 0x01;
        }

        public boolean disableMultiThreadEncode() {
            return (capScreenMode & CSM_DISABLE_MULTI_THREAD_CODEC) == CSM_DISABLE_MULTI_THREAD_CODEC;
        }

        public boolean forceSoftEncode() {
            return (capScreenMode & CSM_CODEC_WITH_CPU) == CSM_CODEC_WITH_CPU;
        }

        public int capScreenMode() {
            return capScreenMode;
        }

        public boolean useFixBitrate() {
            return (capScreenMode & CSM_CODEC_USE_FIX_RATE) == CSM_CODEC_USE_FIX_RATE;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getScreenShape() {
            return screenShape;
        }

        public int getDisplayId() {
            return displayId;
        }

        @kotlin.Deprecated(message = "VIDEO_TYPE_")
        public int getVideoType() {
            return videoType;
        }

        public byte getSupportExtendProtocol() {
            return supportExtendProtocol;
        }

        /**
         * Uses the long-side limit in useMaxCalculate only when the app's package name equals the
         * one compared here. Otherwise it uses the area limit in useAreaCalculate and caches the
         * result.
         */
        @RequiresApi(api = 21)
        public Point getDeviceVideoSize() {
            if ("com.oplus.ocar".equals(MainApplication.getInstance().getPackageName())) {
                return useMaxCalculate();
            } else {
                return useAreaCalculate(displayId, deviceWidth, deviceHeight, true);
            }
        }

        /**
         * Aligns both sides down to 16 and caps the longer side at the encoder's larger maximum
         * dimension, recomputing the shorter side from the unaligned aspect ratio.
         */
        @NonNull
        public final Point useMaxCalculate() {
            final double videoRate = deviceWidth * 1.0 / deviceHeight;

            Point phoneSize = DisplayMetricsUtil.getPhoneDisplaySize(MainApplication.getInstance());
            int maxWidth = Math.min(1920, phoneSize.x);
            int maxHeight = Math.min(1080, phoneSize.y);
            int videoMaxSize = Math.max(maxWidth, maxHeight);
            L.d(TAG, String.format("useMaxCalculate() videoSize:(%s, %s), videoMaxSize:(%s, %s), videoRate:%s, phoneSize:%s",
                    deviceWidth, deviceHeight, maxWidth, maxHeight, videoRate, phoneSize));

            // Only the larger of the two returned sides is used as the bound.
            Point maxSize = HardCodec.getHardCodecSupportMaxSize(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
            int maxSizeWidth = maxSize.x;
            int maxSizeHeight = maxSize.y;
            int supportMaxSize = Math.max(maxSizeWidth, maxSizeHeight);
            L.d(TAG, String.format("useMaxCalculate() supportMaxSize:%s videoMaxSize:(%s, %s)",
                    maxSize, maxSizeWidth, maxSizeHeight));

            // Masking with 0xFFFFFFF0 clears the low four bits, rounding down to a multiple of 16.
            // For example, 1080 becomes 1072.
            Point finalSize = new Point(deviceWidth & 0xFFFFFFF0, deviceHeight & 0xFFFFFFF0);
            boolean width_big = finalSize.x > finalSize.y;

            int sizeWidth = Math.max(finalSize.x, finalSize.y);
            int sizeHeight = Math.min(finalSize.x, finalSize.y);

            // Example: a 2560x1080 device with a 1920 bound shrinks the long side from 2560 to
            // 1920 in 16-pixel steps. The short side becomes 1920 / (2560/1080) = 810, aligned to
            // 800, giving 1920x800. A portrait 1080x2560 device gives 800x1920.
            if (sizeWidth > supportMaxSize) {
                while (sizeWidth > supportMaxSize) {
                    sizeWidth -= 16;
                }
                if (width_big) {
                    sizeHeight = (int) (sizeWidth / videoRate) & 0xFFFFFFF0;
                } else {
                    sizeHeight = (int) (sizeWidth * videoRate) & 0xFFFFFFF0;
                }
            }

            // Puts the long and short sides back on the device's own axes.
            if (width_big) {
                finalSize.x = sizeWidth;
                finalSize.y = sizeHeight;
            } else {
                finalSize.x = sizeHeight;
                finalSize.y = sizeWidth;
            }
            // Stored under this instance's displayId in the shared map.
            mCacheVideoSize.put(displayId, finalSize);
            L.d(TAG, String.format("useMaxCalculate() maxSize(%s, %s) finalSize:%s",
                    maxSizeWidth, maxSizeHeight, finalSize));
            return finalSize;
        }

        /**
         * Limits the aligned video size by pixel area rather than by side length, shrinking in
         * 16-pixel steps while keeping the aspect ratio. It stores the result in the shared map
         * only when cache is true.
         */
        @NonNull
        public static Point useAreaCalculate(byte displayId, int videoWidth, int videoHeight, boolean cache) {
            final double videoRate = videoWidth * 1.0 / videoHeight;
            EncodeQuality encodeQuality = MediaProjectService.getInstance().getEncodeQuality();
            // HIGH quality uses the hardware encoder's maximum size, while other qualities use
            // their own fixed width and height. A null result falls back to 1920x1080.
            Point maxSize = encodeQuality == EncodeQuality.HIGH
                    ? HardCodec.getHardCodecSupportMaxSize(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
                    : new Point(encodeQuality.width(), encodeQuality.height());
            if (maxSize == null) {
                maxSize = new Point(1920, 1080);
            }
            Point phoneSize = DisplayMetricsUtil.getPhoneDisplaySize(MainApplication.getInstance());
            // The phone size is floored at 800x480 before it limits the video size.
            int phoneWidth = Math.max(phoneSize.x, 800);
            int phoneHeight = Math.max(phoneSize.y, 480);

            int videoMaxWidth = Math.min(maxSize.x, phoneWidth);
            int videoMaxHeight = Math.min(maxSize.y, phoneHeight);
            L.d(TAG, String.format("useAreaCalculate() videoSize(%s, %s), supportMaxSize:%s, videoMaxSize:(%s, %s), videoRate:%s, phoneSize:%s",
                    videoWidth, videoHeight, maxSize, videoMaxWidth, videoMaxHeight, videoRate, phoneSize));

            Point finalSize = new Point(videoWidth & 0xFFFFFFF0, videoHeight & 0xFFFFFFF0);
            // The trigger compares against the phone- and quality-limited area, but the loop below
            // shrinks only to the hardware encoder's maximum area.
            if (finalSize.x * finalSize.y > videoMaxWidth * videoMaxHeight) {
                maxSize = HardCodec.getHardCodecSupportMaxSize(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
                videoMaxWidth = maxSize.x;
                videoMaxHeight = maxSize.y;

                int videoMaxSize = videoMaxWidth * videoMaxHeight;
                L.d(TAG, String.format("useAreaCalculate() supportMaxSize:%s videoMaxSize:(%s, %s)",
                        maxSize, videoMaxWidth, videoMaxHeight));

                // Example: a 2560x1440 video with a 1920x1080 limit (area 2073600) shrinks width
                // first, since it is larger. At 1936 the height is 1088 and the area 2106368 is
                // still too big. At 1920 the height is 1072, giving 2058240, so the result is
                // 1920x1072. The loop also stops if either side reaches 0.
                while (finalSize.x > 0 && finalSize.y > 0 && finalSize.x * finalSize.y > videoMaxSize) {
                    if (finalSize.x > finalSize.y) {
                        finalSize.x -= 16;
                        finalSize.y = (int) (finalSize.x / videoRate) & 0xFFFFFFF0;
                    } else {
                        finalSize.y -= 16;
                        finalSize.x = (int) (finalSize.y * videoRate) & 0xFFFFFFF0;
                    }
                }
            }

            // Callers passing false get a size for another purpose without overwriting the
            // per-display cache.
            if (cache) {
                mCacheVideoSize.put(displayId, finalSize);
            }
            L.d(TAG, String.format("useAreaCalculate() maxSize(%s,%s) finalSize(%s,%s)",
                    videoMaxWidth, videoMaxHeight, finalSize.x, finalSize.y));
            return finalSize;
        }

        /**
         * Recomputes, and through getDeviceVideoSize caches, when no size with positive sides is
         * stored for this display.
         */
        public Point getCacheVideoSize() {
            Point ret = mCacheVideoSize.get(displayId);
            if (null == ret || ret.x <= 0 || ret.y <= 0)
                return getDeviceVideoSize();
            return ret;
        }

        public short getDeviceHeight() {
            return deviceHeight;
        }

        public int getWantFps() {
            return wantFps;
        }

        public int getWantEncoder() {
            return wantEncoder;
        }

        public int getSupportCodec() {
            return supportCodec;
        }

        public int getBitRate() {
            // A bitrate of 0 is reported as 3,000,000.
            return bitRate == 0 ? 3000000 : bitRate;
        }

        public String getEncryptedHUID() {
            return encryptedHUID;
        }

        /**
         * Returns 1 thread when multithreaded encoding is disabled, otherwise 0.
         */
        public int getEncodeThreadCnt() {
            return disableMultiThreadEncode() ? 1 : 0;
        }

        public int getMaxQuality() {
            return maxQuality;
        }
    }

    public static class Version {
        public int version = 0;

        public int getVersion() {
            return version;
        }

        public static int getVersion(byte[] data) {
            return ByteUtils.getInt(data);
        }
    }

    public static class EIPT {
        public static final short IPT_UP = 1;
        public static final short IPT_DOWN = 2;
        public static final short IPT_MOVE = 3;
        public static final short IPT_KEY = 4;
    }

    public static final short KEYCODE_HOME = 0x412;//1042
    public static final short KEYCODE_MENU = 0x413;//1043
    public static final short KEYCODE_BACK = 0x414;//1044

    /**
     * A 10-byte little-endian event: type, x, y, slot and key value as shorts. An 8-byte timestamp
     * may follow when receiving.
     */
    public static class ReqScreenEvent {
        public ReqScreenEvent() {
        }

        public ReqScreenEvent(@Nullable byte[] data, int offset) {
            // With too few bytes the event is only logged, and every field stays 0.
            if (null == data || data.length - offset < size()) {
                L.e(TAG, "error !! size not enough!");
            } else {
                // Wrapping with an offset starts the buffer position at offset, so the reads begin
                // there, not at index 0.
                ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                eventType = buffer.getShort();
                pointX = buffer.getShort();
                pointY = buffer.getShort();
                slot = buffer.getShort();
                keyValue = buffer.getShort();
                // The timestamp is read only when 8 more bytes follow; otherwise it stays 0.
                if (buffer.remaining() >= 8) {
                    timeSpan = buffer.getLong();
                }
            }
        }

        public short eventType;
        public short pointX;
        public short pointY;
        public short slot;
        public short keyValue;

        public long timeSpan;

        /**
         * Writes only the 10 fixed bytes. timeSpan is never serialized, even when one was
         * received.
         */
        @NonNull
        public byte[] toByteArray() {
            byte[] data = new byte[size()];
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort(eventType);
            buffer.putShort(pointX);
            buffer.putShort(pointY);
            buffer.putShort(slot);
            buffer.putShort(keyValue);
            return data;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("{type:%s (x:%s,y:%s) slot:%s value:0x%04X,timespan:%s}", eventType, pointX, pointY, slot, keyValue, timeSpan);
        }

        public static int size() {
            return 10;
        }
    }

    /**
     * The capture reply: an encoder int and capture width and height shorts, 8 bytes
     * little-endian, plus an optional ninth byte announcing the extended protocol.
     */
    public static class RlyConfigCapture {
        public int mEncoder;
        public short captureWidth;
        public short captureHeight;
        public byte supportExtendProtocol;   //使用此字段通知手机端 手机发送新的扩展镜像协议包

        public RlyConfigCapture() {

            mEncoder = 0;
            captureWidth = 0;
            captureHeight = 0;
            supportExtendProtocol = 0;
        }

        @NonNull
        public byte[] toByteArray() {
            byte[] data = new byte[size()];
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mEncoder);
            buffer.putShort(captureWidth);
            buffer.putShort(captureHeight);
            // The byte is written only when nonzero, matching size(), so the array is always
            // filled exactly.
            if (supportExtendProtocol != 0) {
                buffer.put(supportExtendProtocol);
            }
            return data;
        }

        public void setEncoder(int encoder) {
            mEncoder = encoder;
        }

        public void setCaptureWidth(short w) {
            captureWidth = w;
        }

        public void setCaptureHeight(short h) {
            captureHeight = h;
        }

        public void setSupportExtendProtocol(byte v) {
            supportExtendProtocol = v;
        }

        /**
         * 9 bytes when the extend byte is nonzero, otherwise 8; toByteArray sizes its array from
         * this.
         */
        public final int size() {
            if (supportExtendProtocol != 0) {
                return 9;
            } else {
                return 8;
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "width:%d,height,%d,encoder:%d,supportExtendProtocol:%d", captureWidth, captureHeight, mEncoder, supportExtendProtocol);
        }
    }
}
