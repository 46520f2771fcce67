/*
 * Fixes four per-source support flags at construction. The fields are final but public, and each
 * supportX method returns the matching field. toString labels the object AppInfoConfig.
 */
package net.fennora.sytaren.hud.protocol.bean;

public class AppMessageConfig {
    public final boolean supportSms;
    public final boolean supportQQ;
    public final boolean supportWechat;
    public final boolean supportWhatsApp;

    /**
     * The parameters come in the order sms, QQ, wechat, WhatsApp. Swapping two booleans still
     * compiles, so callers must keep this order.
     */
    public AppMessageConfig(boolean supportSms, boolean supportQQ, boolean supportWechat, boolean supportWhatsApp) {
        this.supportSms = supportSms;
        this.supportQQ = supportQQ;
        this.supportWechat = supportWechat;
        this.supportWhatsApp = supportWhatsApp;
    }

    @Override
    public String toString() {
        return "AppInfoConfig{" +
                "supportSms=" + supportSms +
                ", supportQQ=" + supportQQ +
                ", supportWechat=" + supportWechat +
                ", supportWhatsApp=" + supportWhatsApp +
                '}';
    }

    public boolean supportSms() {
        return supportSms;
    }

    public boolean supportQQ() {
        return supportQQ;
    }

    public boolean supportWechat() {
        return supportWechat;
    }

    public boolean supportWhatsApp() {
        return supportWhatsApp;
    }
}
