/*
 * Holds a process-wide default web scale and per-key integer scales, created lazily through
 * getInstance with a double-checked lock.
 */
package net.fennora.sytaren.utils;

import java.util.HashMap;
import java.util.Map;

public class WebViewCaseUtils {
    public float newScale = 1.0f;
    public Map<String,Integer> webScales = new HashMap<>();

    public static   WebViewCaseUtils instance;
    public static WebViewCaseUtils getInstance(){
        if (instance == null){
            synchronized (WebViewCaseUtils.class){
                if (instance == null) {
                    instance = new WebViewCaseUtils();
                }
            }
        }
        return instance;
    }



    public float getNewScale() {
        return newScale;
    }

    /**
     * Returns the stored value for key, otherwise the default scale as a truncated percentage; for
     * example, newScale 1.25 gives 125 and 0.333 gives 33.
     */
    public int getWebScale(String key) {
        if (webScales.size() > 0){
            if (webScales.containsKey(key)){
                return webScales.get(key);
            }else {
                return (int)(newScale*100);
            }
        }else {
            return (int)(newScale*100);
        }
    }

    public void setNewScale(float newScale) {
        this.newScale = newScale;
    }

    public void setWebScale(String key,int newScale) {
        this.webScales.put(key,newScale);
    }
}
