package net.fennora.sytaren.phone.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.adapter.PhoneCallLogAdapter;
import net.fennora.sytaren.phone.helper.CallLogHelper;
import net.fennora.sytaren.phone.listener.LoadCallLogListener;
import net.fennora.sytaren.phone.listener.PhoneTab;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Call-log tab of the car's phone screen: loads the call log each time it is shown; a tap calls back.
 * The newest entry is what the dial pad prefills on an empty dial.
 */
public class PhoneCallLogView extends PhoneTab implements LoadCallLogListener {
    public final List<CallLogUnit> callLogs = new ArrayList<>();
    public ListView listView;
    public TextView emptyText;
    public PhoneCallLogAdapter adapter;

    public PhoneCallLogView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_phone_calllog_tab;
    }

    @Override
    public String TAG() {
        return "PhoneCallLogView";
    }

    @Override
    public void onCreate() {
        listView = findViewById(R.id.rcv_call_log);
        emptyText = findViewById(R.id.tv_no_calllog);
        adapter = new PhoneCallLogAdapter(getContext(), callLogs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            CallLogUnit unit = callLogs.get(position);
            PhoneUtils.clickCallPhone(getContext(), unit.getName(), unit.getNumber(), 1);
        });
    }

    @Override
    public void show() {
        super.show();
        CallLogHelper.getInstance().setPhoneLoadCallLogListener(this);
        CallLogHelper.getInstance().loadCallLog(getContext());
    }

    @Override
    public void onDestroy() {
        CallLogHelper.getInstance().setPhoneLoadCallLogListener(null);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        emptyText.setTextColor(theme.color(R.color.c_t2));
        adapter.notifyDataSetChanged();
    }

    @Nullable
    public CallLogUnit getCallLogUnit() {
        return callLogs.isEmpty() ? null : callLogs.get(0);
    }

    @Override
    public void loadFirstCallLog(CallLogUnit callLog) {
    }

    @Override
    public void loadCallLogSuccess(List<CallLogUnit> list) {
        callLogs.clear();
        callLogs.addAll(list);
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadCallLogFail() {
        callLogs.clear();
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.phone_no_calllog);
    }
}
