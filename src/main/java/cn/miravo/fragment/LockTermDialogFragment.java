/*
 * Shows a dialog listing lock-term choices, no lock and 1 to 6 months, and reports the tapped
 * choice's id and display name to an OptionCallback before dismissing. The choices are static maps
 * shown through a SimpleAdapter by their "itemName" value.
 */
package cn.miravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.miravo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择锁定期限的Dialog
 *
 */
public class LockTermDialogFragment extends DialogFragment {

    /**
     * Seven entries shared by all instances: id "0" for no lock, then ids "1" to "6" whose names
     * are the number followed by 个月, e.g. "3个月" for i = 3.
     */
    static final List<Map<String, String>> data = new ArrayList<Map<String, String>>() {{
        Map<String, String> item1 = new HashMap<>();
        item1.put("itemId", "0");
        item1.put("itemName", "不锁定");
        add(item1);

        for (int i = 1; i <= 6; i++) {
            Map<String, String> tempItem = new HashMap<>();
            tempItem.put("itemId", String.valueOf(i));
            tempItem.put("itemName", String.valueOf(i) + "个月");
            add(tempItem);
        }
    }};

    /**
     * Set only through the setter and not kept in arguments, so after the system recreates the
     * dialog it is null and a tap just dismisses.
     */
    private OptionCallback optionCallback;

    public void setOptionCallback(OptionCallback optionCallback) {
        this.optionCallback = optionCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lock_term, null);
        ListView itemListView = (ListView) contentView.findViewById(R.id.listView);
        itemListView.setAdapter(new SimpleAdapter(getContext(), data,
                android.R.layout.simple_list_item_1, new String[]{"itemName"},
                new int[]{android.R.id.text1}));
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (optionCallback != null) {
                    // The adapter's item at this position is the same map from data, checked with
                    // instanceof before the unchecked cast.
                    Object clickedItem = parent.getAdapter().getItem(position);
                    if (clickedItem instanceof Map) {
                        Map<String, String> item = (Map) clickedItem;
                        optionCallback.checkItem(item.get("itemId"), item.get("itemName"));
                    }
                }
                // Runs on every tap, whether or not a callback is set or the item was a map.
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(contentView);
        return builder.create();
    }

    /**
     * Receives the "itemId" string ("0" to "6") and the matching display name of the tapped row.
     */
    public interface OptionCallback {
        void checkItem(String itemId, String itemName);
    }
}
