/*
 * Lists the room snapshots handed in through the fragment arguments and lets the user pick one,
 * then asks the presenter to invite users into that room. The host activity is captured and the
 * presenter is built in onAttach. Views and listeners are bound in onViewCreated, and
 * onActivityCreated reads the arguments, initialises the presenter and fills the list. The rooms
 * list and each room's selected flag are shared by the row click handler, the enter button and the
 * adapter. A successful invite closes the page through the host's back handling.
 */
package net.fennora.sytaren.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.bean.IRoomSnapshot;
import net.fennora.sytaren.im.presenter.SelectGroupPresenter;
import net.fennora.sytaren.im.view.i.SelectGroupView;

public final class SelectGroupFragment extends BaseFragment implements SelectGroupView {

    private BaseActivity activity;

    private RelativeLayout backLayout;
    private ListView listView;
    private RelativeLayout enterLayout;

    private SelectGroupPresenter presenter;

    private GroupAdapter adapter;
    @NonNull
    private List<IRoomSnapshot> rooms = new ArrayList<>();

    @NonNull
    private final OnSingleClickListener backClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            getHostActivity().onBackPressed();
        }
    };

    @NonNull
    private final OnItemSingleClickListener itemClickListener = new OnItemSingleClickListener(0) {
        @Override
        public void onItemSingleClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles the clicked row and clears every other row, so at most one room is ever
            // selected. With rooms A, B, C and B selected, tapping B leaves none selected, while
            // tapping C leaves only C selected.
            for (int i = 0; i < getRooms().size(); i++) {
                final IRoomSnapshot room = getRooms().get(i);
                if (i == position) {
                    room.setSelected(!room.isSelected());
                } else {
                    room.setSelected(false);
                }
            }
            // Both steps are needed after each tap: the list redraws the checkbox icons and the
            // enter button follows the new selection.
            refreshList();
            updateEnterButton();
        }
    };

    /**
     * The enter button is enabled exactly when at least one room is selected. An empty list leaves
     * it disabled.
     */
    private void updateEnterButton() {
        boolean isSelect = false;
        if (rooms != null) {
            for (IRoomSnapshot room : rooms) {
                if (room.isSelected()) {
                    isSelect = true;
                    break;
                }
            }
        }
        enterLayout.setEnabled(isSelect);
    }

    @NonNull
    private final OnSingleClickListener enterClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Sends only the first selected room's id to the presenter. The row click handler
            // keeps the selection to one room.
            for (IRoomSnapshot room : getRooms()) {
                if (room.isSelected()) {
                    getPresenter().inviteUsers(room.getId());
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_group, container, false);
    }

    @Override
    public String getSelfTag() {
        return "SelectGroupFragment";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backLayout = view.findViewById(R.id.rl_back);
        listView = view.findViewById(R.id.list_view);
        enterLayout = view.findViewById(R.id.rl_enter);

        backLayout.setOnClickListener(backClickListener);
        listView.setOnItemClickListener(itemClickListener);
        enterLayout.setOnClickListener(enterClickListener);

        // Starts disabled because no room is selected until the user taps a row.
        enterLayout.setEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String userId = bundle.getString("userId");
            // The presenter already exists here because onAttach runs first. If the "userId" entry
            // is missing, null is passed on.
            presenter.init(userId);
            // The parcelled list is used directly as the room list, so its elements are read as
            // IRoomSnapshot.
            final ArrayList parcelRooms = bundle.getParcelableArrayList("rooms");
            if (parcelRooms != null) {
                rooms = parcelRooms;
            } else {
                // Without a "rooms" entry, the existing list is emptied, and the adapter then
                // reports zero rows.
                rooms.clear();
            }
            refreshList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        this.presenter = new SelectGroupPresenter(this.activity, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private BaseActivity getHostActivity() {
        return activity;
    }

    private void refreshList() {
        // The first call creates the adapter and attaches it to the ListView. Later calls only ask
        // the attached adapter to redraw.
        if (adapter == null) {
            adapter = new GroupAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @NonNull
    private List<IRoomSnapshot> getRooms() {
        return rooms;
    }

    private SelectGroupPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onInviteUserSuccess() {
        activity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter makes the next refreshList attach a fresh adapter to the new
        // ListView if the view is created again.
        adapter = null;
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (getRooms() != null) {
                return getRooms().size();
            }
            return 0;
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            if (getRooms() != null) {
                return getRooms().get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so the id passed to the click handler matches the
            // index used there.
            return position;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // New rows are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getHostActivity()).inflate(R.layout.list_item_fragment_select_group, parent, false);
                viewHolder.checkedIcon = view.findViewById(R.id.iv_checked);
                viewHolder.nameView = view.findViewById(R.id.tv_name);
                viewHolder.idView = view.findViewById(R.id.tv_id);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            if (getRooms() != null && getRooms().size() > position) {
                final IRoomSnapshot room = getRooms().get(position);
                final String name = room.getName();
                final String id = room.getId();
                // Falls back to the id when the name is empty. A room with name "" and id "r1"
                // shows "r1" followed by "(r1)".
                viewHolder.nameView.setText(TextUtils.isEmpty(name) ? id : name);
                viewHolder.idView.setText(String.format("(%s)", id));
                if (room.isSelected()) {
                    viewHolder.checkedIcon.setImageResource(R.drawable.checkbox_checked);
                } else {
                    viewHolder.checkedIcon.setImageResource(R.drawable.checkbox_normal);
                }
            }

            return view;
        }
    }

    private static class ViewHolder {
        private ImageView checkedIcon;
        private TextView nameView;
        private TextView idView;
    }
}
