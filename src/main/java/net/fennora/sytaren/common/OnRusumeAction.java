/*
 * Serializable holder for an action to replay on resume: the page, where the action came from,
 * extra arguments in a Bundle and the card involved, each with plain getters and setters.
 */
package net.fennora.sytaren.common;

import android.os.Bundle;

import java.io.Serializable;

import net.fennora.sytaren.common.view.IMirrorCard;

public class OnRusumeAction implements Serializable {
    // 来源
    public static final int SOURCE_OPERATE = 0;
    /**
     * SOURCE_CARD and SOURCE_PXC both equal 1, so a source of 1 alone cannot tell these two apart.
     */
    public static final int SOURCE_CARD = 1;

    // PXC中OnRusumeAction的来源
    public static final int SOURCE_PXC = 1;

    public int page;
    public int source;
    public Bundle bundle;
    public IMirrorCard card;


    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }


    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public IMirrorCard getCard() {
        return card;
    }

    public void setCard(IMirrorCard card) {
        this.card = card;
    }
}
