package net.fennora.sytaren.system.inter;

import net.fennora.sytaren.common.entity.NormalSoundEffect;

public interface SoundEffectAction {
    void onListenClick(NormalSoundEffect soundEffect);

    void onUseClick(NormalSoundEffect soundEffect);

    void onUploadClick(NormalSoundEffect soundEffect);

    void onDeleteClick(NormalSoundEffect soundEffect);
}
