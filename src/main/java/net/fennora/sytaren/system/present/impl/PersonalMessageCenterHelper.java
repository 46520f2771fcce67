package net.fennora.sytaren.system.present.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;
import net.fennora.sytaren.common.httpapi.response.MessageCenterNotReadResponse;
import net.fennora.sytaren.common.httpapi.response.MessageCenterResponse;
import net.fennora.sytaren.system.dao.MessageCenterDao;
import net.fennora.sytaren.system.inter.MessageCenterLoadListener;
import net.fennora.sytaren.system.inter.SystemCenterMessageNumListener;
import net.fennora.sytaren.system.model.imodel.impl.MessageCenterModel;
import net.fennora.sytaren.system.view.sub_inter.IPersonalMessageCenterView;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Process-wide singleton holding the loaded messages (itemSet) and the unread message ids as
 * strings (notReadSet). It is also the DAO's unread-query listener.
 */
public class PersonalMessageCenterHelper implements MessageCenterDao.SQLMessageNotReadListener, IPersonalMessageCenterView {
    public static final String TAG = "PersonalMessageCenterHelper";
    @Nullable
    public String userId;
    @Nullable
    public static PersonalMessageCenterHelper personalMessageCenterHelper;
    @NonNull
    public Set<String> notReadSet = new HashSet<>();
    @NonNull
    public Set<MessageCenterItem> itemSet = new HashSet<>();
    /**
     * Static, so it outlives an instance. It returns to 1 only in onClear; onDestroy leaves it as
     * is.
     */
    public static int currentPage = 1;
    @Nullable
    public MessageCenterModel model;

    @Nullable
    public MessageCenterLoadListener messageListener;
    @Nullable
    public SystemCenterMessageNumListener numListener;

    /**
     * userId is read once here. Other methods call Accounts.getUserId again on each use.
     */
    public PersonalMessageCenterHelper() {
        if (model == null) {
            model = new MessageCenterModel();
        }
        if(userId == null) {
            userId = Accounts.getUserId(MainApplication.getInstance());
        }
    }

    /**
     * Lazy, synchronized creation. onDestroy clears the static field, so the next call builds a
     * fresh instance.
     */
    @NonNull
    public static synchronized PersonalMessageCenterHelper getInstance() {
        if (personalMessageCenterHelper == null) {
            personalMessageCenterHelper = new PersonalMessageCenterHelper();
        }
        return personalMessageCenterHelper;
    }

    public void setMessageListener(MessageCenterLoadListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setNumListener(@Nullable SystemCenterMessageNumListener numListener) {
        this.numListener = numListener;
    }

    public void resetNumberListener() {
        this.numListener = null;
    }

    /**
     * 在线程池中用未读消息集合更新数据库中的可见状态
     */

    public void updateVisiblity() {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> MessageCenterDao.getInstance().updateVisbilisy(notReadSet, Accounts.getUserId(MainApplication.getInstance())));
    }

    /**
     * 减少未读消息数量或者将新消息消除
     *
     * @param bean 被消除的bean
     */
    public void reduceCount(@NonNull MessageCenterItem bean) {
        // Only the first item with the same news id is handled. An already-read item returns early
        // with no database write. Otherwise the item is marked read in memory, the change is
        // persisted on the pool, and the id is removed from notReadSet. numListener is not told.
        for(MessageCenterItem ite : itemSet) {
            if(ite.getNewsId() == bean.getNewsId()) {
                if(ite.getRead() != 1) {
                    ite.setRead(1);
                }else {
                    return;
                }
                CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> MessageCenterDao.getInstance().updateRead(bean.getNewsId(), Accounts.getUserId(MainApplication.getInstance())));
                notReadSet.remove(String.valueOf(ite.getNewsId()));
                break;
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page advances even without a listener, and then no load happens. onLoadComplete
        // fires right after the async request starts, before its data arrives.
        currentPage += 1;
        SpUtil.put(MainApplication.getInstance(), "last_pull_message_time", System.currentTimeMillis());
        if (messageListener != null) {
            onLoadData(currentPage);
            messageListener.onLoadComplete();
        }
    }

    /**
     * 初始化加载消息列表
     */
    @Override
    public void onLoadData() {
        SpUtil.put(MainApplication.getInstance(), "last_pull_message_time", System.currentTimeMillis());
        onLoadData(currentPage);
    }

    /**
     * 在线程池中查询数据库，结果通过 findMessageNotRead 回调
     */
    public void onLoadNotRead() {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> MessageCenterDao.getInstance().getLastRead(userId, PersonalMessageCenterHelper.this));
    }

    /**
     * 加载消息列表
     *
     * @param pageNum 分页页码
     */
    public final void onLoadData(int pageNum) {
        if (model != null) {
            model.getMessageCenterResponse(pageNum).subscribe(new Observer<MessageCenterResponse>() {
                @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull MessageCenterResponse response) {
                    ArrayList<MessageCenterItem> items = response.getList();
                    // Whether overlapping pages collapse depends on MessageCenterItem's
                    // equals/hashCode. The whole set, not just the new page, is written to the
                    // database.
                    itemSet.addAll(items);
                    MessageCenterDao.getInstance().putAllMessage(itemSet, userId);
                    showData();
                }

                public final void showData() {
                    if (messageListener != null) {
                        ArrayList<MessageCenterItem> comparelist = new ArrayList<>(itemSet);
                        // HashSet order is unspecified, so the list is sorted by the items'
                        // natural order before display.
                        Collections.sort(comparelist);
                        messageListener.finishLoadData(comparelist);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure, whatever is already in memory is shown.
                    showData();
                }

                @Override public void onComplete() {

                }
            });
        }
    }

    /**
     * 数据库查询结果的回调，随后请求未读消息数
     *
     * @param scrollList 未读消息id集合
     */
    @Override
    public void findMessageNotRead(@NonNull List<String> scrollList, long lastReadTime) {
        // Unread ids from the database are merged first, so the count includes them even if the
        // request fails.
        notReadSet.addAll(scrollList);
        if (model != null) {
            model.getMessageCenterNumResponse(lastReadTime).subscribe(new Observer<MessageCenterNotReadResponse>() {
                @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull MessageCenterNotReadResponse model) {
                    List<String> temp = new ArrayList<>();

                    if (model.getNewsIds() != null) {
                        temp.addAll(Arrays.asList(model.getNewsIds()));
                    }
                    // Server unread ids are stored and merged. Deleted ids are removed from the
                    // database only, not from notReadSet or itemSet.
                    MessageCenterDao.getInstance().putAllNotRead(temp, Accounts.getUserId(MainApplication.getInstance()));
                    updateNotReadSet(temp);
                    String[] newsIds = model.getDeledNewsIds();
                    MessageCenterDao.getInstance().delete(newsIds, Accounts.getUserId(MainApplication.getInstance()));
                }

                public final void updateNotReadSet(@Nullable List<String> notReadList) {
                    if (notReadList != null) {
                        for (int i = 0; i < notReadList.size(); i++) {
                            notReadSet.add(String.valueOf(notReadList.get(i)));
                        }
                    }
                    if (numListener != null) {
                        // The count is the set size, so an id reported by both the database and
                        // the server counts once.
                        numListener.updateMessageNum(notReadSet.size());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // On failure, the count reflects only the ids already in notReadSet.
                    L.p(TAG, "get not read cont num from F fail");
                    if (numListener != null) {
                        numListener.updateMessageNum(notReadSet.size());
                    }
                }

                @Override public void onComplete() {

                }
            });
        }
    }

    /**
     * Resets paging and the in-memory data, then reports a count of 0.
     */
    public void onClear() {
        currentPage = 1;
        itemSet.clear();
        notReadSet.clear();
        if (numListener != null) {
            numListener.updateMessageNum(notReadSet.size());
        }
    }

    /**
     * Drops listeners, data and the singleton reference. currentPage is kept.
     */
    public void onDestroy() {
        itemSet.clear();
        notReadSet.clear();
        numListener = null;
        messageListener = null;
        personalMessageCenterHelper = null;
    }
}
