package net.fennora.sytaren.phone.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A contact as the phone screens show it: name, number and the name's pinyin units, with the state of
 * the last T9 search (what matched, where and how). Two contacts are the same when name and number are.
 */
public class CustomContact {

    public enum SearchByType {
        SearchByNull, SearchByName, SearchByPhoneNumber
    }

    @Nullable
    public String name;
    @Nullable
    public String number;
    @Nullable
    public String mStarred;
    @Nullable
    public String bitmapUri;
    @Nullable
    public String sortkey;
    @Nullable
    public String checked;
    public int type;
    public final List<PinyinUnit> pinyinUnitList = new ArrayList<>();
    @Nullable
    public StringBuffer mMatchKeywords;
    public SearchByType mSearchByType = SearchByType.SearchByNull;
    public int mMatchStartIndex = -1;
    public int mMatchLength;

    /** By sort key (names starting with a letter first, see CustomContactsHelper.buildSortKey). */
    public static final Comparator<CustomContact> mSortKeyComparator =
            (a, b) -> compareNullable(a.sortkey, b.sortkey);

    /** Names starting with a digit after all others; the order among the rest stays. */
    public static final Comparator<CustomContact> mDigitComparator =
            (a, b) -> Boolean.compare(startsWithDigit(a.name), startsWithDigit(b.name));

    /** Name matches: earlier match first, then the longer match. */
    public static final Comparator<CustomContact> mMacthNameComparator = (a, b) -> {
        int byStart = Integer.compare(a.mMatchStartIndex, b.mMatchStartIndex);
        return byStart != 0 ? byStart : Integer.compare(b.mMatchLength, a.mMatchLength);
    };

    /** Number matches: earlier match in the number first. */
    public static final Comparator<CustomContact> mMacthNumberComparator =
            (a, b) -> Integer.compare(a.mMatchStartIndex, b.mMatchStartIndex);

    private static int compareNullable(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return a.compareToIgnoreCase(b);
    }

    private static boolean startsWithDigit(@Nullable String s) {
        return s != null && !s.isEmpty() && Character.isDigit(s.charAt(0));
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    /** The number to dial. */
    @Nullable
    public String getPhone() {
        return number;
    }

    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    @Nullable
    public String getmStarred() {
        return mStarred;
    }

    public void setmStarred(@Nullable String starred) {
        this.mStarred = starred;
    }

    @Nullable
    public String getBitmapUri() {
        return bitmapUri;
    }

    public void setBitmapUri(@Nullable String bitmapUri) {
        this.bitmapUri = bitmapUri;
    }

    @Nullable
    public String getSortkey() {
        return sortkey;
    }

    public void setSortkey(@Nullable String sortkey) {
        this.sortkey = sortkey;
    }

    @Nullable
    public String getChecked() {
        return checked;
    }

    public void setChecked(@Nullable String checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    public List<PinyinUnit> getPinyinUnitList() {
        return pinyinUnitList;
    }

    @Nullable
    public StringBuffer getmMatchKeywords() {
        return mMatchKeywords;
    }

    public void setmMatchKeywords(@Nullable StringBuffer keywords) {
        this.mMatchKeywords = keywords;
    }

    public void setmMatchKeywords(@Nullable String keywords) {
        if (mMatchKeywords == null) {
            mMatchKeywords = new StringBuffer();
        }
        clearMatchKeywords();
        if (keywords != null) {
            mMatchKeywords.append(keywords);
        }
    }

    public void clearMatchKeywords() {
        if (mMatchKeywords != null) {
            mMatchKeywords.delete(0, mMatchKeywords.length());
        }
    }

    public SearchByType getmSearchByType() {
        return mSearchByType;
    }

    public void setmSearchByType(SearchByType type) {
        this.mSearchByType = type;
    }

    public int getmMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setmMatchStartIndex(int index) {
        this.mMatchStartIndex = index;
    }

    public int getmMatchLength() {
        return mMatchLength;
    }

    public void setmMatchLength(int length) {
        this.mMatchLength = length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustomContact)) {
            return false;
        }
        CustomContact other = (CustomContact) o;
        return Objects.equals(name, other.name) && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, number);
    }
}
