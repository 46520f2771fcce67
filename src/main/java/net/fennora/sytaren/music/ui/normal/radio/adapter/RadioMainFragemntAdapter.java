package net.fennora.sytaren.music.ui.normal.radio.adapter;

/**
 * The radio category grid's click contract, shared by the phone and car radio pages.
 */
public class RadioMainFragemntAdapter {
    public interface OnItemClickListener {
        void click(int position);
    }
}
