package net.fennora.sytaren.phone.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.phone.utils.PinyinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** T9 dial pad search over the loaded contacts: by pinyin, by initials, by number; letter grouping. */
@RunWith(RobolectricTestRunner.class)
public class PhoneT9Test {

    private static CustomContact contact(String name, String number) {
        CustomContact c = new CustomContact();
        c.setName(name);
        c.setNumber(number);
        c.setmMatchKeywords(new StringBuffer());
        PinyinUtil.chineseStringToPinyinUnit(name, c.getPinyinUnitList());
        c.setSortkey(PinyinUtil.getSortKey(c.getPinyinUnitList()));
        return c;
    }

    private static List<String> names(List<CustomContact> list) {
        List<String> names = new ArrayList<>();
        for (CustomContact c : list) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void t9InputFindsContactsByPinyinInitialsAndNumber() {
        CustomContactsHelper helper = new CustomContactsHelper();
        helper.contacts.addAll(Arrays.asList(contact("张三", "13800000001"), contact("李四", "13900000726"), contact("Anna Lee", "5550100")));

        helper.parseT9InputSearchContacts("94264726");
        assertEquals(Arrays.asList("张三"), names(helper.getmSearchContacts()));
        assertEquals("张三", helper.getmSearchContacts().get(0).getmMatchKeywords().toString());

        helper.parseT9InputSearchContacts("97");
        assertEquals(Arrays.asList("张三"), names(helper.getmSearchContacts()));

        // "726" is "san" in 张三 and a part of 李四's number: name matches come first
        helper.parseT9InputSearchContacts("726");
        assertEquals(Arrays.asList("张三", "李四"), names(helper.getmSearchContacts()));
        assertEquals(CustomContact.SearchByType.SearchByPhoneNumber, helper.getmSearchContacts().get(1).getmSearchByType());

        helper.parseT9InputSearchContacts("2662");
        assertEquals(Arrays.asList("Anna Lee"), names(helper.getmSearchContacts()));

        // an input with no result is remembered, and longer inputs containing it are skipped
        helper.parseT9InputSearchContacts("99999");
        assertTrue(helper.getmSearchContacts().isEmpty());
        assertEquals("99999", helper.lastSearchInput.toString());
    }

    @Test
    public void contactsAreGroupedUnderTheirFirstLetter() {
        List<LetterCustomContact> grouped = CustomContactsHelper.getLetterContactLists(
                Arrays.asList(contact("Anna Lee", "1"), contact("安琪", "2"), contact("李四", "3"), contact("007", "4")));
        List<String> rows = new ArrayList<>();
        for (LetterCustomContact row : grouped) {
            rows.add(row.getCustomContact() == null ? "[" + row.getLetter() + "]" : row.getCustomContact().getName());
        }
        assertEquals(Arrays.asList("[A]", "Anna Lee", "安琪", "[L]", "李四", "[#]", "007"), rows);
    }
}
