package net.fennora.sytaren.system.layer;

import android.os.Bundle;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.NormalWebviewLayer;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.R;

/**
 * Personal information protection: the privacy policy and the user agreement.
 */
public class PersonalInformationProtectionLayer extends OptionSettingLayer {
    @Override
    public String TAG() {
        return "PersonalInformationProtectionLayer";
    }

    @Override
    protected int titleRes() {
        return R.string.personal_information_protection;
    }

    @Override
    protected int[] optionRes() {
        return new int[]{R.string.privacy_policy, R.string.user_agreement};
    }

    @Override
    protected void onOptionClick(int index) {
        Bundle bundle = new Bundle();
        bundle.putString("url", index == 0 ? KeyConfig.get().getUserPrivacyPolicy() : KeyConfig.get().getUserAgreement());
        LayerManager.get().getPhoneImpl().add(new NormalWebviewLayer(), bundle);
    }
}
