/*
 * Turns recognized speech for the music domain into playback actions. Each utterance is classified
 * by regular expressions over the raw text and by recognizer fields (focus, intType, name,
 * category, topic). It is then routed to a per-source dispatcher chosen from the current music
 * type: local, qplay, xmly, radio, or a default. The routing methods write the intended action and
 * source code into the shared MusicSpeechModel and fill a SlaverMusicResult. Later, doAction on
 * that result reads the model and carries the action out, mostly deferred through
 * runOnVoiceDestroy and delivered as an intent to the receiver held by MusicPlayerStatusManager.
 * dispatchMvw handles short commands only when the voice presenter is not alive, isConflictWord
 * classifies phrases other handlers may share, and keepSRData with lastProcessTime carries the
 * last query into follow-up turns.
 */
package net.fennora.sytaren.music.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.inter.SpeechConstant;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.R.ViewIds;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.speech.dispatcher.BaseMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.DefaultMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.LocalMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.QQMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.RadioMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.XmlyMusicDispatcher;
import net.fennora.sytaren.music.speech.txzplayer.TxzMusicTools;
import net.fennora.sytaren.music.ui.mirror.layer.LocalMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.utils.TrafficRemindManager;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.SpeechSource;
import net.fennora.sytaren.speech.inter.MvwForSlaverListener;
import net.fennora.sytaren.speech.inter.TxzBusiness;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.txz.tools.TxzACMTools;
import net.fennora.sytaren.speech.utils.SpeechDisableUtils;
import net.fennora.sytaren.speech.utils.SpeechUtils;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DynamicPermissionManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;

/**
 * Music handler for the speech layer. process and dispatchMvw decide what to do and store it in
 * model, while the returned SlaverMusicResult performs it in doAction. Because SlaverMusicResult
 * is an inner class, every result reads the same model field. A later process call therefore
 * changes what an earlier result, not yet executed, would do.
 */
public class SlaverNewMusic extends VoiceSlaver implements MvwForSlaverListener {
    public static final String TAG = "SlaverNewMusic";

    /**
     * Whole-text close command: optional pronoun, optional 想/要, a close or exit verb, then 音乐 or
     * 播放, e.g. 我要关闭音乐. process routes it to tryClose, and getProcessCertainty gives it 1.0.
     */
    public static final Pattern cmd_close_music = Pattern.compile(
            "^(?:我|朕|你|寡人|俺)?想?要?(?:关[闭掉了]|退出)(音乐|播放)$");
    /**
     * Negative phrasings such as 别放歌了. This and the next three patterns feed matchPauseMusic
     * through matcherPattern, so a match turns the utterance into a pause.
     */
    public static final Pattern music_no_pattern = Pattern.compile("(?:别|不要?)(放|唱)(?:歌|音乐)?(?:了|啦|嗯|呀)");
    public static final Pattern music_no_pattern_2 = Pattern.compile("(?:我|朕|你|寡人|俺)不(想|要)(放|唱|播|听)(?:歌|音乐)?(?:了|啦|嗯|呀)");
    public static final Pattern music_no_pattern_3 = Pattern.compile("闭嘴");
    /**
     * Whole-text stop or pause command like 暂停音乐, also one of the matchPauseMusic patterns.
     */
    public static final Pattern music_no_pattern_4 = Pattern.compile(
            "^(?:我|朕|你|寡人|俺)?想?要?(?:停止|暂停)(音乐|播放)$");
    /**
     * Whole-text open command; matchPlayMusic treats a match as a plain play request rather than a
     * search.
     */
    public static final Pattern cmd_open_music = Pattern.compile(
            "^(?:我|朕|你|寡人|俺)?想?要?打开音乐$");
    /**
     * Values compared with the recognizer's intType: PLAY in matchPlayMusic, NEXT in
     * matchNextOrPreviousControl and tryNextOrPreviousControl.
     */
    public static final String INS_TYPE_PLAY = "PLAY";
    public static final String INS_TYPE_NEXT = "NEXT";
    /**
     * Extracts a song keyword as group 1 from a request that starts with a play verb. The lazy
     * (.+?) keeps a trailing particle out of the keyword: 我想听小星星吧 gives 我, 想, 听, then group 1 小星星,
     * with 吧 taken as the particle. Callers try music_pattern_2 first and use this one only when
     * that fails.
     */
    public static final Pattern music_pattern_1 = Pattern.compile("^给?(?:我|朕|你|寡人|俺|老子)?想?要?(?:播放?|(?:放|听|来))" +
            "一?点?首?歌?曲?叫?(.+?)(?:了|啦|吧|哦|啊|呀|把|拉|嗯|的)?$");
    /**
     * Second keyword pattern, checked before music_pattern_1. It allows a trailing 来 and up to
     * three 听, so 放一首小星星来听 yields group 1 小星星. For 播放音乐 it yields 音乐, which matchPlayMusic treats
     * as a generic play request rather than a search.
     */
    public static final Pattern music_pattern_2 = Pattern.compile("^给?(?:我|朕|你|寡人|俺|老子)?想?要?播?放一?首?(.+?)来?听{0,3}" +
            "(?:了|啦|吧|哦|啊|呀|把|拉|嗯|的)?$");
    /**
     * Next-track phrase; group 1 holds the 下一首 style part. With matches() the whole text must fit,
     * e.g. 给我放下一首歌. Used by matchNextOrPreviousControl and tryNextOrPreviousControl.
     */
    public static final Pattern cmd_next_music = Pattern.compile(
            "给?(?:我|朕|你|寡人|俺|老子)?想?要?(?:播放?|(?:放|听|来))?((下|后)一(首|曲|个|台))歌?");
    /**
     * Previous-track counterpart of cmd_next_music, using 上 or 前 instead of 下 or 后.
     */
    public static final Pattern cmd_prev_music = Pattern.compile(
            "给?(?:我|朕|你|寡人|俺|老子)?想?要?(?:播放?|(?:放|听|来))?((上|前)一(首|曲|个|台))歌?");


    /**
     * Requests for all local music, e.g. 播放所有本地音乐 or 本地全部歌曲. process sends these straight to
     * localMusicDispatcher with source code 0, whatever the current music type is.
     */
    public static final Pattern music_play_all_local_pattern = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?" +
            "(播放|听|放)?(((所有|全部)?本地)|(本地(所有|全部)))的?(音乐|歌曲)$");

    /**
     * Request for the qplay source by name. CASE_INSENSITIVE lets lower-case letters in the
     * recognized text match too. process honours it only when QQMusicApi supports that source and
     * supportNiVoice() is false.
     */
    public static final Pattern cmd_play_qq_music = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:播放|听|收听|同步|连接|放)QQ音乐$", Pattern.CASE_INSENSITIVE);
    /**
     * Radio requests; the station-type suffix is optional here, so 我想听电台 matches. process stops at
     * this check whether or not the radio dispatcher is called.
     */
    public static final Pattern cmd_listen_radio = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?" +
                    "(?:听|(播?放))(?:(网络)?电台)的?(?:本地台|网络台|最近收听)?$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Variant where the suffix is required but the 电台 or 新闻 part is optional, e.g. 播放新闻的最近收听.
     */
    public static final Pattern cmd_listen_radio_2 = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?(?:听|(播?放))" +
                    "(?:((网络)?电台)|(新闻))?的?(?:本地台|网络台|最近收听)$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Collect command. process also accepts matchCollectMusic and sends both to the current
     * dispatcher's dispatchFavorMusic.
     */
    public static final Pattern cmd_favor_music = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?收藏这首歌", Pattern.CASE_INSENSITIVE);
    /**
     * Cancel-collect command; 这首歌 is optional.
     */
    public static final Pattern cmd_unFavor_music = Pattern.compile("^(?:我|朕|你|寡人|俺)?想?要?取消收藏(这首歌)?", Pattern.CASE_INSENSITIVE);
    /**
     * Media types this handler refuses, such as 播放视频. process returns the empty result when the
     * comma-stripped text matches in full.
     */
    public static final Pattern cmd_unSupport_order = Pattern.compile(
            "播?放(收音机|视屏|视频|图片)");
    /**
     * Whole-text 放一首 style requests with no title; matchPlayMusic treats them as plain play.
     */
    public static final Pattern text_play = Pattern.compile("播?放一[个首曲]");
    /**
     * Story requests; process returns an empty result for them before any search runs.
     */
    public static final Pattern cmd_listen_story = Pattern.compile(
            "给?(?:我|朕|你|寡人|俺|老子)?想?要?(?:播放?|(?:放|听|来|讲))?(一?(首|个))?故事");
    /**
     * Program values that the music-focus branch of process will not search; the whole program
     * field must match.
     */
    public static final Pattern NOT_SUPPORT_PROGRAM = Pattern.compile(
            "成语|成语故事");

    //通用控制
    public static final Pattern pause_music = Pattern.compile(
            "(我要暂停)|((暂停|停止)(播放|音乐))");

    /**
     * Next phrases for dispatchMvw, leading to tryNextOrPreviousControlByMvw with 2.
     */
    public static final Pattern play_next = Pattern.compile("(换首歌)|((播放)?下一[首曲个台])");
    /**
     * Previous phrases for dispatchMvw, leading to tryNextOrPreviousControlByMvw with 1.
     */
    public static final Pattern play_pre = Pattern.compile(
            "(播放)?上一[首曲个台]");
    /**
     * From here on the patterns serve isConflictWord, which checks them in a fixed order. STOP and
     * PLAY_PAUSE form the first test and return 3.
     */
    public static final Pattern STOP = Pattern.compile(
            "(停止播放)|(暂停音乐)|(我要暂停)|(暂停)");
    /**
     * Open-player phrases; isConflictWord returns 2.
     */
    public static final Pattern OPEN_PLAYER = Pattern.compile("打开(播放器|播放(页面|界面))");

    /**
     * Previous-track wording for isConflictWord, e.g. 我想听上一首歌.
     */
    public static final Pattern PLAY_PRE = Pattern.compile(
            "我?想?要?((播放)|听)?[上前]一[曲首个支]?(歌|歌曲|音乐)?");
    /**
     * Next-track wording, including 切歌 and 换首歌.
     */
    public static final Pattern PLAY_NEXT = Pattern.compile(
            "我?想?要?((播放)|听)?[下后]一[曲首个支]?(歌|歌曲|音乐)?|(切歌)|(换首歌)");
    public static final Pattern PLAY_PAUSE = Pattern.compile(
            "((暂停)|(停止))播[放歌]|(暂停音乐)|(我要暂停)|(暂停播放广播)");
    /**
     * Broad play wording; the bare 播放 alternative makes the single word 播放 match on its own.
     */
    public static final Pattern PLAY = Pattern.compile(
            "(((继续)|(开始))播[放歌]|(播放电台)|(我要播放))|((继续)?播放歌曲)|(我要播放)|(播放)");
    public static final Pattern OPEN_AUDIO = Pattern.compile(
            "(打开)?(电台)");
    /**
     * Search word; isConflictWord returns 2 on an exact match.
     */
    public static final Pattern SEARCH = Pattern.compile("(搜索)");
    //多媒体控制
    // 顺序播放
    public static final Pattern LIST_LOOP = Pattern.compile(
            "(列表循环)|(顺序播放)|(按照顺序播放)|((歌|歌曲|音乐)顺序循环)|(顺序循环(歌|歌曲|音乐))");
    // 单曲循环
    public static final Pattern SINGLE = Pattern.compile(
            "(单曲循环|重复播放这首歌|((歌|歌曲|音乐)单曲循环))|(单曲循环(歌|歌曲|音乐))");
    // 随机播放
    public static final Pattern RANDOM = Pattern.compile(
            "(随机播放)|((歌|歌曲|音乐)随机播放)|(随机播放(歌|歌曲|音乐))");

    // 打开/关闭收藏频道
    protected static final Pattern OPEN_CLOSE_FAVOR_RADIO = Pattern.compile("(打开收藏频道)|(打开收藏的电台)|(关闭收藏频道)|(关闭收藏的电台)");

    public static final Pattern PRE_PAGE = Pattern.compile(
            "(上一页)");
    public static final Pattern NEXT_PAGE = Pattern.compile(
            "(下一页)");

    /**
     * Close-media phrase; isConflictWord returns 2.
     */
    public static final Pattern CLOSE_MEDIA = Pattern.compile("(关闭多媒体)");
    /**
     * Local music phrases; isConflictWord returns 2.
     */
    public static final Pattern LOCAL_MUSIC = Pattern.compile("(本地歌曲)|(本地音乐)");
    /**
     * Previous-station phrasings. isConflictWord returns 3 for voice input; otherwise it returns 4
     * when a music screen is on top and 3 when not.
     */
    protected static final Pattern PRE_RADIO = Pattern.compile("(上一台)|(上个台)" +
            "|(播放上一台)|(播放上一频道)|(上一个台)|(上一个频道)|(上一个调频)|(上一调频)|(上一(个)?节目)");
    /**
     * Next-station phrasings, handled like PRE_RADIO.
     */
    protected static final Pattern NEXT_RADIO = Pattern.compile("(下一台)|(下个台)" +
            "|(播放下一台)|(播放下一频道)|(下一个台)|(下一个频道)|(下一个调频)|(下一调频)|(换个台)|(换一个台)|(下一(个)?节目)");
    /**
     * Open-radio phrasings; isConflictWord returns 3.
     */
    public static final Pattern OPEN_RADIO = Pattern.compile("((我想要听|我想听|我要听|听|打开|播放|进入|开启|启动|切到)(收音机|广播))|(收音机|打开收音机|启动收音机|把收音机打开)");
    /**
     * Exit-radio phrasings; isConflictWord also returns 3.
     */
    public static final Pattern EXIT_RADIO = Pattern.compile("(关闭收音机|停止收音机|退出收音机|把收音机关掉|把收音机关了)");

    /******** picker *********/
    protected static final Pattern POP_ITEM_SONG_LISG = Pattern.compile("(歌曲列表)");
    /**
     * Picker menu words. Like the song-list pattern above, an exact match returns 2.
     */
    protected static final Pattern POP_ITEM_FOLDER = Pattern.compile("(文件夹)");
    protected static final Pattern POP_ITEM_SCAN = Pattern.compile("(扫描歌曲)");

    /**
     * Tune-to-frequency phrases: a prefix, any text, then at least one digit. With 调频到97.5 the
     * prefix takes 调频, the lazy group takes 到, \d takes 9 and the last group takes 7.5.
     */
    public static final Pattern SELECT_CHANNEL = Pattern.compile("(调频|调频到|我要听FM|我想听FM|FM|收听FM|我想听fm|fm|收听fm|播放调频fm|打开调频fm|播放调频FM|打开调频FM)(.*?)\\d(.*)");

    /**
     * Stop-Bluetooth-audio phrases; isConflictWord returns 3.
     */
    public static final Pattern CLOSE_BLUETOOTH_MUSIC = Pattern.compile("(关闭|停止|关掉)(蓝牙音乐)");
    /**
     * Close-music phrases; isConflictWord returns 2.
     */
    public static final Pattern CLOSE_MUSIC = Pattern.compile("(关闭|退出)音乐");
    /**
     * Turn-music-off phrases, checked late in isConflictWord and returning 2.
     */
    public static final Pattern PAUSE_CLOSE_MUSIC = Pattern.compile("(把音乐关了)|(关掉音乐)");
    /**
     * Bluetooth play phrases. Besides returning 3, a match while the current type is qplay marks
     * the last state change as coming from ASR.
     */
    public static final Pattern PLAY_BLUETOOTH = Pattern.compile("(播放|蓝牙音乐|蓝牙|我要听)(蓝牙音乐|蓝牙|播放)");
    /**
     * Collect and cancel-collect words; either one returns 2.
     */
    public static final Pattern FAVOR = Pattern.compile("(收藏)|(收藏这首)|(收藏这个)|(我要收藏)|(加入收藏)");
    public static final Pattern UNFAVOR = Pattern.compile("(取消收藏)");

    /**
     * Close subscribed programmes; the single character 的 is required between the parts.
     */
    public static final Pattern CLOSE_XMLY_SUBSCRIBE = Pattern.compile("(关闭|停止|退出)(订阅)[的](节目|网络电台节目|听书节目)");
    public static final Pattern CLOSE_XMLY_FAVOR = Pattern.compile("(关闭|停止|退出)(收藏)[的](节目|网络电台节目|听书节目)");

    /**
     * Generic play-music phrases. isConflictWord handles them last, and only when pxcForCar
     * reports neither isVirtualMap nor isNiProduct.
     */
    public final static Pattern PLAY_MUSIC = Pattern.compile(
            "听音乐|我要听音乐|我要听歌曲|我要听歌|开始播放音乐|我想听每日推荐音乐" +
            "|播放每日推荐音乐|播放音乐"
    );

    /**
     * Handles a short command heard outside a voice session. The result starts with code None, so
     * an unmatched command gives an empty result, as does no current player or a live voice
     * presenter.
     */
    @Override
    public VoiceSlaver.ProcessResult dispatchMvw(String command) {
        // Clears the action, source code and keyword first, so nothing from an earlier command
        // reaches this command's doAction.
        model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
        model.setSourceAction(0);
        model.setKeyWord("");
        SlaverMusicResult mResult = new SlaverMusicResult();
        if (MusicPlayingManager.get().getMusicPlaying() == null) {
            return mResult;
        }
        // While the voice presenter is alive this method ignores the command and returns the empty
        // result.
        if (VoicePresenter.getPresenter().isAlive()) {
            return mResult;
        }
        // Only pause is marked Succeed here; the other branches leave the result code to the
        // dispatchers.
        if (pause_music.matcher(command).matches()) {
            mResult.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PAUSE);
        } else if ("继续播放".equalsIgnoreCase(command) || "播放音乐".equalsIgnoreCase(command)) {
            if (!MusicPlayerStatusManager.isOriginalPlaying()) {
                model.setSourceAction(0);
                tryPlayContinueByMvw(mResult, command);
            } else {
                L.d(TAG, "isOriginalPlaying = true");
            }
        } else if (play_next.matcher(command).matches()) {
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
            // 2 selects next and 1 selects previous, as in tryNextOrPreviousControlByMvw.
            tryNextOrPreviousControlByMvw(mResult, 2);
        } else if (play_pre.matcher(command).matches()) {
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
            tryNextOrPreviousControlByMvw(mResult, 1);
        }
        return mResult;
    }

    /**
     * Picks the dispatcher for a resume command from the current music type, and branch order
     * matters. An empty type goes to qplay only when QQMusicApi supports it, and otherwise to the
     * default dispatcher. The source code is written into model before the dispatcher runs, so the
     * dispatcher and the later doAction both see it: 0 for local, 1 for qplay, 32 for xmly, 16 for
     * radio.
     */
    public final void tryPlayContinueByMvw(@NonNull SlaverMusicResult result, @NonNull String command) {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null == musicPlaying) return;

        String musicType = musicPlaying.getCurrentMusicType();
        L.d(TAG, "tryPlayContinueByMvw musicType = "+ musicType);
        if ("local".equalsIgnoreCase(musicType)) {
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            localMusicDispatcher.dispatchPlayContinueByMvW(result, command, model);
        } else if (QQMusicApi.getInstance(context).supportQQMusic() && ("qplay".equalsIgnoreCase(musicType)
                || TextUtils.isEmpty(musicType))) {
            model.setSourceAction(1);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            qqMusicDispatcher.dispatchPlayContinueByMvW(result, command, model);
        } else if ("xmly".equalsIgnoreCase(musicType)) {
            // When Config.isLHU() is true, xmly and radio are skipped entirely and the result
            // keeps whatever code it had.
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(32);
            xmlyMusicDispatcher.dispatchPlayContinueByMvW(result, command, model);
        } else if ("radio".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(16);
            radioMusicDispatcher.dispatchPlayContinueByMvW(result, command, model);
        } else {
            defaultMusicDispatcher.dispatchPlayContinueByMvW(result, command, model);
        }
    }

    /**
     * Same routing as tryPlayContinueByMvw, but it calls dispatchPlayByMvW. An empty type is
     * resolved by library content: local when SpeechMusicUtils reports local music, otherwise
     * qplay if supported, otherwise the default dispatcher.
     */
    public final void tryPlayOrderlyByMvw(@NonNull SlaverMusicResult result, @NonNull String command) {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null == musicPlaying) return;

        String musicType = musicPlaying.getCurrentMusicType();
        if ("local".equalsIgnoreCase(musicType) || (TextUtils.isEmpty(musicType) && SpeechMusicUtils.isHaveLocalMusic())) {
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            localMusicDispatcher.dispatchPlayByMvW(result, command, model);
        } else if (QQMusicApi.getInstance(this.context).supportQQMusic() && ("qplay".equalsIgnoreCase(musicType)
                || (TextUtils.isEmpty(musicType) && !SpeechMusicUtils.isHaveLocalMusic()))) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(1);
            qqMusicDispatcher.dispatchPlayByMvW(result, command, model);
        } else if ("xmly".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(32);
            xmlyMusicDispatcher.dispatchPlayByMvW(result, command, model);
        } else if ("radio".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(16);
            radioMusicDispatcher.dispatchPlayByMvW(result, command, model);
        } else {
            defaultMusicDispatcher.dispatchPlayByMvW(result, command, model);
        }
    }

    /**
     * @param isNext 1 上一首，2 下一首
     */
    public final void tryNextOrPreviousControlByMvw(@NonNull SlaverMusicResult result, @IntRange(from = 1, to = 2)int isNext) {
        // Routes previous (1) or next (2) to the current source. An empty type is marked Succeed
        // with action DEFAULT, which doPlayAction ignores, so the command is accepted but does
        // nothing. Radio has no branch here and goes to the default dispatcher, as does qplay when
        // QQMusicApi does not support it.
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null == musicPlaying) return;

        String musicType = musicPlaying.getCurrentMusicType();
        if (TextUtils.isEmpty(musicType)) {
            result.resultCode = ProcessResultCode.Succeed;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.DEFAULT);
            return;
        }
        if ("local".equalsIgnoreCase(musicType)) {
            localMusicDispatcher.dispatchPlayNextOrPreByMvW(result, isNext, model);
        } else if (QQMusicApi.getInstance(context).supportQQMusic() && "qplay".equalsIgnoreCase(musicType)) {
            qqMusicDispatcher.dispatchPlayNextOrPreByMvW(result, isNext, model);
        } else if ("xmly".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            xmlyMusicDispatcher.dispatchPlayNextOrPreByMvW(result, isNext, model);
        } else {
            defaultMusicDispatcher.dispatchPlayNextOrPreByMvW(result, isNext, model);
        }
    }

    /**
     * Marks a pause with no spoken reply. When pxcForCar.isDAProduct() is true, the same command
     * is also sent as text through TxzACMTools.
     */
    public final void tryPause(@NonNull SlaverMusicResult result) {
        model.setMusicaction(MusicSpeechModel.MUSICACTION.PAUSE);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = "";
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (pxcForCar.isDAProduct()) {
            TxzACMTools.getInstance(context).doAction("暂停播放");
        }
    }




    /**
     * Per-source dispatchers, assigned once in the constructor. Local comes from
     * LocalMusicDispatcher.getInstance; the others are created for each handler.
     */
    @NonNull
    public QQMusicDispatcher qqMusicDispatcher;
    @NonNull
    public LocalMusicDispatcher localMusicDispatcher;
    @NonNull
    public XmlyMusicDispatcher xmlyMusicDispatcher;
    public RadioMusicDispatcher radioMusicDispatcher;
    public BaseMusicDispatcher defaultMusicDispatcher;
    public Context context;

    /**
     * State shared by every routing method, every SlaverMusicResult and the listener given to
     * TxzMusicTools; newSession resets it.
     */
    @NonNull public MusicSpeechModel model = new MusicSpeechModel();

    /**
     * Keeps the context for resource lookups and for the QQMusicApi and PXCService calls made
     * later.
     */
    public SlaverNewMusic(Context context) {
        super(context);
        this.context = context;
        qqMusicDispatcher = new QQMusicDispatcher(context);
        localMusicDispatcher = LocalMusicDispatcher.getInstance();
        xmlyMusicDispatcher = new XmlyMusicDispatcher(context);
        radioMusicDispatcher = new RadioMusicDispatcher(context);
        defaultMusicDispatcher = new DefaultMusicDispatcher(context);
    }

    /**
     * default上下曲优先走当前应用
     */
    private void tryNextOrPreviousControl(@NonNull SlaverMusicResult result, @NonNull SRData data) {
        // Handles next or previous from a full recognition result. The current source's
        // dispatchPlayException runs first and may handle it fully. Radio and other types have no
        // dispatcher call here, so handled stays false for them. The direction is then worked out
        // and stored even when handled is true; previous wins when both flags are set.
        String name = data.getResult().getResultObject().getName();
        String category = data.getResult().getResultObject().getCategory();
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null == musicPlaying) return;

        String musicType = musicPlaying.getCurrentMusicType();
        boolean handled = false;
        if ("xmly".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            handled = xmlyMusicDispatcher.dispatchPlayException(result, data, model);
        } else if ("local".equalsIgnoreCase(musicType)) {
            handled = localMusicDispatcher.dispatchPlayException(result, data, model);
        } else if (QQMusicApi.getInstance(context).supportQQMusic() && "qplay".equalsIgnoreCase(musicType)) {
            handled = qqMusicDispatcher.dispatchPlayException(result, data, model);
        }

        // The category counts only when it equals one of two category strings from resources,
        // compared ignoring case. It lets 后一首 or 前一首 anywhere in the name count as a direction.
        boolean isCategory = category != null && (category.equalsIgnoreCase(
                MainApplication.getInstance().getString(
                        R.string.speech_cmd_category_play_mode)) || category.equalsIgnoreCase(
                MainApplication.getInstance().getString(
                        R.string.speech_cmd_category_track)));
        boolean isNext = (name != null && name.startsWith("下一首"))
                || (isCategory && name != null && name.contains("后一首"))
                || matcherPattern(cmd_next_music, data);
        boolean isPrevious = (name != null && name.startsWith("上一首"))
                || (isCategory && name != null && name.contains("前一首"))
                || (matcherPattern(cmd_prev_music, data));
        // For cmdControl focus the raw text is matched in full, which can set a flag that the name
        // checks missed.
        if ("cmdControl".equals(data.getFocus())) {
            String rawText = data.getRawText();
            if (cmd_next_music.matcher(rawText).matches()) {
                isNext = true;
            } else if (cmd_prev_music.matcher(rawText).matches()) {
                isPrevious = true;
            }
        }

        String intType = data.getResult().getResultObject().getIntType();
        // A music-focus result whose intType is NEXT is a next request even without matching text.
        if ("music".equals(data.getFocus()) && INS_TYPE_NEXT.equals(intType)) {
            isNext = true;
        }
        if (isPrevious) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PREV);
        } else if (isNext) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.NEXT);
        }
        // Fallback reply when no dispatcher handled the command. Example: type local with an empty
        // playing list gives TTS with the no-music string. Type qplay skips that check.
        if (!handled) {
            result.ttsString = "";
            if (MusicPlayingManager.get()
                    .getPlayingAudioInfoList().size() == 0 &&
                    !"qplay".equals(musicType)) {
                result.resultCode = ProcessResultCode.TTS;
                result.ttsString = MainApplication.getInstance()
                        .getString(R.string.speech_understand_music_no_music);
            } else if (NetUtils.isMobileNetwork(context) &&
                    TrafficRemindManager.get().isNeedRemind()) {
                // On mobile data with a pending reminder, the traffic notice is spoken for every
                // non-local type, and setSpeechRemind(true) records that it was given. Local
                // playback stays silent but still succeeds.
                if (QQMusicApi.getInstance(context).supportQQMusic() &&
                        "qplay".equalsIgnoreCase(musicType)) {
                    result.ttsString = MainApplication.getInstance().getString(
                            R.string.speech_music_not_wifi_notice_qq);
                    TrafficRemindManager.get().setSpeechRemind(true);
                } else if (!"local".equalsIgnoreCase(musicType)) {
                    result.ttsString = MainApplication.getInstance()
                            .getString(R.string.speech_music_not_wifi_notice_qq);
                    TrafficRemindManager.get().setSpeechRemind(true);
                }
                result.resultCode = ProcessResultCode.Succeed;
            } else {
                result.resultCode = ProcessResultCode.Succeed;
            }
        }
    }

    /**
     * Maps the current type to a dispatcher without checking QQMusicApi support. A null player, or
     * an empty or unknown type, falls back to localMusicDispatcher, not to the default dispatcher.
     */
    public final BaseMusicDispatcher getCurrentMusicDispatcher() {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (musicPlaying != null) {
            String musicType = musicPlaying.getCurrentMusicType();
            if ("qplay".equalsIgnoreCase(musicType)) {
                return qqMusicDispatcher;
            }
            if ("radio".equalsIgnoreCase(musicType)) {
                return radioMusicDispatcher;
            }
            if ("local".equalsIgnoreCase(musicType)) {
                return localMusicDispatcher;
            }
            if ("xmly".equalsIgnoreCase(musicType)) {
                return xmlyMusicDispatcher;
            }
        }
        return localMusicDispatcher;
    }

    /**
     * Marks a close with no reply. doPlayAction later closes the current dispatcher and also sends
     * code 2.
     */
    public final void tryClose(@NonNull SlaverMusicResult result) {
        model.setMusicaction(MusicSpeechModel.MUSICACTION.CLOSE);
        result.resultCode = VoiceSlaver.ProcessResultCode.Succeed;
        result.ttsString = "";
    }

    /**
     * 处理播放模式（顺序/单曲循环/随机）指令，仅在当前音源不支持切换模式时返回 true
     */
    public final boolean tryHandlePlayOrder(@NonNull SlaverMusicResult result, @NonNull SRData data) {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        String rawText = data.getRawText();
        if (musicPlaying == null || TextUtils.isEmpty(rawText)) {
            return false;
        }
        String musicType = musicPlaying.getCurrentMusicType();
        // For qplay the request also goes to qqMusicDispatcher.dispatchPlayException after the
        // reply text is set, so that dispatcher may change the result.
        if (QQMusicApi.getInstance(context).supportQQMusic() && "qplay".equalsIgnoreCase(musicType)) {
            if (rawText.contains(context.getString(R.string.speech_cmd_music_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_seq_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential_1))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.SEQUENTIAL);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_sequential));
                qqMusicDispatcher.dispatchPlayException(result, data, model);
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_sin_loop))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.SINGLE);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_sin_loop));
                qqMusicDispatcher.dispatchPlayException(result, data, model);
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_random))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.RANDOM);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_random));
                qqMusicDispatcher.dispatchPlayException(result, data, model);
            }
        } else if ("xmly".equalsIgnoreCase(musicType)) {
            // For xmly only the mode and reply are recorded, without a dispatcher call.
            if (rawText.contains(context.getString(R.string.speech_cmd_music_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_seq_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential_1))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.SEQUENTIAL);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_sequential));
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_sin_loop))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.SINGLE);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_sin_loop));
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_random))) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.RANDOM);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_random));
            }
        } else if (!"local".equalsIgnoreCase(musicType)) {
            // 当前音源不支持切换播放模式，提示所说的模式
            int[] modeIds = {R.string.speech_cmd_music_loop, R.string.speech_cmd_music_seq_loop,
                    R.string.speech_cmd_music_sequential, R.string.speech_cmd_music_sequential_1,
                    R.string.speech_cmd_music_sin_loop, R.string.speech_cmd_music_random};
            // Example: with type radio and text containing the random word, the ### in the
            // unsupported-mode string is replaced by that word and true is returned. Text with no
            // mode word returns false.
            for (int modeId : modeIds) {
                String mode = context.getString(modeId);
                if (rawText.contains(mode)) {
                    result.resultCode = ProcessResultCode.Succeed;
                    result.ttsString = context.getString(R.string.speech_understand_music_unsupport_model_source)
                            .replace("###", mode);
                    return true;
                }
            }
            return false;
        } else {
            if (rawText.contains(context.getString(R.string.speech_cmd_music_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_seq_loop))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential))
                    || rawText.contains(context.getString(R.string.speech_cmd_music_sequential_1))) {
                // For local, disPatchPermissionException runs first. When it returns true, the
                // mode is not recorded and the result is left to that call.
                if (!localMusicDispatcher.disPatchPermissionException(result, model)) {
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.SEQUENTIAL);
                    result.resultCode = ProcessResultCode.Succeed;
                    result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                            context.getString(R.string.speech_cmd_music_sequential));
                }
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_sin_loop))) {
                if (!localMusicDispatcher.disPatchPermissionException(result, model)) {
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.SINGLE);
                    result.resultCode = ProcessResultCode.Succeed;
                    result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                            context.getString(R.string.speech_cmd_music_sin_loop));
                }
            } else if (rawText.contains(context.getString(R.string.speech_cmd_music_random))
                    && !localMusicDispatcher.disPatchPermissionException(result, model)) {
                model.setMusicaction(MusicSpeechModel.MUSICACTION.RANDOM);
                result.resultCode = ProcessResultCode.Succeed;
                result.ttsString = String.format(context.getString(R.string.speech_music_mode_switch),
                        context.getString(R.string.speech_cmd_music_random));
            }
        }
        return false;
    }


    @NonNull
    @Override
    public String switchContext() {
        SRData srData = new SRData();
        srData.setRawText("听音乐");
        SRData.ASR_Result result = new SRData.ASR_Result();
        SRData.ResultObject resultObject = new SRData.ResultObject();
        result.setFocus("music");
        SRData.Action action = new SRData.Action();
        action.setOperation("play");
        result.setAction(action);
        result.setResultObject(resultObject);
        srData.setResult(result);
        keepSRData = srData;
        return context.getString(R.string.speech_welcome_music_desc);
    }

    /**
     * Full-result counterpart of tryPlayContinueByMvw, calling dispatchPlay with the same branch
     * order and source codes.
     */
    private void tryPlayOrderly(@NonNull SlaverMusicResult result, @NonNull SRData data) {
        MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
        if (null == musicPlaying) return;

        String musicType = musicPlaying.getCurrentMusicType();
        if ("local".equalsIgnoreCase(musicType)) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(0);
            localMusicDispatcher.dispatchPlay(result, data, model);
        } else if (QQMusicApi.getInstance(this.context).supportQQMusic()  && ("qplay".equalsIgnoreCase(musicType)
                || TextUtils.isEmpty(musicType))) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(1);
            qqMusicDispatcher.dispatchPlay(result, data, model);
        } else if ("xmly".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(32);
            xmlyMusicDispatcher.dispatchPlay(result, data, model);
        } else if ("radio".equalsIgnoreCase(musicType)) {
            if (Config.isLHU()) return;
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(16);
            radioMusicDispatcher.dispatchPlay(result, data, model);
        } else {
            defaultMusicDispatcher.dispatchPlay(result, data, model);
        }
    }

    /**
     * Result type filled by the routing methods. Being an inner class, its doAction reads the
     * outer model and dispatchers when it runs, not when the result was created.
     */
    public class SlaverMusicResult extends VoiceSlaver.ProcessResult {
        @NonNull
        public VoiceSlaver.ProcessResultCode resultCode = VoiceSlaver.ProcessResultCode.None;
        /**
         * Reply to speak; the routing methods set it to an empty string when no reply is wanted.
         */
        public String ttsString;
        public Object object;
        public int page;
        /**
         * -1 means no item was chosen from a dialog.
         */
        public int selectIndex = -1;
        public boolean exit = true;

        @Override
        public boolean isExit() {
            return exit;
        }

        public void setExit(boolean exit) {
            this.exit = exit;
        }

        @NonNull
        @Override
        public VoiceSlaver.ProcessResultCode getResult() {
            return resultCode;
        }

        @Override
        public int getSelectedIndexFromDialog() {
            return selectIndex;
        }

        @Override
        public String getTTS() {
            return ttsString;
        }

        @Override
        public boolean isReplaceFragment() {
            return false;
        }

        @Override
        public Object getObject() {
            return object;
        }

        @Override
        public int getRefreshPage() {
            return page;
        }

        @Override
        public void doAction() {
            // Executes the stored action, checking in priority order: permission requests,
            // collect, cancel-collect, then the source codes in model, then the generic path.
            // fromVoice is read once here, so callbacks run later through runOnVoiceDestroy use
            // the value seen at this point.
            boolean fromVoice = VoicePresenter.getPresenter().isAlive();
            L.e(TAG, "doAction() isFromVoice = " + fromVoice);
            MusicSpeechModel.MUSICACTION action = model.getMusicaction();
            if (action == MusicSpeechModel.MUSICACTION.LOCATION_PERMISSION) {
                // The values 6 and 16 go to PermissionCheck as they stand. After 16 is granted,
                // the local audio list is initialised and listeners are notified.
                PermissionCheck.startCheckPermission(6);
            } else if (action == MusicSpeechModel.MUSICACTION.SDCARD_PERMISSION) {
                PermissionCheck.startCheckPermission(16, result -> {
                    if (result) {
                        MusicUtils.checkInitLocalAudioList();
                        DynamicPermissionManager.getManager().notifyPermissionGrant(16);
                    }
                });
            } else if (model.getMusicaction() == MusicSpeechModel.MUSICACTION.FAVOR_MUSIC) {
                // Collect acts only for xmly and qplay. qplay waits for runOnVoiceDestroy, while
                // xmly is called at once. Other types do nothing.
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (null == musicPlaying) return;

                if ("xmly".equalsIgnoreCase(musicPlaying.getCurrentMusicType())) {
                    xmlyMusicDispatcher.favorOrUnFavor(true, this);
                }
                if ("qplay".equalsIgnoreCase(musicPlaying.getCurrentMusicType())) {
                    runOnVoiceDestroy(() -> qqMusicDispatcher.favorOrUnFavor(true, this));
                }
            } else if (model.getMusicaction() == MusicSpeechModel.MUSICACTION.UNFAVOR_MUSIC) {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (null == musicPlaying) return;

                if ("xmly".equalsIgnoreCase(musicPlaying.getCurrentMusicType())) {
                    xmlyMusicDispatcher.favorOrUnFavor(false, this);
                }

                if ("qplay".equalsIgnoreCase(musicPlaying.getCurrentMusicType())) {
                    runOnVoiceDestroy(() -> qqMusicDispatcher.favorOrUnFavor(false, this));
                }
            } else if (model.containAction(2) || model.containAction(1024)
                    || model.containAction(32) || model.containAction(64)
                    || model.containAction(128)) {
                // Codes 2, 1024, 32, 64 and 128 go to the xmly dispatcher, which is handed
                // doPlayAction as its follow-up. The isOriginalPlaying state is cleared for all of
                // them except when 2 is present.
                if (!model.containAction(2)) {
                    setOriginPlayState("xmly");
                }
                runOnVoiceDestroy(() -> xmlyMusicDispatcher.dispatchAction(model, () -> doPlayAction(action, fromVoice)));
            } else if (model.containAction(16) || model.containAction(512)) {
                // Codes 16 or 512 hand the model to the radio dispatcher instead of calling
                // doPlayAction.
                setOriginPlayState("radio");
                runOnVoiceDestroy(() -> radioMusicDispatcher.play(model));
            } else if (QQMusicApi.getInstance(context).supportQQMusic() && (model.containAction(1)
                        || model.containAction(4)
                        || model.containAction(8))) {
                // Codes 1, 4 or 8 go to qplay only when QQMusicApi supports it. Only PLAY clears
                // the isOriginalPlaying state first.
                if (action == MusicSpeechModel.MUSICACTION.PLAY) {
                    setOriginPlayState("qplay");
                }
                runOnVoiceDestroy(() -> qqMusicDispatcher.dispatchAction(model, () -> doPlayAction(action, fromVoice)));
            } else {
                // Anything that matched none of the checks above runs doPlayAction directly.
                doPlayAction(action, fromVoice);
            }
        }

        public final void doPlayAction(@NonNull MusicSpeechModel.MUSICACTION action, boolean fromVoice) {
            // Carries out the action. DEFAULT does nothing. QUERY plays the search results stored
            // in model. Every other action becomes an intent with a numeric music_action code,
            // delivered to MusicPlayerStatusManager's receiver.
            L.e(TAG, "doPlayAction()  musicaction = " + action);
            if (action != MusicSpeechModel.MUSICACTION.DEFAULT) {
                // CLOSE also falls into the intent branch below with code 2, the same code as
                // PAUSE, after the current dispatcher is closed.
                if (action == MusicSpeechModel.MUSICACTION.CLOSE) {
                    runOnVoiceDestroy(() -> getCurrentMusicDispatcher().close());
                }
                // QUERY first clears the isOriginalPlaying flag. After voice ends it plays through
                // QQMusicController when supported and model.getType() is 55, and otherwise
                // through executePlayMusic.
                if (action == MusicSpeechModel.MUSICACTION.QUERY) {
                    if (MusicPlayerStatusManager.isOriginalPlaying()) {
                        MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
                    }
                    runOnVoiceDestroy(() -> {
                        if (QQMusicApi.getInstance(context).supportQQMusic() && model.getType() == 55) {
                            executePlayQQMusic("ASR");
                        } else {
                            executePlayMusic();
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.setAction("bc_when_asr_play");
                    // Tells the receiver whether the command came from a voice session or from
                    // dispatchMvw, based on the fromVoice value captured in doAction.
                    intent.putExtra("music_action_from", fromVoice ? "music_action_from_voice" : "music_action_from_mvw");

                    // -1 stays for actions not listed below. Example: PLAY with QQMusicApi support
                    // and code 1 in model gives 21, even if 256 is also present. PLAY with 256 and
                    // no qplay code gives 22. Plain PLAY gives 1.
                    int musicAction = -1;
                    if (action == MusicSpeechModel.MUSICACTION.NEXT) {
                        musicAction = 3;
                    } else if (action == MusicSpeechModel.MUSICACTION.PREV) {
                        musicAction = 4;
                    } else if (action == MusicSpeechModel.MUSICACTION.PLAY) {
                        if (QQMusicApi.getInstance(context).supportQQMusic() && model.containAction(1)) {
                            musicAction = 21;
                        } else if (model.containAction(256)) {
                            musicAction = 22;
                        } else
                            musicAction = 1;
                    } else if (action == MusicSpeechModel.MUSICACTION.PAUSE || action == MusicSpeechModel.MUSICACTION.CLOSE) {
                        musicAction = 2;
                    } else if (action == MusicSpeechModel.MUSICACTION.RANDOM) {
                        musicAction = 5;
                    } else if (action == MusicSpeechModel.MUSICACTION.SEQUENTIAL) {
                        musicAction = 13;
                    } else if (action == MusicSpeechModel.MUSICACTION.PLAY_ALL) {
                        musicAction = 20;
                    } else if (action == MusicSpeechModel.MUSICACTION.SINGLE) {
                        musicAction = 15;
                    }
                    intent.putExtra("music_action",musicAction);
                    MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                    // Codes 1, 3, 4, 5 and 20 first resend the last audio-start config to the car
                    // link when configured. They then pause QQMusicApi if it is playing and clear
                    // the isOriginalPlaying flag.
                    if (musicAction == 1 ||
                            musicAction == 5 ||
                            musicAction == 4 ||
                            musicAction == 3 ||
                            musicAction == 20
                    ) {
                        sendRequestAudioFocus();
                        L.d(TAG,"isOriginalPlaying = "+MusicPlayerStatusManager.isOriginalPlaying());
                        if (MusicPlayerStatusManager.isOriginalPlaying()) {
                            if (QQMusicApi.getInstance(context).isPlaying()) {
                                QQMusicApi.getInstance(context).pause("ASR");
                            }
                            MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
                        }

                    } else if (musicAction == 22) {
                        // Code 22 only clears flags: first the qplay flag when the current type is
                        // qplay, then the general one.
                        if (musicPlaying != null && TextUtils.equals("qplay", musicPlaying.getCurrentMusicType())) {
                            MusicPlayerStatusManager.setOriginalPlayingByQQMusic(false, "ASR");
                        }
                        if (MusicPlayerStatusManager.isOriginalPlaying()) {
                            MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
                        }
                    } else if (musicAction == 2) {
                        // Code 2 pauses QQMusicApi and clears the flag only when the
                        // isOriginalPlaying flag was set.
                        if (MusicPlayerStatusManager.isOriginalPlaying()) {
                            if (QQMusicApi.getInstance(context).isPlaying()) {
                                QQMusicApi.getInstance(context).pause("ASR");
                            }
                            MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
                        }
                    }

                    // Delivery waits for voice to end and then a further 200 ms on the shared
                    // executor. The receiver's onReceive is called directly with the intent rather
                    // than through a system broadcast, and nothing happens when the receiver is
                    // null.
                    runOnVoiceDestroy(() -> CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(() -> {
                        MusicPlaying player = MusicPlayingManager.get().getMusicPlaying();
                        if (null != player) {
                            player.getAudioInfoList();
                        }
                        BroadcastReceiver receiver = MusicPlayerStatusManager.getInstance(context).getBroadcastReceiver();
                        if (null != receiver) {
                            receiver.onReceive(context, intent);
                        }
                    }, 200));
                }
            }
        }
        /**
         * Resends the last stored ECP_P2C_AUDIO_START when
         * pxcForCar.isPhoneMusicAudioDownload2Car() is true; it does nothing when no config was
         * stored.
         */
        public final void sendRequestAudioFocus(){
            PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
            if (pxcForCar.isPhoneMusicAudioDownload2Car()) {
                ECP_P2C_AUDIO_START p2cConfigAudioStart = ECP_P2C_AUDIO_START.getLastMusicStartConfig();
                if (p2cConfigAudioStart != null) {
                    pxcForCar.addSendCmdIfConnected(p2cConfigAudioStart);
                }
            }
        }

        /**
         * The source is only logged, and the effect is the same for every source: pause QQMusicApi
         * if it is playing and clear the isOriginalPlaying flag. Nothing happens when that flag is
         * already false.
         */
        public final void setOriginPlayState(@NonNull String source) {
            L.d(TAG, "setOriginPlayState()  goalType == " + source);
            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                if (QQMusicApi.getInstance(context).isPlaying()) {
                    QQMusicApi.getInstance(context).pause("ASR");
                }
                MusicPlayerStatusManager.setOriginalPlaying(false, "ASR");
            }
        }

        @Override
        @Nullable
        public SpeechConstant.CustomItem getCustomItem() {
            // Every result shares the outer musicCustomItem to render list entries.
            return musicCustomItem;
        }
    }


    @Nullable
    public SpeechConstant.CustomItem musicCustomItem = new SpeechConstant.CustomItem() {

        @Override
        public View bindView(Context context, @NonNull SpeechConstant.ItemEntry entry, int position, @Nullable View item) {
            ViewHolder holder;
            if (item == null) {
                item = LayoutInflater.from(context).inflate(R.layout.listitem_speech_multi_music, null);
                holder = new ViewHolder();
                item.setTag(holder);
            } else {
                holder = (ViewHolder) item.getTag();
            }
            holder.tv_index = item.findViewById(ViewIds.tv_music_index);
            holder.tv_title = item.findViewById(ViewIds.tv_music_name);
            holder.tv_subtitle = item.findViewById(ViewIds.tv_music_subtitle);
            // The shown index is 1-based: position 0 displays 1.
            holder.tv_index.setText(String.valueOf(position + 1));
            holder.tv_title.setText(entry.getTitle());
            // An empty subtitle hides that line. A reused row is made visible again when the new
            // entry has a subtitle.
            if (TextUtils.isEmpty(entry.getSubTitle())) {
                holder.tv_subtitle.setVisibility(View.GONE);
            } else {
                holder.tv_subtitle.setVisibility(View.VISIBLE);
                holder.tv_subtitle.setText(entry.getSubTitle());
            }
            return item;
        }
    };

    /**
     * Holds a row's three TextViews and is stored as the row view's tag.
     */
    public class ViewHolder {
        public TextView tv_index, tv_title, tv_subtitle;
    }

    @Override
    @NonNull
    public String getHelpTips(boolean bloodPw) {
        // The bloodPw flag is not read; the idle music tip is returned every time.
        return MainApplication.getInstance().getString(
                R.string.speech_idle_music);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData srData) {

        if ("music".equalsIgnoreCase(srData.getFocus())) {
            String raw = srData.getRawText();
            if (raw.contains("播放")) {
                return 0.8F;
            }
        }
        if ("cmd".equalsIgnoreCase(srData.getFocus())) {
            String name = srData.getResult().getResultObject().getName();
            if (context.getString(R.string.speech_cmd_music_next).equals(name)
                    || context.getString(R.string.speech_cmd_music_prev).equals(name)) {
                return 1.0F;
            }
        }


        Matcher cmdCloseMusic = cmd_close_music.matcher(srData.getRawText());
        if (cmdCloseMusic.matches()) {
            return 1.0F;
        }
        if ("回复音乐播放".equalsIgnoreCase(srData.getRawText())) {
            return 1.0F;
        }


        return 0;
    }

    @Override
    @NonNull
    public SpeechSource getSource() {
        return SpeechSource.MUSIC;
    }

    @Override
    @NonNull
    public VoiceSlaver.ProcessResult process(@NonNull SRData data,boolean fromVoice) {
        SlaverMusicResult res = new SlaverMusicResult();
        if (fromVoice) return res;

        if (!KeyConfig.get().supportLocalMusic() && !KeyConfig.get().supportXMLY() && !KeyConfig.get().supportQQMusic()) {
            return res;
        }

        if (SpeechDisableUtils.isSpeechDisableForCarOnPhone()) {
            return res;
        }

        // Commas are removed only from this copy; the matcherPattern calls receive data, not this
        // string.
        String command = data.getRawText().replace(",", "");

        // Radio is dispatched only when isLHU is false, supportNiVoice() is false and KeyConfig
        // supports radio; in every case the method returns here.
        if (matcherPattern(cmd_listen_radio, data) || matcherPattern(cmd_listen_radio_2, data)) {
            if (!Config.isLHU()) {
                if (!supportNiVoice()) {
                    if (KeyConfig.get().supportRadio()) {
                        model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
                        model.setSourceAction(16);
                        radioMusicDispatcher.dispatchPlay(res, data, model);
                    }
                }
            }
            return res;
        }
        // xmly program requests use the patterns from XmlyMusicDispatcher with source code 32. The
        // item and search requests below use 128.
        if (matcherPattern(XmlyMusicDispatcher.cmd_listen_xmly, data) || matcherPattern(XmlyMusicDispatcher.cmd_listen_xmly_1, data)
                || matcherPattern(XmlyMusicDispatcher.cmd_listen_xmly_2, data)) {
            if (KeyConfig.get().supportXMLY()) {
                if (!supportNiVoice()) {
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
                    model.setSourceAction(32);
                    xmlyMusicDispatcher.dispatchPlay(res, data, model);
                }
            }
            return res;
        }
        // Story requests get no handling and return an empty result.
        if (matcherPattern(cmd_listen_story, data)) {
            return res;
        }
        if (matcherPattern(XmlyMusicDispatcher.cmd_listen_xmly_item, data)
                || matcherPattern(XmlyMusicDispatcher.cmd_listen_xmly_item_2, data)
                || isSearchXMLY(data)) {
            if (KeyConfig.get().supportXMLY()) {
                if (!supportNiVoice()) {
                    model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
                    model.setSourceAction(128);
                    xmlyMusicDispatcher.dispatchPlay(res, data, model);
                }
            }
            return res;
        }
        if (cmd_unSupport_order.matcher(command).matches()) {
            return res;
        }
        // Resolved once here for collect and cancel-collect. The next and previous branch looks
        // the dispatcher up again after tryNextOrPreviousControl.
        BaseMusicDispatcher dispatcher = getCurrentMusicDispatcher();
        if (matcherPattern(cmd_favor_music, data) || matchCollectMusic(data)) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.FAVOR_MUSIC);
            dispatcher.dispatchFavorMusic(model, res);
        } else if (matcherPattern(cmd_unFavor_music, data)) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.UNFAVOR_MUSIC);
            dispatcher.dispatchUnFavorMusic(model, res);
        } else if (QQMusicApi.getInstance(this.context).supportQQMusic() && matcherPattern(cmd_play_qq_music, data)
                && !supportNiVoice()) {
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            model.setSourceAction(1);
            qqMusicDispatcher.dispatchPlay(res, data, model);
        } else if (matcherPattern(music_play_all_local_pattern, data)) {
            L.d(TAG, "match music_play_all_local_pattern");
            model.setSourceAction(0);
            model.setMusicaction(MusicSpeechModel.MUSICACTION.PLAY);
            localMusicDispatcher.dispatchPlay(res, data, model);
        } else if (matchPlayMusic(data)) {
            model.setSourceAction(0);
            tryPlayOrderly(res, data);
        } else if (matchNextOrPreviousControl(data)) {
            model.setSourceAction(0);
            tryNextOrPreviousControl(res, data);
            // After next or previous, the current dispatcher's pauseCarResumeIfNeed runs with the
            // updated model.
            getCurrentMusicDispatcher().pauseCarResumeIfNeed(model);
        } else if (matcherPattern(cmd_close_music, data)) {
            model.setSourceAction(0);
            tryClose(res);
        } else if (matchPauseMusic(data)) {
            model.setSourceAction(0);
            tryPause(res);
        } else if (keepSRData != null && "music".equalsIgnoreCase(data.getFocus()) &&
                tryQueryMusicItemsByKey(res, data)) {
            // 已按上一轮的关键词查询处理
        } else if ("music".equalsIgnoreCase(data.getFocus()) ||
                "help_music".equalsIgnoreCase(data.getResult().getFocus()) ||
                "help_music".equalsIgnoreCase(data.getResult().getResultObject().getTopic())) {
            // Music focus, or help_music as focus or topic: mode switches are tried first unless
            // supportNiVoice() is true. Otherwise the text is searched by name or singer, except
            // programs matching NOT_SUPPORT_PROGRAM, which are left unhandled.
            if (!supportNiVoice() && tryHandlePlayOrder(res, data)) {
                model.setSourceAction(0);
            } else {
                String program = data.getResult().getResultObject().getProgram();
                if (program !=null && NOT_SUPPORT_PROGRAM.matcher(program).matches()) {
                    //语音不支持播放成语故事
                }else tryQueryByNameOrSinger(res, data);
            }
        } else if ("cmd".equalsIgnoreCase(data.getFocus())
                || "cmdControl".equalsIgnoreCase(data.getFocus())) {
            // Cmd and cmdControl focus only try mode switching, and only with non-empty text and
            // supportNiVoice() false.
            if (!TextUtils.isEmpty(command)) {
                //判断当前如果是ni模式,不在进行播放命令操作
                if (!supportNiVoice()) {
                    if (tryHandlePlayOrder(res, data)) {
                        model.setSourceAction(0);
                    }
                }
            }
        } else if ("telephone".equalsIgnoreCase(data.getFocus())) {
            //走打电话的逻辑
        } else {
            // Any other focus: extract a keyword with music_pattern_2, then music_pattern_1, and
            // search for it. Example: 我想听小星星 gives 小星星. Text matching neither pattern leaves name
            // empty and the result unchanged.
            Matcher cmd_pattern_2 = music_pattern_2.matcher(data.getRawText());
            Matcher cmd_pattern_1 = music_pattern_1.matcher(data.getRawText());
            String name = "";
            if (cmd_pattern_2.matches()) {
                name = cmd_pattern_2.group(1);
            } else if (cmd_pattern_1.matches()) {
                name = cmd_pattern_1.group(1);
            }
            if (!TextUtils.isEmpty(name)) {
                boolean isQuery = queryMusicItemsByKeyWords(res, command, name, "");
                if (!isQuery) {
                    L.d(TAG, "need help");
                    return res;
                }
            }
        }


        return res;
    }

    /**
     * Decides whether the utterance means pause or stop. It checks, in order: name, intType PAUSE
     * or STOP, a fixed chat topic, the text, category plus name, then the negative patterns.
     * Because of the || grouping, any raw text containing 暂停 matches regardless of topic, e.g.
     * 暂停一下, while 停止 counts only under the help_music topic.
     */
    public final boolean matchPauseMusic(@NonNull SRData srData){
        String rawText = srData.getRawText();
        String topic = srData.getResult().getResultObject().getTopic();
        String name = srData.getResult().getResultObject().getName();
        String insType = srData.getResult().getResultObject().getIntType();

        boolean noName = TextUtils.isEmpty(name);
        if (!noName){
            if (name.equalsIgnoreCase("暂停") || name.equalsIgnoreCase("停止")){return true;}
        }
        boolean noInsType = TextUtils.isEmpty(insType);
        if (!noInsType){
            if ("PAUSE".equalsIgnoreCase(insType) || "STOP".equalsIgnoreCase(insType)){
                return true;
            }
        }
        if ("chat_抱怨_闭嘴".equalsIgnoreCase(topic)) {
            return true;
        }
        if (("help_music".equalsIgnoreCase(topic) && rawText.indexOf("停止") != -1)
                || rawText.indexOf("暂停") != -1) {
            return true;
        }
        String category = srData.getResult().getResultObject().getCategory();
        if (category != null && (category.equalsIgnoreCase(
                MainApplication.getInstance().getString(
                        R.string.speech_cmd_category_play_mode)) || category.equalsIgnoreCase(MainApplication.getInstance()
                .getString(R.string.speech_cmd_category_track)))
                && name != null) {
            // The category path repeats the 停止 or 暂停 name test, limited to the two category
            // resource strings.
            if ("停止".equalsIgnoreCase(name) || "暂停".equalsIgnoreCase(name)) return true;
        }
        if (matcherPattern(music_no_pattern_4, srData) || matcherPattern(music_no_pattern, srData)
                || matcherPattern(music_no_pattern_2, srData) || matcherPattern(music_no_pattern_3, srData)) {
            return true;
        }
        return false;
    }

    /**
     * Detects collect through recognizer fields only. Focus must be exactly music and intType
     * exactly COLLECT, compared case-sensitively; TextUtils.equals tolerates nulls.
     */
    public final boolean matchCollectMusic(@NonNull SRData data) {
        String focus = data.getFocus();
        String intType = data.getResult().getResultObject().getIntType();
        L.d(TAG, "focus is: " + focus + ", intType is: " + intType);
        return TextUtils.equals(focus, "music") && TextUtils.equals(intType, "COLLECT");
    }

    /**
     * Recognises next or previous in four ways: by the patterns, by a track or play-mode category
     * with 前一首 or 后一首 in the text, by cmd or cmdControl focus with a full-text match, or by music
     * focus with intType NEXT.
     */
    public final boolean matchNextOrPreviousControl(@NonNull SRData srData){
        String rawText = srData.getRawText();
        if (!TextUtils.isEmpty(rawText)) {
            if (matcherPattern(cmd_prev_music, srData) || matcherPattern(cmd_next_music, srData)) {
                return true;
            }
        }
        String category = srData.getResult().getResultObject().getCategory();
        if (category != null && (category.equalsIgnoreCase(
                MainApplication.getInstance().getString(
                        R.string.speech_cmd_category_play_mode)) || category.equalsIgnoreCase(MainApplication.getInstance()
                .getString(R.string.speech_cmd_category_track)))
                && (rawText.contains("前一首") ||
                rawText.contains("后一首"))
                ) {
            return true;
        }
        boolean isCMD = "cmdControl".equals(srData.getFocus()) || "cmd".equals(srData.getFocus());
        if (isCMD) {
            String command = srData.getRawText();
            if (cmd_next_music.matcher(command).matches() || cmd_prev_music.matcher(command).matches()) {
                return true;
            }
        } else if ("music".equals(srData.getFocus()) && INS_TYPE_NEXT.equals(srData.getResult().getResultObject().getIntType())) {
            return true;
        } else if (matcherPattern(cmd_next_music, srData) || matcherPattern(cmd_prev_music, srData)) {
            return true;
        }
        return false;
    }
    /**
     * Recognises a generic play request, as opposed to a search. The early checks use recognizer
     * fields; the later ones match text. Example: 播放音乐 gives keyword 音乐 through music_pattern_2
     * and returns true. 播放小星星 gives 小星星 and returns false unless a field check hit, so process
     * moves on to other paths.
     */
    public final boolean matchPlayMusic(@NonNull SRData data){
        String topic = data.getResult().getResultObject().getTopic();
        String command = data.getRawText();
        // A help_music topic with 继续 or 开始 anywhere in the text counts as resume.
        if ("help_music".equalsIgnoreCase(topic) && (command.contains("继续") || command.contains("开始"))) {
            return true;
        }
        String focus = data.getFocus();
        String intType = data.getResult().getResultObject().getIntType();
        if ("cmd".equals(focus) && INS_TYPE_PLAY.equals(intType)) {
            return true;
        }
        String name = data.getResult().getResultObject().getName();
        if (!TextUtils.isEmpty(name)) {
            if (name.equalsIgnoreCase("播放")) {
                return true;
            }
        }

        if (INS_TYPE_PLAY.equalsIgnoreCase(data.getResult().getResultObject().getIntType()) &&
                "cmd".equalsIgnoreCase(data.getResult().getFocus()) &&
                command.contains("播放")) {

            return true;
        }
        String category = data.getResult().getResultObject().getCategory();
        if (category != null && (category.equalsIgnoreCase(MainApplication.getInstance()
                .getString(R.string.speech_cmd_category_play_mode)) || category.equalsIgnoreCase(MainApplication.getInstance().getString(
                R.string.speech_cmd_category_track))) && name != null) {

            // The category path accepts 开始 or 恢复 as the name.
            if ("开始".equalsIgnoreCase(name) || "恢复".equalsIgnoreCase(name)) return true;
        }
        String keyWord = "";
        Matcher cmd_pattern_2 = music_pattern_2.matcher(data.getRawText());
        Matcher cmd_pattern_1 = music_pattern_1.matcher(data.getRawText());
        Matcher musicPlay = text_play.matcher(data.getRawText());
        if (cmd_pattern_2.matches() || cmd_pattern_1.matches()) {
            if (cmd_pattern_2.matches()) {
                keyWord = cmd_pattern_2.group(1);
            } else if (cmd_pattern_1.matches()) {
                keyWord = cmd_pattern_1.group(1);
            }
        }
        // text_play is checked before the keyword comparisons below.
        if (musicPlay.matches()) {
            return true;
        } else if (cmd_open_music.matcher(command).matches() ||
                "回复音乐播放".equalsIgnoreCase(command)
                || "音乐播放继续".equalsIgnoreCase(command)
                || "播放音乐".equalsIgnoreCase(keyWord)
                || "音乐".equalsIgnoreCase(keyWord)
                || "歌曲".equalsIgnoreCase(keyWord)
                || "歌".equalsIgnoreCase(keyWord)) {
            return true;
        } else if (
                "play".equalsIgnoreCase(data.getResult().getAction().getOperation())
                        && ("播放音乐".equalsIgnoreCase(name) ||
                        "音乐".equalsIgnoreCase(name) ||
                        "歌曲".equalsIgnoreCase(name) ||
                        "歌".equalsIgnoreCase(name))

                        || "随便听听".equalsIgnoreCase(command)) {
            // The || binds last: 随便听听 matches on its own, while the name list counts only with
            // operation play.
            return true;
        }
        return false;
    }

    @Override
    public String getExecutableString(Context context) {
        return super.getExecutableString(context);
    }

    @Override
    public void newSession() {
        // Starts a new conversation. It clears model and forwards to TxzMusicTools when that
        // exists; keepSRData is not touched here.
        super.newSession();
        L.d(TAG, "newSession");
        model.reset();
        if (txzMusicTools != null) {
            txzMusicTools.newSession();
        }
    }

    @Override
    public boolean supportKeepContext(){
        return  true;
    }

    @Nullable
    public MusicSpeechModel getModel() {
        return model;
    }

    /**
     * Tells tryQueryMusicItemsByKey how to read the next utterance from the kept query. It returns
     * 0 when the kept query had a name and 1 when it had only a singer. It returns -1 when nothing
     * is kept, neither field is set, or reading the fields throws.
     */
    public final int getKeepSRDataType(){
        if (keepSRData!=null) {
            try{
                if (!TextUtils.isEmpty(keepSRData.getResult().getResultObject().getName())) {
                    return 0;
                } else if (!TextUtils.isEmpty(keepSRData.getResult().getResultObject().getSinger())) {
                    return 1;
                }
            }catch (Exception e){
                L.e(TAG,e);
            }

        }
        return -1;
    }

    /**
     * Searches using the recognizer's name, falling back to song, and its singer. It first saves
     * data as keepSRData with the time, so even a failed search leaves this query as context for
     * the next turn. Example: empty name and song, a singer, operation play → search with an empty
     * name and that singer. The same input with another operation leaves the try block and uses
     * the text patterns below.
     */
    public final boolean tryQueryByNameOrSinger(@NonNull SlaverMusicResult result, @NonNull SRData data) {
        String command = data.getRawText();
        try{
            keepSRData = data;
            lastProcessTime = System.currentTimeMillis();
            String name = data.getResult().getResultObject().getName();
            if (name == null || name.length() == 0) {
                name = data.getResult().getResultObject().getSong();
            }
            String singer = data.getResult().getResultObject().getSinger();
            String operation = data.getResult().getAction().getOperation();
            if (!TextUtils.isEmpty(name)) {
                return queryMusicItemsByKeyWords(result, data.getRawText(), name, singer);
            } else if (!TextUtils.isEmpty(singer)) {
                if ("play".equalsIgnoreCase(operation) || "search".equalsIgnoreCase(operation)) {
                    return queryMusicItemsByKeyWords(result, data.getRawText(), "", singer);
                }
            } else {
                // No name or singer: a title from the text patterns is searched. Otherwise a play
                // operation pauses if the text contains a negation such as 不要 or 停止, and plays in
                // order if not. This branch returns true even when nothing was done.
                Matcher cmd_pattern_2 = music_pattern_2.matcher(data.getRawText());
                Matcher cmd_pattern_1 = music_pattern_1.matcher(data.getRawText());
                if (cmd_pattern_2.matches() || cmd_pattern_1.matches()) {
                    String keyWord = "";
                    if (cmd_pattern_2.matches()) {
                        keyWord = cmd_pattern_2.group(1);
                    } else if (cmd_pattern_1.matches()) {
                        keyWord = cmd_pattern_1.group(1);
                    }
                    return queryMusicItemsByKeyWords(result, data.getRawText(), keyWord, "");
                }
                if ("play".equalsIgnoreCase(operation)) {
                    if (command.contains("不要") || command.contains("不想") || command.contains("别放")
                            || command.contains("停止")) {
                        tryPause(result);
                    } else tryPlayOrderly(result, data);
                }
                return true;
            }
        }catch (Exception e){
            L.e(TAG,e);
        }
        // Reached after the singer-only case with another operation, or after an exception. It
        // searches the keyword from the text patterns and returns false when there is no keyword
        // or the search throws.
        Matcher cmd_pattern_2 = music_pattern_2.matcher(data.getRawText());
        Matcher cmd_pattern_1 = music_pattern_1.matcher(data.getRawText());
        if (cmd_pattern_2.matches() || cmd_pattern_1.matches()) {
            String keyWord = "";
            if (cmd_pattern_2.matches()) {
                keyWord = cmd_pattern_2.group(1);
            } else if (cmd_pattern_1.matches()) {
                keyWord = cmd_pattern_1.group(1);
            }
            if (!TextUtils.isEmpty(keyWord)) {
                try{
                    return queryMusicItemsByKeyWords(result, command, keyWord, "");
                }catch (Exception e){
                    L.e(TAG,e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True when the playback source equals a fixed string and either singer or song is non-null,
     * even if empty. process then dispatches to xmly with code 128.
     */
    public final boolean isSearchXMLY(@NonNull SRData data) {
        if ("喜马拉雅".equalsIgnoreCase(data.getResult().getResultObject().getPlaybackSource())) {
            if (data.getResult().getResultObject().getSinger() != null || data.getResult().getResultObject().getSong() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follow-up search based on the kept query type; music and cmd focus return false at once.
     * Otherwise, a kept name makes the whole raw text the new name. A kept singer makes group 1 of
     * SpeechUtils.multi_select_pattern2, or else the raw text, the new singer. Each path updates
     * lastProcessTime.
     */
    public final boolean tryQueryMusicItemsByKey(@NonNull SlaverMusicResult result, @NonNull SRData data) {
        if ("music".equalsIgnoreCase(data.getFocus()) || "cmd".equalsIgnoreCase(data.getFocus())) {
            return false;
        } else {

            boolean canReturn = true;
            switch (getKeepSRDataType()) {
                case 0:
                    canReturn = queryMusicItemsByKeyWords(result,data.getRawText(), data.getRawText(),"");
                    lastProcessTime = System.currentTimeMillis();
                    break;
                case 1:
                    String title = "";
                    Matcher match3 = SpeechUtils.multi_select_pattern2.matcher(data.getRawText());
                    if (match3.find()) {
                        title = match3.group(1);
                    }
                    if (TextUtils.isEmpty(title)) title = data.getRawText();
                    canReturn = queryMusicItemsByKeyWords(result,data.getRawText(), "", title);
                    lastProcessTime = System.currentTimeMillis();
                    break;
                default:
                    canReturn = queryMusicItemsByKeyWords(result,data.getRawText(),data.getRawText(),"");
                    lastProcessTime = System.currentTimeMillis();
                    break;
            }
            return canReturn;
        }
    }
    /**
     * Searches qplay first when supported, then local. A qplay hit counts only when
     * supportNiVoice() is false; otherwise the local search still runs and writes into the same
     * model and result. Returns false when neither search finds anything.
     */
    public final boolean queryMusicItemsByKeyWords(@NonNull SlaverMusicResult result, @NonNull String command, @NonNull String name, String singer) {
        if (QQMusicApi.getInstance(this.context).supportQQMusic()) {
            if (qqMusicDispatcher.search(command, name, singer, model, result)) {
                if (!supportNiVoice()) {
                    getCurrentMusicDispatcher().pauseCarResumeIfNeed(model);
                    return true;
                }
            }
        }
        if (localMusicDispatcher.search(command, name, singer, model, result)) {
            getCurrentMusicDispatcher().pauseCarResumeIfNeed(model);
            return true;
        }
        return false;
    }
    /**
     * Plays the qplay song list stored in model from index 0; a null or empty list only logs a
     * warning.
     */
    public final void executePlayQQMusic(String goalType) {
        L.d(TAG, "executePlayQQMusic()  form = " + goalType);
        List<Data.Song> songList = model.getSongList();
        if (songList == null || songList.isEmpty()) {
            L.w(TAG, "songList is null");
            return;
        }

        QQMusicController.getInstance(context).playSongAtIndex(goalType, model.getSongList(), 0, null);
    }
    /**
     * Plays a local search result. With an album and a non-empty list it builds the same
     * bc_when_asr_play intent, but with album, list, position and type extras instead of
     * music_action, and hands it to the receiver at once.
     */
    public final void executePlayMusic() {
        AudioAlbum audioAlbum = null;
        List<AudioInfo> audioInfoList = null;
        if (model != null) {
            audioAlbum = model.getAudioAlbum();
        }
        if (model != null) {
            audioInfoList = model.getAudioInfoList();
        }

        if (audioAlbum == null || audioInfoList == null || audioInfoList.size() == 0) return;

        Intent intent = new Intent();
        intent.setAction("bc_when_asr_play");

        Bundle bundle = new Bundle();
        bundle.putParcelable("AudioAlbum", audioAlbum);
        // Copied into an ArrayList because putParcelableArrayList takes that type.
        ArrayList<AudioInfo> list = new ArrayList<>();
        list.addAll(audioInfoList);
        bundle.putParcelableArrayList("AudioList", list);
        bundle.putInt("position", model.getPlayingPosition());
        bundle.putInt("type", model.getType());
        intent.putExtras(bundle);
        BroadcastReceiver receiver = MusicPlayerStatusManager.getInstance(context).getBroadcastReceiver();
        if (null != receiver) {
            receiver.onReceive(context, intent);
        }
    }

    /**
     * True when the top layer, ignoring the speech layer, is one of the five music screens.
     */
    private boolean isNeedSeeingSay() {
        Layer top = LayerManager.get().getTopExcludeSpeech();
        boolean isTop = top instanceof QQMusicFragmentLayer ||
                top instanceof XmlyMusicFragmentLayer ||
                top instanceof LocalMusicFragmentLayer ||
                top instanceof RadioMusicFragmentLayer||
                top instanceof MusicPlayingLayer;
        return isTop;
    }
    @Override
    public int isConflictWord(boolean fromVoice, String text) {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        if (PLAY_PAUSE.matcher(text).matches()
                || STOP.matcher(text).matches()) {
            return 3;
        }

        if (SEARCH.matcher(text).matches()
                || POP_ITEM_SONG_LISG.matcher(text).matches() || POP_ITEM_FOLDER.matcher(text).matches()
                || POP_ITEM_SCAN.matcher(text).matches()
                || OPEN_CLOSE_FAVOR_RADIO.matcher(text).matches() || CLOSE_MEDIA.matcher(text).matches()
                || LOCAL_MUSIC.matcher(text).matches() ||
                CLOSE_MUSIC.matcher(text).matches() ||
                OPEN_PLAYER.matcher(text).matches()) {
            return 2;
        }

        // Mode phrases return 4 while the isOriginalPlaying flag is set, and 3 otherwise.
        if (LIST_LOOP.matcher(text).matches() || SINGLE.matcher(text).matches()
                || RANDOM.matcher(text).matches()) {
            //根据不同的情况去返回值
            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                return 4;
            }
            return 3;
        }
        // Radio, channel and Bluetooth phrases all return 3.
        if (OPEN_RADIO.matcher(text).matches() || EXIT_RADIO.matcher(text).matches() || SELECT_CHANNEL.matcher(text).matches() || CLOSE_BLUETOOTH_MUSIC.matcher(text).matches() || PLAY_BLUETOOTH.matcher(text).matches()) {
            if (PLAY_BLUETOOTH.matcher(text).matches()) {
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                if (musicPlaying != null) {
                    if (TextUtils.equals("qplay", musicPlaying.getCurrentMusicType())) {
                        MusicPlayerStatusManager.setmLastChangeStatFrom("ASR");
                    }
                }
            }
           return 3;
        }
        // Station change: voice input returns 3; otherwise 4 when a music screen is on top, else
        // 3.
        if (PRE_RADIO.matcher(text).matches() || NEXT_RADIO.matcher(text).matches()) {
            MusicPlayingManager.get().getMusicPlaying();
            if (fromVoice) return 3;
            if (isNeedSeeingSay()) {
                return 4;
            }
            return 3;
        }

        // Play, next and previous: outside voice the top screen decides. From voice the result is
        // 4 while the isOriginalPlaying flag is set, and 3 when a player exists, with qplay
        // changes marked as ASR. With no player the checks continue below.
        if (PLAY_PRE.matcher(text).matches() || PLAY_NEXT.matcher(text).matches() || PLAY.matcher(text).matches()) {
            if (!fromVoice) {
                if (isNeedSeeingSay()) {
                    return 4;
                }
                return 3;
            }

            if (MusicPlayerStatusManager.isOriginalPlaying()) {
                return 4;
            }
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                if (TextUtils.equals(musicPlaying.getCurrentMusicType(), "qplay")) {
                    MusicPlayerStatusManager.setmLastChangeStatFrom("ASR");
                }
                return 3;
            } else {
                L.e(TAG, "isConflictWord musicPlaying null");
            }
        }



        if (PAUSE_CLOSE_MUSIC.matcher(text).matches()) {
            return 2;
        }

        if (FAVOR.matcher(text).matches() || UNFAVOR.matcher(text).matches()) {
            return 2;
        }
        if (CLOSE_XMLY_SUBSCRIBE.matcher(text).matches()) {
            return 2;
        } else if (CLOSE_XMLY_FAVOR.matcher(text).matches()) {
            return 2;
        }
        // Generic play phrases, skipped on virtual map or Ni products: 4 from voice, 2 otherwise.
        if (PLAY_MUSIC.matcher(text).matches() && !pxcForCar.isVirtualMap() && !pxcForCar.isNiProduct()) {
            if (fromVoice) {
                return 4;
            }
            return 2;
        }
        return super.isConflictWord(fromVoice,text);
    }


    @NonNull
    @Override
    public String getStatFriendlyName() {
        return "音乐";
    }

    /**
     * Created lazily by initSlaverTools; newSession checks for null before forwarding to it.
     */
    public TxzMusicTools txzMusicTools;

    @Override
    public TxzBusiness initSlaverTools() {
        L.e(TAG, "initSlaverTools()");
        if (txzMusicTools == null) {
            txzMusicTools = new TxzMusicTools();
        }
        txzMusicTools.initDispatcher(localMusicDispatcher, xmlyMusicDispatcher, qqMusicDispatcher, radioMusicDispatcher, defaultMusicDispatcher, new TxzMusicTools.TxzMusicSlaverActionListener() {
            @Override
            public SlaverMusicResult getResult() {
                return new SlaverMusicResult();
            }
            @Override
            public MusicSpeechModel getSpeechModel() {
                return model;
            }

            @NonNull
            @Override
            public String getStatFriendlyName() {
                return SlaverNewMusic.this.getStatFriendlyName();
            }
        });
        return txzMusicTools;
    }
}
