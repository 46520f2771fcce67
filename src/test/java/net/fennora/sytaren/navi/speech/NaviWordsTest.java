package net.fennora.sytaren.navi.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.fennora.sytaren.speech.model.SRData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which navigation processor a spoken text goes to, and how a list choice is read. */
@RunWith(RobolectricTestRunner.class)
public class NaviWordsTest {

    static SRData said(String text) {
        SRData data = new SRData();
        data.setRawText(text);
        return data;
    }

    @Test
    public void homeAndCompanyAreSimpleNaviPagesOtherPlacesAreSearched() {
        Context app = RuntimeEnvironment.getApplication();
        SlaverNavi navi = new SlaverNavi(app);
        assertEquals("人民公园", navi.keywordOf("导航到人民公园"));
        assertNull(navi.keywordOf("导航回家"));
        assertNull(navi.keywordOf("导航去公司"));
        assertEquals(SlaverSimpleNavi.PAGE_GO_HOME, SlaverSimpleNavi.pageOf("导航回家"));
        assertEquals(SlaverSimpleNavi.PAGE_GO_COMPANY, SlaverSimpleNavi.pageOf("去公司"));
        assertEquals(0f, new SlaverSimpleNavi(app).getProcessCertainty(said("导航到人民公园")), 0f);

        // home and company each take only their own sentence
        assertEquals("天安门", new SlaverUpdateHomeAddress(app).keywordOf("把家设为天安门"));
        assertNull(new SlaverUpdateHomeAddress(app).keywordOf("把公司设为天安门"));
        assertEquals("天安门", new SlaverUpdateCompanyAddress(app).keywordOf("把公司的地址改为天安门"));
    }

    @Test
    public void listChoicesAreReadInWordsOrDigits() {
        assertEquals(2, SlaverPoiSearch.choiceOf("第二个"));
        assertEquals(10, SlaverPoiSearch.choiceOf("第十个"));
        assertEquals(3, SlaverPoiSearch.choiceOf("3"));
        assertEquals(-1, SlaverPoiSearch.choiceOf("第二十个"));
        assertEquals(-1, SlaverPoiSearch.choiceOf("人民公园"));
    }
}
