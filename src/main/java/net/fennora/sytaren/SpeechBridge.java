/*
 * Builds the voice command handlers once and registers them with the speech components. initSlaver
 * creates each handler from the context and gives four of them to the wake-word dispatcher. It
 * also passes a list of handlers to the engine. Adding processors to the voice presenter waits for
 * the presenter's init-complete callback, where addProcessors attaches them in a fixed order. A
 * flag kept in EngineManager marks the work as done, so later calls return at once.
 */
package net.fennora.sytaren;

import android.content.Context;

import java.util.ArrayList;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.SlaverQQMusic;
import net.fennora.sytaren.navi.speech.SlaverChat;
import net.fennora.sytaren.navi.speech.SlaverNavAction;
import net.fennora.sytaren.navi.speech.SlaverNavi;
import net.fennora.sytaren.navi.speech.SlaverSimpleNavi;
import net.fennora.sytaren.navi.speech.SlaverUpdateCompanyAddress;
import net.fennora.sytaren.navi.speech.SlaverUpdateHomeAddress;
import net.fennora.sytaren.phone.speech.SlaverPhone;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SlaverCMDS;
import net.fennora.sytaren.speech.slaver.SlaverContentService;
import net.fennora.sytaren.speech.slaver.SlaverMVW;
import net.fennora.sytaren.speech.slaver.SlaverStock;
import net.fennora.sytaren.speech.slaver.SlaverTime;
import net.fennora.sytaren.speech.slaver.SlaverWeather;
import net.fennora.sytaren.thirdapp.speech.SlaverThirdApp;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

public class SpeechBridge
{

    /**
     * Processors are added in the order listed. The wake-up handler joins only when engine
     * settings report speech wakeup support. The navigation handler joins only when navigation is
     * configured or the build is an SDK build.
     */
    public static void addProcessors(SlaverCMDS mtlCmds, SlaverMVW mtlMvw, SlaverWeather mtlWeather, SlaverContentService mContentServiceProcessor, SlaverTime mTimeProcessor, SlaverStock mStockProcessor, SlaverPage mPageProcessor, SlaverNavAction mNavActionProcessor, SlaverUpdateHomeAddress mUpdateHomeAddressProcessor, SlaverUpdateCompanyAddress mUpdateCompanyAddressProcessor, SlaverNavi mNaviProcessor, SlaverSimpleNavi mSimpleNaviProcessor, SlaverQQMusic mMusicProcessor, SlaverNewMusic mNewMusicProcessor, SlaverPhone mPhoneProcessor, SlaverChat mSlaverChat, SlaverThirdApp mSlaverThirdApp, VoicePresenter presenter, SpeechSource mSpeechSource) {
        presenter.addProcessor(mtlCmds);
        if (EngineManager.getSupportSettings().supportSpeechWakeup()) {
            presenter.addProcessor(mtlMvw);
        }
        presenter.addProcessor(mtlWeather);
        presenter.addProcessor(mContentServiceProcessor);
        presenter.addProcessor(mTimeProcessor);
        presenter.addProcessor(mStockProcessor);
        presenter.addProcessor(mPageProcessor);
        presenter.addProcessor(mNavActionProcessor);
        presenter.addProcessor(mUpdateHomeAddressProcessor);
        presenter.addProcessor(mUpdateCompanyAddressProcessor);
        // This uses the same condition as the list in initSlaver, so the navigation handler is
        // either in both or in neither.
        if (CustomMadeManager.config().supportNavi() || Config.isSdk()) {
            presenter.addProcessor(mNaviProcessor);
        }
        presenter.addProcessor(mSimpleNaviProcessor);
        presenter.addProcessor(mMusicProcessor);
        presenter.addProcessor(mNewMusicProcessor);
        presenter.addProcessor(mPhoneProcessor);
        presenter.addProcessor(mSlaverChat);
        presenter.addProcessor(mSlaverThirdApp);
    }

    public static void initSlaver(Context context) {
        boolean isInit = EngineManager.getInstance().isSlaverFistInit();
        L.d("SpeechBridge", "isSlaverFistInit = " + isInit);
        // Returns with no effect when there is no context or an earlier call already finished. The
        // flag is set only at the end, so a null-context call does not stop a later call from
        // running.
        if (context == null || isInit) {
            return;
        }
        // The dispatcher is made the wake-word command listener before the handlers below are
        // added to it.
        MVWPresenter.getInstance().addMVMCommandListener(MvWDispatcher.get());
        SlaverCMDS mtlCmds = new SlaverCMDS(context);
        SlaverMVW mtlMvw = new SlaverMVW(context);
        SlaverWeather mtlWeather = new SlaverWeather(context);
        SlaverContentService mContentServiceProcessor = new SlaverContentService(context);
        SlaverTime mTimeProcessor = new SlaverTime();
        SlaverStock mStockProcessor = new SlaverStock(context);
        SlaverPage mPageProcessor = new SlaverPage(context);
        SlaverUpdateHomeAddress mUpdateHomeAddressProcessor = new SlaverUpdateHomeAddress(context);
        SlaverUpdateCompanyAddress mUpdateCompanyAddressProcessor = new SlaverUpdateCompanyAddress(context);
        SlaverNavi mNaviProcessor = new SlaverNavi(context);
        SlaverNavAction mNavActionProcessor = new SlaverNavAction();
        SlaverSimpleNavi mSimpleNaviProcessor = new SlaverSimpleNavi(context);
        SlaverQQMusic mMusicProcessor = new SlaverQQMusic(context);
        SlaverNewMusic mNewMusicProcessor = new SlaverNewMusic(context);
        // The phone handler is a shared instance, not a new one. Its contact loading runs on a
        // pool thread, so this setup does not wait for it.
        final SlaverPhone mPhoneProcessor = SlaverPhone.getsInstance();
        SlaverChat mSlaverChat = new SlaverChat(context);
        SlaverThirdApp mSlaverThirdApp = new SlaverThirdApp(context);
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(new RunnableWithName("initPhoneContact") {
            @Override
            public void run() {
                mPhoneProcessor.initPhoneContact();
            }
        });
        // Only these four handlers go to the wake-word dispatcher.
        MvWDispatcher.get().addSlaver(mtlCmds);
        MvWDispatcher.get().addSlaver(mPageProcessor);
        MvWDispatcher.get().addSlaver(mNavActionProcessor);
        MvWDispatcher.get().addSlaver(mNewMusicProcessor);

        VoicePresenter vp = VoicePresenter.getPresenter();
        vp.init();
        // The lambda captures the handlers created above. addProcessors runs when the presenter
        // reports init complete, with the presenter that the callback supplies.
        vp.addOnInitComplete((presenter, speechSource) -> {
            addProcessors(mtlCmds, mtlMvw, mtlWeather, mContentServiceProcessor, mTimeProcessor, mStockProcessor, mPageProcessor, mNavActionProcessor, mUpdateHomeAddressProcessor, mUpdateCompanyAddressProcessor, mNaviProcessor, mSimpleNaviProcessor, mMusicProcessor, mNewMusicProcessor, mPhoneProcessor, mSlaverChat, mSlaverThirdApp, presenter, speechSource);
        });

        // The engine gets its own list, in a different order from addProcessors. The wake-up
        // handler comes first and is added whether or not wakeup is supported, and the stock
        // handler is not in the list.
        ArrayList<VoiceSlaver> mSlaverList = new ArrayList<>();
        mSlaverList.add(mtlMvw);
        mSlaverList.add(mtlCmds);
        mSlaverList.add(mtlWeather);
        mSlaverList.add(mContentServiceProcessor);
        mSlaverList.add(mTimeProcessor);
        mSlaverList.add(mPageProcessor);
        mSlaverList.add(mUpdateHomeAddressProcessor);
        mSlaverList.add(mUpdateCompanyAddressProcessor);
        if (CustomMadeManager.config().supportNavi() || Config.isSdk()) {
            mSlaverList.add(mNaviProcessor);
        }
        mSlaverList.add(mNavActionProcessor);
        mSlaverList.add(mSimpleNaviProcessor);
        mSlaverList.add(mMusicProcessor);
        mSlaverList.add(mNewMusicProcessor);
        mSlaverList.add(mPhoneProcessor);
        mSlaverList.add(mSlaverChat);
        mSlaverList.add(mSlaverThirdApp);
        EngineManager.getInstance().initVoiceSlaver(mSlaverList);

        // This is set last, after all registration calls have returned.
        EngineManager.getInstance().setSlaverFistInit(true);
    }
}
