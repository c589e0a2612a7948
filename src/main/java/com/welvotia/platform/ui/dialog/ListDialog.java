/*
 * Shows a single-choice ListView as the dialog's whole content: setData fills its rows from a
 * string list, setSelectPosition checks one row, and the listener given to setOnItemClickListener
 * gets each tap.
 */
package com.welvotia.platform.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** A dialog listing choices, one of them marked as picked. */
public class ListDialog extends Dialog {
    private final ListView listView;

    public ListDialog(Context context) {
        super(context);
        listView = new ListView(context);
        // Single choice mode lets setItemChecked move the one checked mark, which the radio-style
        // row layout in setData displays.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);
    }

    public void setData(List<String> data) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, data));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelectPosition(int position) {
        listView.setItemChecked(position, true);
    }
}
