package net.fennora.sytaren.common.inter;

import android.app.Activity;

/**
 * Checks whether the connected head unit may use the pro functions; the answer goes to the
 * entity's OnCheckResultListener.
 */
public interface ProActionListener {

    void checkPro(Activity activity, CheckProEntity entity);

    interface OnCheckResultListener {
        void onShowDialog(int powerType);

        void onNotSupportUse(int powerType);

        void onSupportUse();

        void onDismiss();
    }

    class CheckProEntity {
        private final OnCheckResultListener listener;
        private int type;
        private String channel;
        private String mHuid;
        private boolean hideLastRemand;
        private int source;

        public CheckProEntity(OnCheckResultListener listener) {
            this.listener = listener;
        }

        public OnCheckResultListener getListener() {
            return listener;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getmHuid() {
            return mHuid;
        }

        public void setmHuid(String mHuid) {
            this.mHuid = mHuid;
        }

        public boolean isHideLastRemand() {
            return hideLastRemand;
        }

        public void setHideLastRemand(boolean hideLastRemand) {
            this.hideLastRemand = hideLastRemand;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }
    }
}
