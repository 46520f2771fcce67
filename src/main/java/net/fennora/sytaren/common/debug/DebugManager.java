/*
 * Keeps the app's debug and test switches in one lazily created shared DebugManager, and runs a
 * static loop that checks whether the process is being debugged. The constructor loads most
 * switches from PrefManager once. Their setters then update the field and write the preference, so
 * the value comes back on the next start. Other getters read PrefManager on every call, and some
 * flags live only in memory. The check loop runs on CBThreadPoolExecutor: it either ends the
 * process when a debugger is found, or kills some of the package's other processes and schedules
 * itself again.
 */
package net.fennora.sytaren.common.debug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.JAdbd;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.bridge.VM2Bridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LogUtil;
import net.fennora.sytaren.utils.SpUtil;

public class DebugManager {

	public static final String PROC_PATH = Base64Encoder.decode("");
	public static final String TRACER_FIELD = Base64Encoder.decode("");
	public static volatile DebugManager sInstance;

	/**
	 * Each call submits its own run of the check, and every run reschedules itself, so calling
	 * this twice leaves two loops running side by side.
	 */
	public static void startDebuggingCheckLoop() {
		CBThreadPoolExecutor.getThreadPoolExecutor().execute(runnableDebuggingCheck);
	}

	/**
	 * A debugged process exits with status 0 and the loop stops, since only the other branch
	 * reschedules. Otherwise the running processes are scanned. If getRunningAppProcesses throws
	 * or returns null, the scan is skipped but the loop still goes on.
	 */
	public final static Runnable runnableDebuggingCheck = new Runnable() {
		@Override
		public void run() {
			if (isDebugging()) {
				L.e("DebugManager", "exit !");
				System.exit(0);
			} else {
				String packageName = MainApplication.getInstance().getPackageName();
				ActivityManager am = (ActivityManager) MainApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procInfos = null;
				try {
					procInfos = am.getRunningAppProcesses();
				} catch (Throwable ignored) {}
				if (procInfos != null) {
					for (final ActivityManager.RunningAppProcessInfo running : procInfos) {
						// Only processes whose name starts with this package's name are looked at.
						// For a package name "p", a process named "p:worker" is a candidate, while
						// "p" itself is excluded by the next check, so the current main process is
						// never killed here.
						if (running.processName.startsWith(packageName)) {
							if (!running.processName.equals(packageName)
									&& !VM2Bridge.getImpl().isVM2ClientAppProcess(running.processName)
									&& JAdbd.checkself(running.pid)) {
								L.e("DebugManager", "kill " + running.pid);
								android.os.Process.killProcess(running.pid);
							}
						}
					}
				}
				// Scheduled again with a delay argument of 1000. The loop ends only through the
				// System.exit branch above.
				CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(runnableDebuggingCheck, 1000);
			}
		}
	};

	/**
	 * True when the installed package carries FLAG_DEBUGGABLE. In that case the constructor forces
	 * writeLogLevel to VERBOSE, whatever "logLevel" holds.
	 */
	public boolean debugMode;

	public boolean isWriteAoaLog;
    public boolean isWritePxsjLog;
    public boolean isWritePxsjInstallLog;
    public boolean isWritePxsjUnInstallLog;
    public boolean isWritePxsjStartLog;
    public boolean isPrintPxsjLogFPS;
    public boolean isWriteIMLog;
	public boolean isWriteMcuLog;
	public boolean isWriteBleLog;
	public boolean isWriteMDNSLog;

	/**
	 * Not persisted: setDebugTouchCoord changes only this field and notifies callbacks, so every
	 * start begins with false.
	 */
	public boolean isDebugTouchCoord;

	/**
	 * Holds an android.util.Log priority such as Log.VERBOSE (2) or Log.ERROR (6). Lower values
	 * mean more output, which EnableDebugLevel and EnableVerboseLevel rely on.
	 */
	public int writeLogLevel;
    public boolean isWriteVoice2File;
    public boolean isWritePxsjAudio2File;
    public boolean isAllowPhoneIntoPxsj = false;
    public boolean isAllowPxsjBeYykjStand = false;
    public boolean closeBlueToothPair;
	/**
	 * These flags, like enableTestDelay, enableSaveH264ToFile and mShowRedRectWhenEnableLandscape,
	 * are set only in memory by their setters. They start from their Java defaults on each process
	 * start.
	 */
	public boolean isShowHudIcon;
	public boolean enableMVW;
	public boolean isEmulateNavigation;
	public boolean isCloseMaskNavigation;
    public boolean isWechatOn;
    public boolean enableNaviInnerGps;
    public boolean enableTestDelay = false;
    public boolean enableSaveH264ToFile = false;

    public boolean supportVmMultiple = true;
    public String vmLocalRomPath = "";

    public boolean showEncodeFps;
    public boolean isDebugOTA;
    public boolean ignoreDeviceLevel;
    public boolean ignoreTwinspaceSwitch;

    /**
     * A LinkedHashSet, so registering the same callback twice keeps one entry, and callbacks are
     * notified in the order they were first registered.
     */
    public final LinkedHashSet<Callback> mCallbackContainer = new LinkedHashSet<>();
	/**
	 * Free-form runtime values keyed by string, never persisted. A put with an existing key
	 * replaces the old value.
	 */
	public final HashMap<String, Object> mDebugParameters = new HashMap<>();
    public boolean mShowRedRectWhenEnableLandscape;

	/**
	 * Runs on the first get(). If MainApplication has no instance yet, debugMode stays false and
	 * the log level comes from the stored preference.
	 */
	public DebugManager() {
		Application application = MainApplication.getInstance();
		if (application != null) {
			ApplicationInfo applicationInfo = MainApplication.getInstance().getApplicationInfo();
			if (applicationInfo != null) {
				debugMode = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			}
		}

		// All preference reads share one try block. If one throws, the fields after it keep their
		// declared initial values, and the error is passed to L.e instead of failing get().
		try {
			writeLogLevel = debugMode ? Log.VERBOSE : PrefManager.getInt("logLevel", Log.ERROR);
			isWriteAoaLog = PrefManager.getBoolean("writeAoaLog");
            isWritePxsjLog = PrefManager.getBoolean("writePxsjLog");
			isWritePxsjInstallLog = PrefManager.getBoolean("writePxsjInstallLog");
            isWritePxsjUnInstallLog = PrefManager.getBoolean("writePxsjUnInstallLog");
            isWritePxsjStartLog = PrefManager.getBoolean("writePxsjStartLog");
            isPrintPxsjLogFPS = PrefManager.getBoolean("printPxsjLogFPS");
            isWriteIMLog = PrefManager.getBoolean("writeIMLog");
            isWriteMDNSLog = PrefManager.getBoolean("writeMDNSLog");
            isWriteVoice2File = PrefManager.getBoolean("writeVoice");
            isWritePxsjAudio2File = PrefManager.getBoolean("writePxsjAudio");
            isAllowPhoneIntoPxsj = PrefManager.getBoolean("allowPhoneIntoPxsj");
            isAllowPxsjBeYykjStand = PrefManager.getBoolean("");
            closeBlueToothPair = PrefManager.getBoolean("bluetooth_pair");
            showEncodeFps = PrefManager.getBoolean("showEncodeFps");
            isDebugOTA = PrefManager.getBoolean("debugOTA");
            ignoreDeviceLevel = PrefManager.getBoolean("ignoreDeviceLevel");
            ignoreTwinspaceSwitch = PrefManager.getBoolean("ignoreTwinspaceSwitch");
            supportVmMultiple = PrefManager.getBoolean("supportVmMultiple");
            vmLocalRomPath = PrefManager.getString("VmLocalRomPath");
            // The environment picked on the debug page takes effect on the next start.
            if (PrefManager.contains("environmentType")) {
                BuildConfigBridge.setEnvironmentType(getEnvironmentType());
            }
		} catch (Throwable e) {
			L.e("DebugManager", e);
		}
	}

	/**
	 * Double-checked locking. sInstance is volatile, so a thread that sees it non-null also sees
	 * the fields the constructor set. The lock is taken only while it is still null.
	 */
	public static DebugManager get() {
		if (sInstance == null) {
			synchronized (DebugManager.class) {
				if (sInstance == null) {
					sInstance = new DebugManager();
				}
			}
		}
		return sInstance;
	}

	public void setParameter(String key, Object pValue) {
		mDebugParameters.put(key, pValue);
	}

	/**
	 * Returns null both for a key that was never set and for a key stored with a null value.
	 */
	public Object getParameterValue(String key) {
		return mDebugParameters.get(key);
	}

	/**
	 * Any level outside the five listed gives "NONE". For example Log.ASSERT (7) or 0 both return
	 * "NONE".
	 */
	public String getWriteLogLevelStr() {
		switch (writeLogLevel) {
		case Log.VERBOSE:
			return "Log.VERBOSE";
		case Log.DEBUG:
			return "Log.DEBUG";
		case Log.INFO:
			return "Log.INFO";
		case Log.WARN:
			return "Log.WARN";
		case Log.ERROR:
			return "Log.ERROR";
		default:
			break;
		}
		return "NONE";
	}

	/**
	 * True only at exactly Log.VERBOSE. A level of Log.DEBUG (3) returns false here, though
	 * EnableDebugLevel returns true for it.
	 */
	public boolean isWriteLog() {
		return writeLogLevel == Log.VERBOSE;
	}

    public boolean isWriteAoaLog() {
        return isWriteAoaLog;
    }

    public boolean isWritePxsjLog() {
        return isWritePxsjLog;
    }

    public boolean isWritePxsjInstallLog() {
		return isWritePxsjInstallLog;
	}

    public boolean isWritePxsjUnInstallLog() {
        return isWritePxsjUnInstallLog;
    }

    public boolean isWritePxsjStartLog() {
        return isWritePxsjStartLog;
    }

    public boolean isPrintPxsjLogFPS() {
        return isPrintPxsjLogFPS;
    }

    public boolean isWriteIMLog() {
        return isWriteIMLog;
    }

    public boolean isWriteBleLog() {
		return isWriteBleLog;
	}

    public boolean isWriteMcuLog() {
		return isWriteMcuLog;
	}

	public boolean isDebugTouchCoord() {
		L.d("DebugManager", "isDebugTouchCoord: " + isDebugTouchCoord);
		return isDebugTouchCoord;
	}

    public boolean isWriteVoice2File() {
        return isWriteVoice2File;
    }

    public boolean isWritePxsjAudio2File() {
        return isWritePxsjAudio2File;
    }

    public boolean isAllowPhoneIntoPxsj() {
        return isAllowPhoneIntoPxsj;
    }

    public boolean isAllowPxsjBeYykjStand() {
        return isAllowPxsjBeYykjStand;
    }

    public boolean isEmulateNavigation() {
        return isEmulateNavigation;
    }

    public boolean isCloseMaskNavigation() {
        return isCloseMaskNavigation;
    }

    public boolean isEnableNaviInnerGps() {
        return enableNaviInnerGps;
    }

	public boolean isShowHudIcon() {
        return isShowHudIcon;
    }

	public int getWriteLogLevel() {
		return writeLogLevel;
	}

	/**
	 * Only two levels can be chosen here: enabled stores VERBOSE, disabled stores ERROR. The value
	 * is persisted as "logLevel", but a debuggable build ignores it on the next start, as the
	 * constructor shows.
	 */
	public void setWriteLog(boolean enable) {
		writeLogLevel = enable ? Log.VERBOSE : Log.ERROR;
		PrefManager.put("logLevel", writeLogLevel);
		L.setLogLevel(writeLogLevel);
		L.e("DebugManager", "setWriteLog()    logLevel:" + getWriteLogLevelStr());
	}

	public void setWriteAoaLog(boolean enable) {
		this.isWriteAoaLog = enable;
		PrefManager.put("writeAoaLog", enable);
	}

    public void setWritePxsjLog(boolean enable) {
	    PrefManager.put("writePxsjLog", enable);
        this.isWritePxsjLog = enable;
    }

    public void setWritePxsjInstallLog(boolean enable) {
		PrefManager.put("writePxsjInstallLog", enable);
		this.isWritePxsjInstallLog = enable;
	}

    public void setWritePxsjUnInstallLog(boolean enable) {
        PrefManager.put("writePxsjUnInstallLog", enable);
        this.isWritePxsjUnInstallLog = enable;
    }

    public void setWritePxsjStartLog(boolean enable) {
        PrefManager.put("writePxsjStartLog", enable);
        this.isWritePxsjStartLog = enable;
    }

    public void setPrintPxsjLogFPS(boolean enable) {
        PrefManager.put("printPxsjLogFPS", enable);
        this.isPrintPxsjLogFPS = enable;
    }

    /**
     * setWriteIMLog and setWriteMDNSLog both pass their value to LogUtil.enableLog, so whichever
     * was called last decides that shared switch, even if the other flag is still true.
     */
    public void setWriteIMLog(boolean enable) {
        this.isWriteIMLog = enable;
        PrefManager.put("writeIMLog", enable);
        LogUtil.enableLog(enable);
    }

    public void setWriteBleLog(boolean enable) {
		this.isWriteBleLog = enable;
		PrefManager.put("writeBleLog", enable);
	}

	public void setWriteMcuLog(boolean enable) {
		this.isWriteMcuLog = enable;
		PrefManager.put("writeMcuLog", enable);
	}

	public void setWriteMDNSLog(boolean enable) {
        isWriteMDNSLog = enable;
        PrefManager.put("writeMDNSLog", enable);
        LogUtil.enableLog(enable);
    }

	/**
	 * The callbacks are copied into a list before the loop, so a callback may register or
	 * unregister itself during notification without a ConcurrentModificationException from the
	 * set.
	 */
	public void setDebugTouchCoord(boolean debugTouchCoord) {
		L.d("DebugManager", "setDebugTouchCoord: " + debugTouchCoord);
		isDebugTouchCoord = debugTouchCoord;
		ArrayList<Callback> callbacks = new ArrayList<>(mCallbackContainer);
        for (Callback callback : callbacks) {
            callback.onDebugTouchCoordChanged(debugTouchCoord);
        }
	}

    public void setWriteVoice2File(boolean enable) {
        this.isWriteVoice2File = enable;
        PrefManager.put("writeVoice", enable);
    }

    public void setWritePxsjAudio2File(boolean enable) {
        this.isWritePxsjAudio2File = enable;
        PrefManager.put("writePxsjAudio", enable);
    }

    public void setIgnoreDeviceLevel(boolean ignoreDeviceLevel) {
        this.ignoreDeviceLevel = ignoreDeviceLevel;
        PrefManager.put("ignoreDeviceLevel", ignoreDeviceLevel);
    }

    public void setIgnoreTwinspaceSwitch(boolean ignoreTwinspaceSwitch){
        this.ignoreTwinspaceSwitch = ignoreTwinspaceSwitch;
        PrefManager.put("ignoreTwinspaceSwitch", ignoreTwinspaceSwitch);
    }

    public void setSupportVmMultiple(boolean support){
        this.supportVmMultiple = support;
        PrefManager.put("supportVmMultiple", support);
    }

    public String getVmLocalRomPath() {
        return this.vmLocalRomPath;
    }

    public void setVmLocalRomPath(String vmLocalRomPath) {
        this.vmLocalRomPath = vmLocalRomPath;
        PrefManager.put("VmLocalRomPath", vmLocalRomPath);
    }

    public boolean ignoreDeviceLevel() {
        return ignoreDeviceLevel;
    }

    public boolean ignoreTwinspaceSwitch(){
        return ignoreTwinspaceSwitch;
    }

    public boolean supportVmMultiple(){
        return supportVmMultiple;
    }

    public void setAllowPhoneIntoPxsj(boolean enable) {
        this.isAllowPhoneIntoPxsj = enable;
	    PrefManager.put("allowPhoneIntoPxsj", enable);
    }

    public void setAllowPxsjBeYykjStand(boolean enable) {
        this.isAllowPxsjBeYykjStand = enable;
        PrefManager.put("", enable);
    }

    public void setEmulateNavigation(boolean isEmulateNavigation) {
        this.isEmulateNavigation = isEmulateNavigation;
    }

    public void setCloseMaskNavigation(boolean isOn) {
        this.isCloseMaskNavigation = isOn;
    }

    public void setEnableNaviInnerGps(boolean enableNaviInnerGps) {
        this.enableNaviInnerGps = enableNaviInnerGps;
    }

    public void setShowHudIcon(boolean show) {
        this.isShowHudIcon = show;
    }

	/**
	 * Falls back to the ONLINE value when nothing is stored. The constructor applies this only
	 * when the key exists, so a missing key leaves BuildConfigBridge untouched.
	 */
	@NonNull
	public EnvironmentType getEnvironmentType() {
		int type = PrefManager.getInt("environmentType", EnvironmentType.ONLINE.value());
		return EnvironmentType.convert(type);
	}

	public void setEnvironmentType(@NonNull EnvironmentType environmentType) {
		PrefManager.put("environmentType", environmentType.value());
	}

	/**
	 * The URLs of an environment as its JSON text ("type", "url", "url_page", ...), kept in the
	 * debug settings; Environment reads it when the built-in text is empty.
	 */
	@NonNull
	public String getEnvironmentJson(@NonNull EnvironmentType environmentType) {
		// The key is built from the type's numeric value. A type whose value() is 2 reads
		// "environment_2", so each environment keeps its own JSON text.
		return PrefManager.getString("environment_" + environmentType.value());
	}

	public void setEnvironmentJson(@NonNull EnvironmentType environmentType, @NonNull String json) {
		PrefManager.put("environment_" + environmentType.value(), json);
	}

    public boolean isEnableMVW() {
        return enableMVW;
    }

    public void setEnableMVW(boolean enableMVW) {
        this.enableMVW = enableMVW;
    }

	public boolean isCloseBlueToothPair() {
		L.d("DebugManager", "isCloseBlueToothPair: " + closeBlueToothPair);
		return closeBlueToothPair;
	}

	public void setCloseBlueToothPair(boolean enable) {
		this.closeBlueToothPair = enable;
		PrefManager.put("bluetooth_pair", enable);
	}

	/**
	 * Values outside 1.0 to 3.0 inclusive are dropped without notice. For example 0.5 or 3.5
	 * leaves the stored ratio unchanged, and getRvScaleRatio keeps returning the last valid value,
	 * or 1.0 if none was ever stored.
	 */
	public void setRvScaleRatio(float scaleRatio) {
		if (scaleRatio >= 1.0f && scaleRatio <= 3.0f) {
			PrefManager.put("rvScaleRatio", scaleRatio);
		}
	}

    public float getRvScaleRatio() {
	    return PrefManager.getFloat("rvScaleRatio", 1.0f);
    }

    /**
     * Null is ignored, so the container never holds null and setDebugTouchCoord can call every
     * entry without a check.
     */
    public void registerCallback(Callback callback) {
		L.d("DebugManager", "registerCallback: " + callback);
		if (callback != null) {
			mCallbackContainer.add(callback);
		}
	}

	public void unregisterCallback(Callback callback) {
		L.d("DebugManager", "unregisterCallback: " + callback);
		if (callback != null) {
			mCallbackContainer.remove(callback);
		}
	}

	public boolean isDebugMode() {
	    return debugMode;
    }

    public void setIsWechatOn(boolean isWechatOn) {
	    this.isWechatOn = isWechatOn;
    }

    public boolean getIsWechatOn() {
	    return isWechatOn;
    }

    public boolean isEnableMdnsLog() {
        return isWriteMDNSLog;
    }

    /**
     * -1 is returned when no intent was stored. enableChangeGroupOwnerIntent is a separate stored
     * switch, so a stored value and its on/off state change independently.
     */
    public int getGroupOwnerIntent() {
		return PrefManager.getInt("groupOwnerIntent", -1);
    }

    public void setOwnerIntent(int ownerIntent) {
		PrefManager.put("groupOwnerIntent", ownerIntent);
    }

    public void setChangeGroupOwnerIntentEnabled(boolean enable) {
		PrefManager.put("enableGroupOwnerIntent", enable);
    }

    public boolean enableChangeGroupOwnerIntent() {
		return PrefManager.getBoolean("enableGroupOwnerIntent");
    }

    /**
     * Default of 1000 when unset. Like the group owner intent, its use is gated by the separate
     * "enableMvwWordIntent" switch.
     */
    public int getMvwWordIntent() {
		return PrefManager.getInt("mvwWordIntent", 1000);
    }

    public void setMvwWordIntent(int mvwWordIntent) {
		PrefManager.put("mvwWordIntent", mvwWordIntent);
    }

    public void setChangeMvwWordIntentEnabled(boolean enable) {
		PrefManager.put("enableMvwWordIntent", enable);
    }

    public boolean enableChangeMvwWordIntent() {
		return PrefManager.getBoolean("enableMvwWordIntent");
    }

    /**
     * Compares priorities numerically: VERBOSE (2) and DEBUG (3) pass, while INFO (4) and above
     * fail.
     */
    public boolean EnableDebugLevel() {
		return writeLogLevel <= Log.DEBUG;
    }

	public boolean EnableVerboseLevel() {
		return writeLogLevel <= Log.VERBOSE;
	}

    /**
     * Read from PrefManager on every call with no cached field, so a change made through
     * setUseSurfaceView is seen at once by later callers.
     */
    public boolean isUseSurfaceView() {
		return PrefManager.getBoolean("useSurfaceView", false);
    }

    public boolean isEnableTestDelay() {
		return enableTestDelay;
    }

    public void setUseSurfaceView(boolean useSurfaceView) {
		PrefManager.put("useSurfaceView", useSurfaceView);
    }

    public boolean isSplitMirrorEnabled() {
		return PrefManager.getBoolean("splitMirrorEnabled", false);
    }

    public void setSplitMirrorEnabled(boolean splitMirrorEnabled) {
		PrefManager.put("splitMirrorEnabled", splitMirrorEnabled);
    }

    public void setEnableTestDelay(boolean enableTestDelay) {
		this.enableTestDelay = enableTestDelay;
    }

    public boolean isEnableSaveH264ToFile() {
	    return enableSaveH264ToFile;
    }

    public void setEnableSaveH264ToFile(boolean enableSaveH264ToFile) {
	    this.enableSaveH264ToFile = enableSaveH264ToFile;
    }

    public boolean isShowRedRectWhenEnableLandscape() {
	    return mShowRedRectWhenEnableLandscape;
    }

    public void setShowRedRectWhenEnableLandscape(boolean enable) {
	    this.mShowRedRectWhenEnableLandscape = enable;
    }

    /**
     * First asks Debug.isDebuggerConnected, and returns true at once if a Java debugger is
     * attached. Otherwise it reads the file at PROC_PATH line by line and stops at the first line
     * whose trimmed text starts with TRACER_FIELD.
     */
    public static boolean isDebugging() {
    	if (Debug.isDebuggerConnected()) return true;
        try (BufferedReader br = new BufferedReader(new InputStreamReader
				(new FileInputStream(PROC_PATH), StandardCharsets.UTF_8.name()))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().startsWith(TRACER_FIELD)) {
                    // The text after TRACER_FIELD is parsed as an integer. A remainder of " 1234"
                    // gives 1234 and returns true, while " 0" returns false.
                    int tracerPid = Integer.parseInt(line.substring(TRACER_FIELD.length()).trim());
                    return tracerPid > 0;
                }
            }
        } catch (IOException e) {
            L.e("DebugManager", e);
        }
        return false;
    }

    public void setDebugOTA(boolean enable) {
        this.isDebugOTA = enable;
        PrefManager.put("debugOTA", enable);
    }

    public boolean isDebugOTA() {
        return isDebugOTA;
    } 

    public boolean showEncodeFps() {
        return showEncodeFps;
    }

    public void setShowEncodeFps(boolean showEncodeFps) {
        this.showEncodeFps = showEncodeFps;
        PrefManager.put("showEncodeFps", showEncodeFps);
    }

    /**
     * Stored settings read on every call. They have no matching field, so the constructor does not
     * load them.
     */
    public boolean disableCarDesktop() {
        return PrefManager.getBoolean("disableCarDesktop", false);
    }

	public void setDisableCarDesktop(boolean disableCarDesktop) {
		PrefManager.put("disableCarDesktop", disableCarDesktop);
	}

    public boolean isSupportMax60Fps() {
        return PrefManager.getBoolean("", false);
    }

	public void setSupportMax60Fps(boolean supportMax60Fps) {
		PrefManager.put("", supportMax60Fps);
	}

	public boolean isUseFpsLimit() {
		return PrefManager.getBoolean("key_fps_limit_enable", false);
	}

    public void setUseFpsLimit(boolean enable) {
		PrefManager.put("key_fps_limit_enable", enable);
    }

	/**
	 * Builds a text summary of version, environment, channels and speech engine from SpUtil,
	 * ChannelUtil and BuildConfigBridge values.
	 */
	@SuppressLint("DefaultLocale")
	public static String getFormatVersionInfo(Context context) {
        int engine = SpUtil.getInt(context, "KEY_SPEECH_ENGINE", -1);
        String speechTip;
        // Engine codes 1, 2001 and 2002 get their own labels. Any other value, including the -1
        // returned when "KEY_SPEECH_ENGINE" is unset, is labelled IFY_FREE.
        if (engine == 1) {
            speechTip = String.format("speechEngine：TXZ, engine = %d", engine);
        } else if (engine == 2001) {
            speechTip = String.format("speechEngine：IFY_ADVANCED, engine = %d", engine);
        } else if (engine == 2002) {
            speechTip = String.format("speechEngine：IFY_PRO, engine = %d", engine);
        } else {
            speechTip = String.format("speechEngine：IFY_FREE, engine = %d", engine);
        }
        EnvironmentType environmentType = BuildConfigBridge.getImpl().getEnvironment().getType();
        String buildChannel = ChannelUtil.getBuildChannel(context);
        String linkChannel = ChannelUtil.getLinkChannel(context);
        String spFlavor = String.valueOf(SpUtil.getInt(MainApplication.getInstance(), "sp_flavor", -1));
        // The SDK branch passes four arguments: environment, build channel, link channel and
        // speech tip. An empty channel becomes "" and a present one gets a prefix, so a build
        // channel "abc" is passed as "Build:abc".
        if (BuildConfigBridge.getImpl().isSdk()) {
            return String.format("", environmentType, (TextUtils.isEmpty(buildChannel) ? "" : "Build:" + buildChannel), (TextUtils.isEmpty(linkChannel) ? "" : "Link:" + linkChannel), speechTip);
        } else {
            // The app branch adds version name and code, the lower-cased build hash, the build
            // flavor and the stored "sp_flavor" (shown as -1 when unset) to the values of the SDK
            // branch.
            String version = AppUtil.getAppVersionName();
            int versionCode = AppUtil.getAppVersionCode();
            String buildHash = BuildConfigBridge.getImpl().getBuildHash().toLowerCase();
            String buildFlavor = "BuildFlavor:" + BuildConfigBridge.getImpl().getBuildFlavor();
            BuildConfigBridge.getImpl().getBuildHash().toLowerCase();
            String linkFlavor = "LinkFlavor: " + spFlavor;
            return String.format("", version, versionCode, environmentType,
                    buildHash, buildFlavor, (TextUtils.isEmpty(buildChannel) ? "" : "Build:" + buildChannel),
                    (TextUtils.isEmpty(linkChannel) ? "" : "Link:" + linkChannel), speechTip, linkFlavor);
        }

    }
    
	/**
	 * The FPS limit value and its on/off switch "key_fps_limit_enable" are stored separately. The
	 * default for an unset limit is whatever PrefManager.getInt gives without an explicit
	 * fallback.
	 */
	public int getFpsLimit() {
		return PrefManager.getInt("key_fps_limit");
	}

    public boolean isShowDashboardOnPhone() {
        return PrefManager.getBoolean("key_dash_on_phone");
    }

	public void setShowDashboardOnPhone(boolean showDashboardOnPhone) {
		PrefManager.put("key_dash_on_phone", showDashboardOnPhone);
	}

    public void setFpsLimit(int fpsLimit) {
		PrefManager.put("key_fps_limit", fpsLimit);
    }

    /**
     * An abstract class with an empty default method instead of an interface, so a subclass
     * overrides only the events it cares about.
     */
    public static abstract class Callback {
		public void onDebugTouchCoordChanged(boolean enable) { }
	}

}
