package net.fennora.sytaren.layer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.WebviewContainManager;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.ec.R;

/**
 * The car's browser page: an address line whose page opens in the web layer above it
 * (WebViewLayer with the "url" argument, the address kept by WebviewContainManager). An address
 * without a scheme is taken as https; an empty one opens nothing.
 */
public class BrowseLayer extends BaseLayer {

    @Nullable
    private EditText addressView;

    @Override
    public String TAG() {
        return "BrowseLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.mirror_layer_browse;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        addressView = view.findViewById(R.id.et_browse_address);
        addressView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                open(v.getText().toString());
                return true;
            }
            return false;
        });
        view.findViewById(R.id.btn_browse_go).setOnClickListener(v -> open(addressView.getText().toString()));
    }

    /** Opens the address in the web layer; true when a page was opened. */
    public boolean open(@Nullable String address) {
        String url = toUrl(address);
        if (url == null) {
            MToast.show(R.string.mirror_browse_empty_address);
            return false;
        }
        WebviewContainManager.getInstance().setUrl(url);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (LayerManager.get().getTop() instanceof WebViewLayer) {
            LayerManager.get().pop();
        }
        LayerManager.get().add(new WebViewLayer(), bundle);
        return true;
    }

    /** The address as a URL: trimmed, https when no scheme is given; null when empty. */
    @Nullable
    public static String toUrl(@Nullable String address) {
        if (address == null || TextUtils.isEmpty(address.trim())) {
            return null;
        }
        String url = address.trim();
        return url.contains("://") ? url : "https://" + url;
    }
}
