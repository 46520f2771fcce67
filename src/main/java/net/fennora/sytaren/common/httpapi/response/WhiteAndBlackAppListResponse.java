package net.fennora.sytaren.common.httpapi.response;

import java.util.List;

/**
 * The apps allowed in (white) and kept out of (black) the twin space.
 */
public class WhiteAndBlackAppListResponse extends BaseResponse {
    private String app_config_open;
    private List<AppListBean> appList;
    private List<AppListBean> blackAppList;

    public String getApp_config_open() {
        return app_config_open;
    }

    public List<AppListBean> getAppList() {
        return appList;
    }

    public List<AppListBean> getBlackAppList() {
        return blackAppList;
    }

    public static class AppListBean implements java.io.Serializable {
        private String appName;
        private String packageName;
        private String appDownloadPath;
        private String iconPath;
        private String category;
        private String softwareCategory;
        private String officialWeb;
        private String importFrom;
        private int sortIndex;

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppDownloadPath() {
            return appDownloadPath;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getCategory() {
            return category;
        }

        public String getSoftwareCategory() {
            return softwareCategory;
        }

        public String getOfficialWeb() {
            return officialWeb;
        }

        public String getImportFrom() {
            return importFrom;
        }

        public int getSortIndex() {
            return sortIndex;
        }
    }
}
