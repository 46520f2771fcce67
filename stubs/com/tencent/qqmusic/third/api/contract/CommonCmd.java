// Stand-in for the QQ Music API (not served): names the caller side before the first command.
package com.tencent.qqmusic.third.api.contract;

public class CommonCmd {
    public static String sCaller = "";

    public static void init(String caller) {
        sCaller = caller;
    }
}
