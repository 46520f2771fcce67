package net.sytaren.baidumap.model;

/**
 * Where the map may draw on the car screen: the safe area's paddings and size, and the sizes of the
 * navigation's HUD parts, as the head unit's view area config gives them.
 */
public class SafeAreaConfig {
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int commonHudWidth;
    public int commonHudHeight;
    public int commonMarginStart;
    public int commonMarginTop;
    public int commonMarginENd;
    public int commonCrossEnlargeHeight;
    public int commonServerAreaHeight;
    public int width;
    public int height;
    public int margin;
    public int circleShowHudWidth;
    public int circleTopHudMargin;
    public int disPlayWidth;
    public int disPlayHeight;

    public static class Builder {
        private final SafeAreaConfig config = new SafeAreaConfig();

        public Builder paddingLeft(int v) {
            config.paddingLeft = v;
            return this;
        }

        public Builder paddingTop(int v) {
            config.paddingTop = v;
            return this;
        }

        public Builder paddingRight(int v) {
            config.paddingRight = v;
            return this;
        }

        public Builder paddingBottom(int v) {
            config.paddingBottom = v;
            return this;
        }

        public Builder commonHudWidth(int v) {
            config.commonHudWidth = v;
            return this;
        }

        public Builder commonHudHeight(int v) {
            config.commonHudHeight = v;
            return this;
        }

        public Builder commonMarginStart(int v) {
            config.commonMarginStart = v;
            return this;
        }

        public Builder commonMarginTop(int v) {
            config.commonMarginTop = v;
            return this;
        }

        public Builder commonMarginENd(int v) {
            config.commonMarginENd = v;
            return this;
        }

        public Builder commonCrossEnlargeHeight(int v) {
            config.commonCrossEnlargeHeight = v;
            return this;
        }

        public Builder commonServerAreaHeight(int v) {
            config.commonServerAreaHeight = v;
            return this;
        }

        public Builder width(int v) {
            config.width = v;
            return this;
        }

        public Builder height(int v) {
            config.height = v;
            return this;
        }

        public Builder margin(int v) {
            config.margin = v;
            return this;
        }

        public Builder circleShowHudWidth(int v) {
            config.circleShowHudWidth = v;
            return this;
        }

        public Builder circleTopHudMargin(int v) {
            config.circleTopHudMargin = v;
            return this;
        }

        public Builder disPlayWidth(int v) {
            config.disPlayWidth = v;
            return this;
        }

        public Builder disPlayHeight(int v) {
            config.disPlayHeight = v;
            return this;
        }

        public SafeAreaConfig build() {
            return config;
        }
    }
}
