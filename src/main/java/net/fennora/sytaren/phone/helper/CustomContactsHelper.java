/*
 * Loads phone contacts from the Android contacts provider into one shared, synchronized and sorted
 * list held by a lazily created singleton, and runs T9 and pinyin searches against that list.
 * Loading happens either on the caller's thread through loadCustomContacts, which is synchronized
 * on the helper and counts down a CountDownLatch when it finishes, or in LoadContaceAsyncTask.
 * That task sets isRunning, loads, then clears the flag and notifies both listeners on the main
 * thread. getCustomContactList starts a load when the list is empty, or waits briefly on the latch
 * while a load is under way. Other methods group a sorted list under letter headers, filter a list
 * for contact selection off the main thread, and load a per-device list from a second content
 * provider.
 */
package net.fennora.sytaren.phone.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.phone.ContactIntentService;
import net.fennora.sytaren.phone.db.CustomContactHelper;
import net.fennora.sytaren.phone.listener.LoadCustomContactsListener;
import net.fennora.sytaren.phone.listener.LoadSelectContactsListener;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.phone.model.PinyinBaseUnit;
import net.fennora.sytaren.phone.model.PinyinUnit;
import net.fennora.sytaren.phone.model.T9MatchPinyinUnits;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.phone.utils.PinyinUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SpUtil;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 自定义联系人Helper
 */
public class CustomContactsHelper {

    public static final String TAG = CustomContactsHelper.class.getSimpleName();
    /**
     * Created once in the constructor and never replaced. Every load pass adds to it and sorts it
     * while holding its lock, and readers get a copy of it.
     */
    public final List<CustomContact> contacts;
    /**
     * Receives the same success or failure result as searchListener, both sent from
     * notifyListeners.
     */
    public LoadCustomContactsListener listener;
    public LoadCustomContactsListener searchListener;
    /**
     * Stays null until parseT9InputSearchContacts runs while contacts is non-empty. After that the
     * same list is cleared and refilled on each search.
     */
    @Nullable
    public List<CustomContact> searchContacts = null;
    /**
     * Set to true by the background task before it loads and to false in onPostExecute.
     * loadContactsByForce checks it together with asyncTaskRef to avoid starting a second task.
     */
    public boolean isRunning = false;
    /**
     * True only while a load pass inside loadCustomContacts is running. getCustomContactList waits
     * on latch only when this is set.
     */
    public boolean loading;
    /**
     * Replaced by a new latch with a count of one at the start of each load pass, so a waiter
     * always sees the latch of the pass in progress.
     */
    public CountDownLatch latch;
    /**
     * Added to the front of any sort key that does not begin with an ASCII letter; see
     * buildSortKey.
     */
    public static final char DEFAULT_INDEX_CHARACTER = '|';  //默认索引字母
    public static final boolean DEBUG_CONTACTS = false;//调试信息开关
    @Nullable
    public WeakReference<LoadContaceAsyncTask> asyncTaskRef;
    @Nullable
    public static CustomContactsHelper instance;
    /**
     * Matches only strings made entirely of uppercase A to Z, including the empty string. A
     * lowercase or non-Latin letter fails the match and is shown as "#".
     */
    public static final Pattern letterPattern = Pattern.compile("[A-Z]*");

    @NotNull
    public synchronized static CustomContactsHelper getInstance() {
        if (instance == null) {
            instance = new CustomContactsHelper();
        }
        return instance;
    }


    /**
     * A null or empty list counts as a failure. Both listeners are told in the same way, and
     * onPostExecute calls this on the main thread.
     */
    public static void notifyListeners(@NonNull CustomContactsHelper that, List<CustomContact> contactList) {
        if (contactList == null || contactList.size() < 1) {
            if (that.listener != null) {
                that.listener.loadContactsFail();
            }
            if (that.searchListener != null) {
                that.searchListener.loadContactsFail();
            }
        } else {
            L.d(TAG, "parseContacts loadCustomContactsListener = " + that.listener);
            if (that.listener != null) {
                that.listener.loadContactsSuccess(contactList);
            }
            if (that.searchListener != null) {
                that.searchListener.loadContactsSuccess(contactList);
            }
        }
    }

    /**
     * Returns its argument so the caller can use the new value directly.
     */
    public static boolean setRunning(@NonNull CustomContactsHelper that, boolean isRunning) {
        that.isRunning = isRunning;
        return isRunning;
    }

    /**
     * Lets the static task call the synchronized instance load. It returns the shared list itself,
     * not a copy.
     */
    public static List loadContactsWith(@NonNull CustomContactsHelper that, @NonNull Context context, boolean forceLoad) {
        return that.loadCustomContacts(context, forceLoad);
    }

    /**
     * Runs loadCustomContacts with the application context on a background thread and then reports
     * the result on the main thread. The single optional Boolean argument selects a forced reload.
     */
    public static class LoadContaceAsyncTask extends AsyncTask<Boolean, Object, List<CustomContact>> {
        @NonNull
        @Override
        public List<CustomContact> doInBackground(Boolean... params) {
            // A missing argument, a null argument or false all mean a normal load; only TRUE
            // forces a reload.
            boolean forceLoad = false;
            if (params != null && params.length > 0) {
                Boolean temp = params[0];
                if (temp != null && temp) {
                    forceLoad = true;
                }
            }

            // Always works on the singleton, whichever helper started the task.
            CustomContactsHelper that = CustomContactsHelper.getInstance();
            setRunning(that, true);
            return loadContactsWith(that, MainApplication.getInstance(), forceLoad);
        }

        @Override
        public void onPostExecute(List<CustomContact> o) {
            super.onPostExecute(o);
            // The flag is cleared before listeners run, so a listener that calls
            // loadContactsByForce again is not rejected as already running.
            setRunning(CustomContactsHelper.getInstance(), false);
            notifyListeners(CustomContactsHelper.getInstance(), o);
        }
    }

    public CustomContactsHelper() {
        // The synchronized wrapper serializes single calls made from different threads. Iteration
        // and sorting still lock the list explicitly.
        contacts = Collections.synchronizedList(new ArrayList<>());
        lastSearchInput = new StringBuffer();
        // The service is started only if READ_CONTACTS is granted; see startContactsChangeService.
        startContactsChangeService(); //先开启联系人监听的服务
    }


    //关闭监听联系人，清楚联系人存在的资源
    public void destroy() {
        // Clearing under the list lock keeps it from interleaving with a sort or an iteration that
        // holds the same lock.
        synchronized (this.contacts) {
            this.contacts.clear();
        }
        //停掉监听联系人服务
        try {
            // Uses the same explicit intent as startContactsChangeService. Any failure is only
            // logged.
            Intent intentContactsChangeService = new Intent(MainApplication.getInstance(), ContactIntentService.class);
            MainApplication.getInstance().stopService(intentContactsChangeService);
            L.d(TAG, "stopContactsChangeService");
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @Nullable
    public StringBuffer lastSearchInput = null;

    /**
     * 获取联系人列表副本；列表为空时同步加载，正在加载时最多等待2秒
     */
    @NonNull
    public List<CustomContact> getCustomContactList() {
        // With an empty list the load runs on the calling thread. Because loadCustomContacts is
        // synchronized, this call blocks while another load pass holds the helper.
        if (this.contacts.isEmpty()) {
            this.loadCustomContacts(MainApplication.getInstance(), false);
        } else if (this.loading) {
            try {
                // loadCustomContacts makes a new latch before each load and counts it down when it
                // finishes. The wait is capped at 2 seconds, so the copy below may still be
                // partial if loading takes longer.
                CountDownLatch current = this.latch;
                if (current != null) {
                    synchronized (current) {
                        L.d(TAG, "latch.await()");
                        current.await(2000L, TimeUnit.MILLISECONDS);
                    }
                }
            } catch (InterruptedException e) {
                L.e(TAG, "getCustomContactList e = " + e);
            }
        }
        // A snapshot of the list. Changes made later by a load do not appear in the returned list.
        return new ArrayList<>(this.contacts);
    }

    //清空并重新加载联系人
    public void resetConstants() {
        // After clearing, the list is empty, so the load below runs a full pass on the calling
        // thread even without forcing.
        this.contacts.clear();
        this.loadCustomContacts(MainApplication.getInstance(), false);
    }

    @Nullable
    public List<CustomContact> getmSearchContacts() {
        return searchContacts;
    }

    public HashMap<String, String> getNumberNameMap() {
        return null;
    }

    public void setListener(LoadCustomContactsListener loadCustomContactsListener) {
        L.d(TAG, "setLoadCustomContactsListener : " + loadCustomContactsListener);
        this.listener = loadCustomContactsListener;
    }

    public void setSearchListener(LoadCustomContactsListener listener) {
        this.searchListener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 异步加载联系人（不强制刷新）
     *
     * @param context 上下文
     * @param outMap  未使用
     */
    public void loadContacts(@NonNull Context context, String outMap) {
        // The context and outMap are ignored. This always starts a non-forced background load.
        loadContactsByForce(false);
    }

    public void loadContactsByForce(boolean forceLoad) {
        // Skips the call only when the previous task is still reachable and still marked running.
        if (asyncTaskRef != null && asyncTaskRef.get() != null && isRunning) {
            L.w(TAG, "loadContactsByForce isRunning");
            return;
        }
        LoadContaceAsyncTask task = new LoadContaceAsyncTask();
        asyncTaskRef = new WeakReference<>(task);
        Boolean force = forceLoad;
        // execute queues the task on AsyncTask's default serial executor.
        task.execute(force);
    }

    @NonNull
    public final synchronized List<CustomContact> loadCustomContacts(@NonNull Context context, boolean forceFlush) {
        L.d(TAG, "loadCustomContacts begin, " + forceFlush);
        // A forced pass does not clear the list, so it only adds rows that contains() does not
        // already find. A non-forced call on a filled list skips straight to the else branch.
        if (this.contacts.isEmpty() || forceFlush) {
            this.latch = new CountDownLatch(1);
            this.loading = true;
            long startTimeMills = System.currentTimeMillis();
            L.d(TAG, "loadCustomContacts->111111");
            try {
                // Without READ_CONTACTS the pass ends early but still releases waiters and resets
                // loading. It returns the list unchanged.
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    this.loading = false;
                    if (this.latch != null) {
                        this.latch.countDown();
                    }
                    return contacts;
                }

                L.d(TAG, "loadCustomContacts->222222");
                // Queries every phone data row with all columns. A person with two numbers
                // therefore becomes two entries.
                try (Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                        null, null, null, null)) {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // Column indexes are looked up once and reused for every row.
                            int nameIndex = cursor.getColumnIndex(
                                    CommonDataKinds.Phone.DISPLAY_NAME);

                            int numIndex = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);

                            int starIndex = cursor.getColumnIndex(CommonDataKinds.Phone.STARRED); //是否是星标好友

                            int photoIndex = cursor.getColumnIndex(CommonDataKinds.Phone.PHOTO_URI);

                            int typeIndex = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);

                            while (cursor.moveToNext()) {
                                String name = cursor.getString(nameIndex);
                                String number = cursor.getString(numIndex);
                                // Numbers are normalized by filterUnNumber, and rows whose result
                                // is empty are skipped.
                                number = PhoneUtils.filterUnNumber(number);
                                if (TextUtils.isEmpty(number)) {
                                    continue; //如果没有电话号码，则丢弃这个联系人。
                                }
                                // Names that isEngName rejects lose all whitespace, so "张 三"
                                // becomes "张三". Names it accepts keep their spaces, which the
                                // initials search later splits on.
                                if (!PinyinUtil.isEngName(name)) {
                                    name = removeWhitespace(name);
                                }
                                String starStr = cursor.getString(starIndex); //星标好友，1表示是

                                CustomContact contact = new CustomContact();

                                contact.setName(name);  //设置姓名
                                contact.setNumber(number); //设置电话号码
                                contact.setmStarred(starStr);
                                contact.setmMatchKeywords(new StringBuffer());
                                contact.setType(cursor.getInt(typeIndex));
                                //加载联系人头像
                                String path = cursor.getString(photoIndex);

                                if (!TextUtils.isEmpty(path)) {
                                    contact.setBitmapUri(path);
                                }
                                //设置姓名的字母集合
                                PinyinUtil.chineseStringToPinyinUnit(contact.getName(), contact.getPinyinUnitList());
                                // The pinyin units filled in by the line above feed the sort key,
                                // which buildSortKey then prefixes if it does not start with a
                                // letter.
                                contact.setSortkey(buildSortKey(PinyinUtil.getSortKey(contact.getPinyinUnitList())));
                                // The lock is taken for each row, so readers can get in between
                                // rows during a long load.
                                synchronized (contacts) {
                                    if (!this.contacts.contains(contact)) {
                                        this.contacts.add(contact);
                                    }
                                }
                            }
                            synchronized (contacts) {
                                // Collections.sort is stable, so the second sort by
                                // mDigitComparator keeps the sort-key order among contacts that
                                // comparator treats as equal.
                                Collections.sort(this.contacts, CustomContact.mSortKeyComparator);
                                Collections.sort(this.contacts, CustomContact.mDigitComparator);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the query or row loop is only logged. Control falls through, so
                // loading and the latch are still reset below.
                L.e(TAG, e);
            }
            L.d(TAG, "loadCustomContacts->333");
            // While the "CC_ADD" preference is false, every contact whose starred value is "1" is
            // saved through CustomContactHelper. The preference is set inside the loop, so it
            // becomes true only when the list had at least one entry.
            if (!SpUtil.getBoolean(context, "CC_ADD", false)) {
                synchronized (contacts) {
                    for (CustomContact customContact : this.contacts) {
                        boolean isSaveContactsSimCard = "1".equals(customContact.getmStarred());
                        if (isSaveContactsSimCard) {
                            CustomContactHelper.getHelper(context).save(customContact, false);
                        }
                        SpUtil.put(context, "CC_ADD", true);
                    }
                }
            }
            // Reached on every path except the missing-permission return, including after a logged
            // exception.
            this.loading = false;
            if (this.latch != null) {
                this.latch.countDown();
            }
            L.e(TAG, "contact-------" + (System.currentTimeMillis() - startTimeMills) + ", size = " + contacts.size());
        } else {
            // Counting down a latch that is already at zero has no effect, so this only matters
            // for a waiter still holding the current latch.
            if (this.latch != null) {
                this.latch.countDown();
            }
        }
        return contacts;
    }

    /**
     * Builds a flat list in which a header entry comes before each run of contacts with the same
     * first letter. For contacts with letters A, A, B, 3 it gives [A, contact, contact, B,
     * contact, #, contact]. Contacts whose letter is null are left out, and an unsorted input
     * repeats headers.
     */
    public static List<LetterCustomContact> getLetterContactLists(@Nullable List<CustomContact> contactList) {
        List<LetterCustomContact> temp = new ArrayList<>();
        String sortKey = null;
        if (contactList != null) {
            L.i(TAG, "size=" + contactList.size());

            for (int i = 0; i < contactList.size(); i++) {
                CustomContact obj = contactList.get(i);
                if (obj != null) {
                    String letter = PinyinUtil.getSortFirstLetter(obj.getPinyinUnitList());
                    if (letter != null) {
                        // The letter is normalized before the comparison, so all non-letter keys
                        // group under a single "#" header.
                        letter = letterPattern.matcher(letter).matches() ? letter : "#";
                        LetterCustomContact letterContact = new LetterCustomContact();
                        // A header is added only when the letter differs, ignoring case, from the
                        // one before.
                        if (sortKey == null || !sortKey.equalsIgnoreCase(letter)) {
                            letterContact = new LetterCustomContact();
                            if (letterPattern.matcher(letter).matches()) {
                                letterContact.setLetter(letter);
                            } else {
                                letterContact.setLetter("#");
                            }
                            temp.add(letterContact);
                        }
                        letterContact = new LetterCustomContact();
                        letterContact.setCustomContact(obj);
                        if (letterPattern.matcher(letter).matches()) {
                            letterContact.setLetter(letter);
                        } else {
                            letterContact.setLetter("#");
                        }
                        temp.add(letterContact);
                        // Remembers the letter just emitted so the next contact can tell whether a
                        // new header is needed.
                        sortKey = letterContact.getLetter();
                    }
                }
            }
        } else {
            L.i(TAG, "tempList null");
        }
        return temp;
    }

    @Nullable
    public final String buildSortKey(@Nullable String source) {
        if (source != null && source.length() > 0) {
            if ((source.charAt(0) >= 'a' && source.charAt(0) <= 'z') || (source.charAt(0) >= 'A' && source.charAt(0) <= 'Z')) { // a-z A-Z 字母则不加任何的前缀
                return source;
            } else {
                return DEFAULT_INDEX_CHARACTER + source;
            }
        } else {
            return null;
        }
    }

    /**
     * 组装选择联系人数据
     *
     * @param number 选中的号码
     */
    public void getContactSelectUnits(Context context, @NonNull String number, boolean isAutoAdd, @Nullable List<CustomContact> list, @NonNull LoadSelectContactsListener listener) {
        // An empty or null list fails at once on the calling thread, and nothing is scheduled.
        if (list == null || list.size() == 0) {
            listener.loadSelectContactsFail();
            return;
        }
        // Each call runs the work on a new thread and delivers the result on the main thread. Any
        // error becomes an empty list, which is reported as a failure.
        Scheduler scheduler = Schedulers.newThread();
        Observable.create(new ObservableOnSubscribe<List<CustomContact>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<CustomContact>> e) {
                        if (list != null) {
                            List<CustomContact> customContactList = null;
                            // Saved contacts are fetched only when number is empty and isAutoAdd
                            // is false. Only then are contacts whose number appears among them
                            // left out of the result.
                            if (TextUtils.isEmpty(number) && !isAutoAdd) {
                                customContactList = CustomContactHelper.getHelper(context).getAll();
                            }
                            List<CustomContact> customListNew = new ArrayList<>();
                            boolean isFind = false;
                            // Changes the caller's contact objects on the worker thread. Checked
                            // becomes "true" only when a non-empty number is exactly equal to the
                            // contact's number.
                            for (CustomContact contact : list) {
                                if (!TextUtils.isEmpty(number) && number.equals(contact.getNumber())) {
                                    contact.setChecked("true");
                                } else {
                                    contact.setChecked("false");
                                }
                                // Reset for each contact so that one earlier match does not
                                // exclude later contacts.
                                isFind = false;
                                if (customContactList != null) {
                                    for (CustomContact customContact : customContactList) {
                                        if (customContact.getNumber() == null) {
                                            continue;
                                        }
                                        if (customContact.getNumber().equals(contact.getNumber())) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isFind) {
                                    customListNew.add(contact);
                                }
                            }
                            // The list may be empty, for example when every contact is already
                            // saved. The consumer then reports a failure.
                            e.onNext(customListNew);
                        }
                        e.onComplete();
                    }
                }
        ).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, List<CustomContact>>() {
            @Nullable
            @Override
            public List<CustomContact> apply(Throwable throwable) {
                return new ArrayList<>();
            }
        }).subscribe(new Consumer<List<CustomContact>>() {
            @Override
            public void accept(@Nullable List<CustomContact> contactList) {
                // Null and empty results, including the empty list produced on an error, both
                // become loadSelectContactsFail.
                if (contactList != null && contactList.size() != 0) {
                    listener.loadSelectContactsSuccess(contactList);
                } else {
                    listener.loadSelectContactsFail();
                }
            }
        });
    }

    public void parseT9InputSearchContacts(@Nullable String input) {
        // With no contacts loaded the method returns at once and leaves searchContacts and
        // lastSearchInput unchanged.
        int contactNum = contacts.size();
        List<CustomContact> matchNameList = new ArrayList<>();
        List<CustomContact> matchNumberList = new ArrayList<>();
        if (contactNum == 0) {
            return;
        }

        // Null input resets the search: every contact is copied into searchContacts with its match
        // data cleared, and the remembered no-result input is dropped.
        if (input == null) {
            if (this.searchContacts != null) {
                this.searchContacts.clear();
            } else {
                this.searchContacts = new ArrayList<>();
            }

            for (int i = 0; i < this.contacts.size(); i++) {
                CustomContact contact = this.contacts.get(i);
                contact.setmSearchByType(CustomContact.SearchByType.SearchByNull);
                contact.clearMatchKeywords();
                contact.setmMatchStartIndex(-1);
                contact.setmMatchLength(0);
                this.searchContacts.add(contact);
            }
            if (lastSearchInput != null) {
                lastSearchInput.delete(0, lastSearchInput.length()); //清空
            }
            return;
        }

        //如果现在的输入包含之前无结果的输入，直接返回,比如  star,stari
        if (lastSearchInput != null && lastSearchInput.length() > 0) {
            // If "7827" found nothing, then input "78274" contains it and the method returns,
            // leaving the empty result from before. The test uses contains, not startsWith, so the
            // remembered input can sit anywhere in the new input.
            if (input.contains(lastSearchInput.toString())) {
                return;
            } else {
                lastSearchInput.delete(0, lastSearchInput.length()); //清空
            }
        }
        if (this.searchContacts != null) {
            this.searchContacts.clear();
        } else {
            this.searchContacts = new ArrayList<>();
        }

        // Walks the shared list by index without holding its lock.
        for (int i = 0; i < contacts.size(); i++) {
            CustomContact contact = contacts.get(i);
            List<PinyinUnit> pinUinList = this.contacts.get(i).getPinyinUnitList();
            String keyword = this.contacts.get(i).getName();
            StringBuffer matchKeywords = new StringBuffer();
            // First tries T9 matching against the name's pinyin units. On success matchKeywords
            // holds the matched part of the name.
            if (!T9MatchPinyinUnits.matchPinyinUnits(pinUinList, keyword, input, matchKeywords)) {
                //如果名称不匹配，则匹配电话号码
                if (contact.getNumber() == null) {
                    continue;
                }
                // Number matching is a plain substring test. For number "13812345678" and input
                // "1234", the match starts at index 3 and has length 4.
                if (contact.getNumber().contains(input)) {
                    contact.setmSearchByType(CustomContact.SearchByType.SearchByPhoneNumber);
                    contact.setmMatchKeywords(input);
                    contact.setmMatchStartIndex(contact.getNumber().indexOf(input));
                    contact.setmMatchLength(input.length());
                    matchNumberList.add(contact);
                    continue;
                }
                //////////////////////////兼容首字母拼音过滤，比如姓名：张三,  搜索: zs  显示：张三///////////////////////////
                if (keyword != null && !PinyinUtil.isEngName(keyword)) {
                    continue;
                }

                // Takes the first base unit of the first pinyin unit. Its number string is split
                // on spaces into one digit string per word of the name.
                PinyinUnit pu = null;
                if (pinUinList != null) {
                    pu = pinUinList.get(0);
                }

                if (pu != null && (pu.getPinyinBaseUnitIndex() == null || pu.getPinyinBaseUnitIndex().size() == 0)) {
                    continue;
                }

                String number = null;
                if (pu != null) {
                    number = pu.getPinyinBaseUnitIndex().get(0).getNumber();
                }

                String[] strs = new String[0];
                if (number != null) {
                    strs = number.split(" ");
                }

                // Each word uses up one input digit, so an input longer than the number of words
                // cannot match.
                if (strs.length < input.length()) {
                    continue;
                }

                String[] str = new String[0];
                if (keyword != null) {
                    str = keyword.split(" ");
                }

                String inputTemp = input;
                boolean nameMatch = false;
                // Every word must use up one input digit in order, so the input length must equal
                // the word count. For a two-word name whose digit strings begin with 5 and 7,
                // input "57" matches, while "5" fails because the second word finds no input left.
                for (int j = 0; j < strs.length; j++) {
                    if (inputTemp.length() > 0 && strs[j].length() > 0 && inputTemp.startsWith(String.valueOf(strs[j].charAt(0)))) {
                        nameMatch = true;
                        // Relies on the name split on spaces lining up word for word with the
                        // digit strings. The first letter of each matching word is appended.
                        matchKeywords.append(str[j].charAt(0));
                        inputTemp = inputTemp.substring(1);
                    } else {
                        nameMatch = false;
                        break;
                    }
                }
                if (!nameMatch) {
                    continue;
                }
                //////////////////////////////////////////////////////////

                contact.setmSearchByType(CustomContact.SearchByType.SearchByName);
                contact.setmMatchKeywords(matchKeywords.toString());
                if (keyword != null) {
                    // The start index is the first place the first initial occurs in the name.
                    contact.setmMatchStartIndex(keyword.indexOf(matchKeywords.toString().charAt(0)));
                }
                contact.setmMatchLength(matchKeywords.toString().length());
            } else {
                contact.setmSearchByType(CustomContact.SearchByType.SearchByName);
                contact.setmMatchKeywords(matchKeywords.toString());
                // The start index is where the matched text occurs in the name, or -1 if the name
                // does not contain it.
                if (contact.getName() != null && contact.getmMatchKeywords() != null) {
                    contact.setmMatchStartIndex(contact.getName().indexOf(contact.getmMatchKeywords().toString()));
                }
                if (contact.getmMatchKeywords() != null) {
                    contact.setmMatchLength(contact.getmMatchKeywords().length());
                }
            }
            // Both name-match branches end here. Number matches were already added and skipped
            // this step.
            matchNameList.add(contact);
            matchKeywords.delete(0, matchKeywords.length());
        }

        // Name matches come first and number matches after them, each group sorted with its own
        // comparator.
        this.searchContacts.clear();
        Collections.sort(matchNameList, CustomContact.mMacthNameComparator);
        this.searchContacts.addAll(matchNameList);

        Collections.sort(matchNumberList, CustomContact.mMacthNumberComparator);
        this.searchContacts.addAll(matchNumberList);

        // Only an input with no results is remembered, and only when nothing is remembered
        // already.
        if (this.searchContacts.size() <= 0 && lastSearchInput != null && lastSearchInput.length() <= 0) {
            lastSearchInput.append(input); //只记录没有搜索结果的输入，后续包含它的输入直接跳过
        }
    }

    /**
     * 开启监听联系人变化服务
     */
    public void startContactsChangeService() {
        try {
            // The service is started only with READ_CONTACTS granted. Any failure to start it is
            // only logged.
            if (PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS)) {
                //开启联系人监听服务
                Intent intentContactsChangeService = new Intent(MainApplication.getInstance(), ContactIntentService.class);
                MainApplication.getInstance().startService(intentContactsChangeService);
                L.d(TAG, "startContactsChangeService");
            } else {
                L.e(TAG, "startContactsChangeService no permission");
            }
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    @NonNull
    public final String removeWhitespace(@Nullable String data) {
        // Null or blank input gives "". Otherwise every whitespace character is removed, so " 张
        // 三\n" becomes "张三". Java's \s covers ASCII whitespace only by default.
        if (data == null || "".equals(data.trim())) {
            return "";
        }
        String regEx = "\\s"; //空白字符(空格和换行等)
        data = data.replaceAll(regEx, "");
        return data;
    }

    @Nullable
    public List<CustomContact> loadCustomContactsFromJidou(@NonNull Context context, String device_name) {

        long startTimeMills = System.currentTimeMillis();
        // This local list shadows the field. The shared list is always reached through
        // this.contacts.
        List<CustomContact> contacts = new ArrayList<>();

        String[] projection = new String[]{
                "name",
                "number"
        };

        // An empty device name returns null, while a missing permission below returns an empty
        // list.
        if (TextUtils.isEmpty(device_name)) {
            return null;
        }

        try {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Returns before the shared list is touched, so the previously loaded contacts
                // remain.
                return contacts;
            }
            Uri uri = Uri.parse("content://com.ijidou.contact/jidou_contact");

            String selection = "mac_address=?";
            String[] selectionArgs = new String[]{device_name};

            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        int nameIndex = cursor.getColumnIndex(
                                "name");

                        int numIndex = cursor.getColumnIndex(
                                "number");


                        while (cursor.moveToNext()) {
                            String name = cursor.getString(nameIndex);
                            String number = cursor.getString(numIndex);

                            number = PhoneUtils.filterUnNumber(number);
                            if (TextUtils.isEmpty(number)) {
                                continue; //如果没有电话号码，则丢弃这个联系人。
                            }
                            if (!PinyinUtil.isEngName(name)) {
                                name = removeWhitespace(name);
                            }

                            CustomContact contact = new CustomContact();
                            contact.setName(name);  //设置姓名
                            contact.setNumber(number); //设置电话号码
                            contact.setmMatchKeywords(new StringBuffer());
                            //设置姓名的字母集合
                            PinyinUtil.chineseStringToPinyinUnit(contact.getName(), contact.getPinyinUnitList());
                            contact.setSortkey(buildSortKey(PinyinUtil.getSortKey(contact.getPinyinUnitList())));
                            if (!contacts.contains(contact)) {
                                contacts.add(contact);
                            }
                        }
                        // The same stable two-step sort as the main load, applied to the local
                        // list.
                        Collections.sort(contacts, CustomContact.mSortKeyComparator);
                        Collections.sort(contacts, CustomContact.mDigitComparator);
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }

        // An empty result keeps the previous contacts instead of clearing them. Clearing and
        // refilling happen under the list lock, so readers never see a half-replaced list.
        synchronized (this.contacts) {
            if (contacts.size() > 0) {
                this.contacts.clear();
                this.contacts.addAll(contacts);
            }
        }
        L.i(TAG, "contact-------" + (System.currentTimeMillis() - startTimeMills));
        // Returns the local list, which stays separate from the shared one.
        return contacts;
    }
}
