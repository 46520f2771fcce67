package net.fennora.sytaren.common.inter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shared pieces of the voice pages: the default wake word and the rows of a spoken choice list.
 */
public interface SpeechConstant {
    /** Said after "你好" to wake the assistant when the user set no word of their own. */
    String DEFAULT_WVW_WORDS = "伙伴";

    /** One row of a choice list. */
    class ItemEntry {
        private final String title;
        private final String subTitle;

        public ItemEntry(String title, String subTitle) {
            this.title = title;
            this.subTitle = subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /** Draws a processor's own rows, reusing item when it is given. */
    interface CustomItem {
        View bindView(Context context, @NonNull ItemEntry entry, int position, @Nullable View item);
    }
}
