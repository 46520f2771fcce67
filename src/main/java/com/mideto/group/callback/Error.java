/*
 * Maps numeric result codes to localized text through Android string resources, and lists the
 * known codes. getMessage turns a code into a resource name, asks the application's resources for
 * a string id in the application's own package, and returns that string. It returns null when no
 * application is given or when no resource matches.
 */
package com.mideto.group.callback;

import android.app.Application;
import android.content.res.Resources;

import androidx.annotation.Nullable;

public class Error {
    /**
     * Prefix of every looked-up resource name; resources must use this exact spelling, e.g.
     * group_error_code_1015 for TOKEN_INVALID.
     */
    public static final String CODE_PREFIX = "group_error_code_";
    /**
     * 推荐根据问题Id使用对应提示语
     *
     * @return 如果不能根据资源ID找到对应语言资源，返回null，开发者自行处理
     */
    @Nullable
    public static String getMessage(Application application, int code){
        if(null != application){
            String codeString = Integer.toString(code);
            // The minus sign is replaced with a dot, so -20002 is looked up as
            // group_error_code_.20002.
            if(code < 0) {
                codeString = codeString.replace("-", ".");
            }
            Resources resources  = application.getResources();
            int id = resources.getIdentifier(CODE_PREFIX + codeString, "string", application.getPackageName());
            // getIdentifier yields 0 when no resource of that name and type exists, so only a
            // positive id is resolved to a string.
            if(id > 0) {
                return resources.getString(id);
            }
            return null;
        }
        return null;
    }

    /**
     * Most codes are negative; OK and TOKEN_INVALID are the only non-negative values, so only
     * their resource names contain no dot.
     */
    public static class Code {

        //成功
        public static final int OK = 0;

        //Socket异常
        public static final int ERROR_SOCKET_DISCONNECT = -20002;

        //业务异常
        public static final int ERROR_EXCEPTION = -20003;

        //服务器内部错误
        public static final int INNER_SERVER_ERROR = -999;

        //token已经失效
        public static final int TOKEN_INVALID = 1015;

        //WEB_SOCKET服务繁忙
        public static final int WEB_SOCKET_SERVER_BUSY = -300;

        //WEB_SOCKET服务错误
        public static final int WEB_SOCKET_SERVER_ID_ERROR = -301;

        //未授权
        public static final int AUTHORIZE_FAILED = -1;

        //未登录
        public static final int UNAUTHORIZED = -2;

        //用户id不可以为空
        public static final int USER_ID_NULL = -208;

        //缺少参数
        public static final int PARAM_MISSING = -17;

        //参数不正确
        public static final int PARAM_NOT_CORRECT = -18;

        //房间ID参数错误（房间不存在等）
        public static final int INVALID_ROOM_ID = -5;

        //目的地不能为空
        public static final int MISS_DESTINATION_DISTRICT = -65;

        //缺少目的地位置
        public static final int MISS_DESTINATION_LOCATION = -32;

        //缺少目的地名称
        public static final int MISS_DESTINATION_NAME = -33;

        //用户不在房间内
        public static final int NOT_IN_THE_ROOM = -8;

        //创建房间数量超过最大值
        public static final int OVER_MAX_ROOM_NUM = -10;

        //用户数超过最大值
        public static final int OVER_MAX_USER_NUM = -11;

        //需要房间密码
        public static final int NEED_ROOM_PASSWD = -106;

        //密码格式错误
        public static final int BAD_PASSWD_FORMAT = -107;

        //房间名称合法性校验异常
        public static final int ROOM_NAME_ERROR = -104;

        //密码错误
        public static final int ROOM_PASSWD_ISWRONG = -109;

    }
}
