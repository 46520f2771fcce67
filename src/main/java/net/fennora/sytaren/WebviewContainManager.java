package net.fennora.sytaren;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.inter.OnWebViewLifeCycleListener;

/**
 * The car's browse page: the address it shows, and who follows it (the web container registers
 * its listeners here).
 */
public class WebviewContainManager {

    private static final WebviewContainManager INSTANCE = new WebviewContainManager();

    /** The web container's answers to the browse cards. */
    public interface OnCardClickListener {
        /** A card opened its page; fromCar tells whether the car asked. */
        void onClickBrowseCard(boolean fromCar);

        /** The app left the front: the page's layer goes. */
        void onLayerDestroy();
    }

    @Nullable
    private String url;
    @Nullable
    private OnCardClickListener onCardClickListener;
    private final List<OnWebViewLifeCycleListener> lifeCycleListeners = new CopyOnWriteArrayList<>();

    public static WebviewContainManager getInstance() {
        return INSTANCE;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public void setOnCardClickListener(@Nullable OnCardClickListener listener) {
        onCardClickListener = listener;
    }

    @Nullable
    public OnCardClickListener getOnCardClickListener() {
        return onCardClickListener;
    }

    public void addOnWebViewLifeCycleListener(@NonNull OnWebViewLifeCycleListener listener) {
        lifeCycleListeners.add(listener);
    }

    @NonNull
    public List<OnWebViewLifeCycleListener> getOnWebViewLifeCycleListener() {
        return lifeCycleListeners;
    }
}
