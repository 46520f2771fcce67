/*
 * Holds one parsed server configuration as a map from entry names to SDKConfigParams and answers
 * feature and connection queries from it. The setter stores the map and copies the "isValid" and
 * "isExpired" Boolean entries into the two public flags. Every query looks up a fixed entry name,
 * checks the value or child list for the expected type, and otherwise falls back to a per-method
 * default such as true, false, -1, null or Integer.MIN_VALUE. The connection and navigation
 * queries turn lists of integer codes into bit masks by OR-ing them together.
 */
package net.fennora.sytaren.ecsdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.httpapi.SDKConfigParams;

@Deprecated
public class SDKResponseConfigCache {
    /**
     * Null means no configuration is loaded, and every reader then returns its default. Because
     * the field is public, assigning it directly skips the flag extraction done by the setter.
     */
    @Nullable
    public HashMap<String, SDKConfigParams> mCacheConfig;
    /**
     * Set only by setmCacheConfig, and read back through isKeyValid().
     */
    public boolean isKeyValid = false;
    public boolean isKeyExpired = false;

    @Nullable
    public HashMap<String, SDKConfigParams> getmCacheConfig() {
        return mCacheConfig;
    }

    /**
     * Each flag is overwritten only when its entry exists and holds a Boolean. Passing null, or a
     * map without these entries, keeps the flag values from an earlier call.
     */
    public void setmCacheConfig(@Nullable HashMap<String, SDKConfigParams> mCacheConfig) {
        this.mCacheConfig = mCacheConfig;
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("isValid");
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    isKeyValid = (boolean) params.getValue();
                }
            }

            params = mCacheConfig.get("isExpired");
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    isKeyExpired = (boolean) params.getValue();
                }
            }
        }
    }

    /**
     * Unlike getValue, this tells an absent key apart from a key mapped to null.
     */
    public boolean hasKey(String key) {
        if (mCacheConfig != null)
            return mCacheConfig.containsKey(key);
        return false;
    }

    public SDKConfigParams getValue(String key) {
        if (mCacheConfig != null)
            return mCacheConfig.get(key);
        return null;
    }

    /**
     * Falls back to defaultRet when the map is null, the entry is missing or null, or the value is
     * not a Boolean. For example, an Integer 1 still yields defaultRet.
     */
    public boolean getBooleanValue(String key, boolean defaultRet) {
        SDKConfigParams params = getValue(key);
        if (params != null) {
            Object obj = params.getValue();
            if (obj instanceof Boolean)
                return (boolean) obj;
        }
        return defaultRet;
    }

    public boolean isKeyValid() {
        return isKeyValid;
    }

    public boolean isKeyExpired() {
        return isKeyExpired;
    }

    /**
     * The children must be an actual ArrayList instance, and any other List implementation gives
     * false. The match uses equals, so the channel must equal an element exactly.
     */
    public boolean isChannelValid(String channel) {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("channels");
            if (params != null) {
                Object obj = params.getChildren();
                if (obj instanceof ArrayList) {
                    ArrayList list = (ArrayList<String>) obj;
                    return list.contains(channel);
                }
            }
        }
        return false;
    }

    /**
     * Compares the decimal string form of the flavor, so 7 matches the child "7". A null argument
     * becomes the string "null".
     */
    public boolean isFlavorValid(Integer flavor) {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("flavors");
            if (params != null) {
                Object obj = params.getChildren();
                if (obj instanceof ArrayList) {
                    ArrayList list = (ArrayList<String>) obj;
                    return list.contains(String.valueOf(flavor));
                }
            }
        }
        return false;
    }

    /**
     * The "isSupportVerifyFlavor" entry takes precedence over "supportVerifyFlavor", and the older
     * name is read only when the first is absent. With no usable Boolean the result is true.
     */
    public boolean supportVerifyFlavor() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("isSupportVerifyFlavor");
            if (params == null) {
                params = mCacheConfig.get("supportVerifyFlavor");
            }
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    return (boolean) params.getValue();
                }
            }
        }
        return true;
    }

    /**
     * Defaults to true when no Boolean entry is present.
     */
    public boolean supportPhoneSpeech() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("supportPhoneSpeech");
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    return (boolean) params.getValue();
                }
            }
        }
        return true;
    }

    /**
     * Defaults to true when no Boolean entry is present.
     */
    public boolean supportSpeechFunction() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("supportSpeechFunction");
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    return (boolean) params.getValue();
                }
            }
        }
        return true;
    }


    /**
     * Unlike the speech checks above, the "supportHUD" entry defaults to false.
     */
    public boolean supportBleHud() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("supportHUD");
            if (params != null) {
                if (params.getValue() instanceof Boolean) {
                    return (boolean) params.getValue();
                }
            }
        }
        return false;
    }

    /**
     * Returns the code only when the connectType list has exactly one Integer element. For
     * example, [2] gives 2, while [1, 2], [] or a missing entry give -1.
     */
    public int getSingleConnectType() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("connectType");
            if (params != null) {
                List<Object> tmp = params.getChildren();
                if (tmp != null) {
                    if (tmp.size() == 1) {
                        Object obj = tmp.get(0);
                        if (obj instanceof Integer) {
                            return (int) obj;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no map or no "flavors" entry, and otherwise whatever getFlavors
     * returns for that entry.
     */
    @Nullable
    public List<String> getSupportFlavors() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("flavors");
            if (params != null) {
                return params.getFlavors();
            }
        }
        return null;
    }

    /**
     * 全连接
     */
    public boolean isFullConnect() {
        // A missing connectType entry gives false. A present entry with null or empty children, or
        // with exactly five children, gives true, so [1, 2] gives false.
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("connectType");
            if (params != null) {
                if (params.getChildren() == null) {
                    return true;
                }
                if (params.getChildren().size() == 5 || params.getChildren().size() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps codes 1, 2 and 4 to bits 2, 4 and 8 and ORs them, ignoring other codes and non-Integer
     * items. For example, [1, 4, 3] gives 2 | 8 = 10.
     */
    public int getResponseConnectType() {
        int connectType = 0;
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("connectType");
            if (params != null) {
                List<Object> tmp = params.getChildren();
                if (tmp != null) {
                    for (Object item : tmp) {
                        if (item instanceof Integer) {
                            int value = (int) item;
                            switch (value) {
                                case 1:
                                    connectType |= 2;
                                    break;
                                case 2:
                                    connectType |= 4;
                                    break;
                                case 4:
                                    connectType |= 8;
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // A result with no bits set, including a missing map or entry, is reported as
        // Integer.MIN_VALUE rather than 0.
        if (connectType == 0) {
            return Integer.MIN_VALUE;
        }
        return connectType;
    }

    /**
     * Reads the same connectType list as getResponseConnectType but collects only codes 3 and 5.
     * For example, [3, 5] gives 0x2000 | 0x80 = 0x2080, and [1, 2] gives Integer.MIN_VALUE.
     */
    public int getResponseFunction() {
        int function = 0;
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("connectType");
            if (params != null) {
                List<Object> tmp = params.getChildren();
                if (tmp != null) {
                    for (Object item : tmp) {
                        if (item instanceof Integer) {
                            int value = (int) item;
                            switch (value) {
                                case 3:
                                    function |= 0x2000;
                                    break;
                                case 5:
                                    function |= 0x80;
                                    break;
                            }
                        }
                    }
                }
            }
        }
        if (function == 0) {
            return Integer.MIN_VALUE;
        }
        return function;
    }

    /**
     * Filled by an instance initializer of an anonymous HashMap subclass. A lookup matches only
     * items equal to these Integer keys.
     */
    public final Map<Integer, Integer> naviModeMap = new HashMap<Integer, Integer>() {
        {
            put(-1, 1);
            put(101, 2);
            put(102, 4);
        }
    };

    /**
     * ORs the mapped value of each recognised item in supportNaviMode. Unmapped items are skipped,
     * and the first mapped item seeds the result. For example, [101, 102] gives 2 | 4 = 6, and [7,
     * -1] gives 1. An absent entry, an empty list or no mapped item gives 1.
     */
    public int getNavMode() {
        if (mCacheConfig != null) {
            SDKConfigParams params = mCacheConfig.get("supportNaviMode");
            if (params != null) {
                List<Object> tmp = params.getChildren();
                if (tmp != null && tmp.size() > 0) {
                    Object object = null;
                    for (Object item : tmp) {
                        if (object == null) {
                            object = naviModeMap.get(item);
                        } else {
                            Integer modeValue = naviModeMap.get(item);
                            if (modeValue != null) {
                                object = (int) object | modeValue;
                            }
                        }
                    }
                    if (object != null) {
                        return (int) object;
                    }
                }
            }
        }
        return 1;
    }

    public boolean isSupportYoutube() {
        return getBooleanValue("isSupportYoutube", false);
    }

    public boolean isSupportVoice() {
        return getBooleanValue("isSupportVoice", false);
    }

    public boolean isSupportSpotify() {
        return getBooleanValue("isSupportSpotify", false);
    }

    public boolean isSupportMapBox() {
        return getBooleanValue("isSupportMapbox", false);
    }

    public boolean isSupportTrackGroup() {
        return getBooleanValue("isSupportTrackGroup", false);
    }

    /**
     * If isCheckMapboxPSN exists, it alone decides, and a non-Boolean value there gives false.
     * Only when that key is absent is supportAmapPSN consulted.
     */
    public boolean isSupportCheckMapboxPSN() {
        if (hasKey("isCheckMapboxPSN")) {
            return getBooleanValue("isCheckMapboxPSN", false);
        }

        return getBooleanValue("supportAmapPSN", false);
    }

    /**
     * Null when the entry is absent, maps to null, or holds a non-String value.
     */
    @Nullable
    public String getTalkieProject() {
        if (hasKey("talkieProject")) {
            SDKConfigParams value = getValue("talkieProject");
            if (value != null) {
                if (value.getValue() instanceof String) {
                    return (String) value.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Null when the entry is absent, maps to null, or holds a non-String value.
     */
    @Nullable
    public String getAntiDisconnection() {
        if (hasKey("antiDisconnection")) {
            SDKConfigParams value = getValue("antiDisconnection");
            if (value != null) {
                if (value.getValue() instanceof String) {
                    return (String) value.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SDKResponseConfigCache{" +
                "mCacheConfig=" + mCacheConfig +
                ", isKeyValid=" + isKeyValid +
                ", isKeyExpired=" + isKeyExpired +
                '}';
    }
}
