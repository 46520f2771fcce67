package net.fennora.sytaren.utils;

import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.inter.BackMirrorEditListener;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_INPUT_START;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

/**
 * Edits a phone-side text field from the car: the field registered with registSoftInput is the
 * car keyboard's target. A car with a keyboard of its own gets the field (ECP_P2C_INPUT_START) and
 * sends back text, selection and the enter key (EcManager hands them in); otherwise the page shows
 * its shade asking to type on the phone. The page's results go to the safe-drive cover. Callers
 * reach it as BacKMirrorTools.Companion.
 */
public class BacKMirrorTools {

    public static final Companion Companion = new Companion();

    /** What the page of the edited field is told. */
    public interface EditFinishCallBack {
        boolean getShadeState();

        /** Whether the page shows its "type on the phone" shade. */
        void setShadeState(boolean flag);

        /** The car's enter key. */
        void onEditDown();

        Void onItemClick(int position);

        void onTextChanged(@Nullable String str);

        Void onLoadMore();

        /** Whether the page keeps its search results off the safe-drive cover. */
        default boolean hideSearch() {
            return false;
        }
    }

    public static final class Companion {
        private static final String TAG = "BacKMirrorTools";

        @Nullable
        private volatile BackMirrorEditListener current;
        /** What the safe-drive cover lists now (title, subtitle). */
        private final List<Pair<String, String>> coverList = new ArrayList<>();

        private Companion() {
        }

        private static PXCForCar pxcForCar() {
            return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        }

        /** Makes editText the car keyboard's target. */
        public void registSoftInput(@NonNull EditText editText, @Nullable EditFinishCallBack callBack) {
            BackMirrorEditListener mirror = new EditTextBackMirror(editText, editText.getText().toString(), editText.getInputType(), callBack);
            current = mirror;
            PXCForCar car = pxcForCar();
            if (car.supportCarInput()) {
                ECP_P2C_INPUT_START start = new ECP_P2C_INPUT_START(MainApplication.getInstance());
                start.setInputType(mirror.getInputType() == 0 ? ECP_P2C_INPUT_START.ECP_INPUT_TYPE_TEXT : mirror.getInputType());
                start.setImeOptions(editText.getImeOptions());
                start.setRawText(mirror.getText());
                if (mirror.getMaxLen() > 0) {
                    start.setMaxLength(mirror.getMaxLen());
                }
                car.addSendCmdIfConnected(start);
                if (callBack != null) {
                    callBack.setShadeState(false);
                }
            } else if (callBack != null) {
                callBack.setShadeState(true);
            }
            L.d(TAG, "registSoftInput " + editText.getId() + " carInput = " + car.supportCarInput());
        }

        /** The field is no longer the target; the car closes its keyboard. */
        public void unRegitSoftInput() {
            if (current == null) {
                return;
            }
            current = null;
            PXCForCar car = pxcForCar();
            if (car.supportCarInput()) {
                ECP_P2C_INPUT_START stop = new ECP_P2C_INPUT_START(MainApplication.getInstance());
                stop.setInputType(ECP_P2C_INPUT_START.ECP_INPUT_TYPE_NONE);
                car.addSendCmdIfConnected(stop);
            }
        }

        /** The car keyboard's text (from the car). */
        public void onInputTextChange(@Nullable String text) {
            BackMirrorEditListener target = current;
            if (target == null) {
                return;
            }
            String content = text == null ? "" : text;
            CBThreadPoolExecutor.runOnMainThread(() -> target.onEditContentChange(content, content.length(), content.length()));
        }

        /** The car keyboard's selection (from the car). */
        public void onInputSelection(int start, int end) {
            BackMirrorEditListener target = current;
            if (target != null) {
                CBThreadPoolExecutor.runOnMainThread(() -> target.onEditContentChange(target.getText(), start, end));
            }
        }

        /** The car keyboard's enter key (from the car). */
        public void onInputTextAction(int action, int enterKeyType) {
            BackMirrorEditListener target = current;
            EditFinishCallBack callBack = target == null ? null : target.getCallBack();
            L.d(TAG, "onInputTextAction action = " + action + ", enterKeyType = " + enterKeyType);
            if (callBack != null) {
                CBThreadPoolExecutor.runOnMainThread(callBack::onEditDown);
            }
        }

        /** The page's results, for the safe-drive cover. */
        public void sendListToCover(@NonNull List<Pair<String, String>> list) {
            synchronized (coverList) {
                coverList.clear();
                coverList.addAll(list);
            }
        }

        public void sendNoResultToCover() {
            sendListToCover(new ArrayList<>());
        }

        /** Ends the safe-drive cover: its list goes, and the page hides its shade. */
        public void stopSafeDriveOverlay() {
            sendNoResultToCover();
            BackMirrorEditListener target = current;
            if (target != null && target.getCallBack() != null) {
                target.getCallBack().setShadeState(false);
            }
        }

        /** Closes the text selection of the field. */
        public void hidePopSelect(@Nullable EditText editText) {
            if (editText != null && editText.hasSelection()) {
                editText.setSelection(editText.getSelectionEnd());
            }
        }

        /** Dragging the list ends the car keyboard's editing of the field. */
        public void addOnCloseInputWhenScrolled(@Nullable RecyclerView recyclerView) {
            if (recyclerView == null) {
                return;
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        unRegitSoftInput();
                    }
                }
            });
        }

        /** No copy, cut or paste menu on the field. */
        public void disableCopyAndPaste(@NonNull EditText editText) {
            editText.setLongClickable(false);
            editText.setCustomSelectionActionModeCallback(NO_MENU);
        }

        /** No insertion (paste) menu on the field. */
        public void disablePop(@NonNull EditText editText) {
            editText.setCustomInsertionActionModeCallback(NO_MENU);
        }

        private static final ActionMode.Callback NO_MENU = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
    }
}
