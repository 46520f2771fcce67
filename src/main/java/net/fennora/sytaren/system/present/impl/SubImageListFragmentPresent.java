package net.fennora.sytaren.system.present.impl;

import net.fennora.sytaren.system.view.sub_inter.ISubImageListView;

/**
 * Presenter of one album's pictures; the album comes with the page's arguments, so the page
 * fills itself.
 */
public class SubImageListFragmentPresent {
    public final ISubImageListView view;

    public SubImageListFragmentPresent(ISubImageListView view) {
        this.view = view;
    }
}
