package net.fennora.sytaren.speech.txz.tmp;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a player found for a search.
 */
public class ITmpDataMediaSearchResult {
    public final List<ITmpDataMediaItem> items = new ArrayList<>();
}
