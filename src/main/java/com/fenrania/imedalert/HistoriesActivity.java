/*
 * Shows the stored medical histories as a list and fills in the hooks of DataListActivity.
 * onCreate copies app.histories into listItems, which HistoryArrayAdapter renders, and the
 * overridden hooks read and change that list. editItem sends one entry's condition, date and note
 * to HistoryDetailActivity with request code 1, and updateFromIntent puts the returned values back
 * at the checked row or appends them. saveList replaces the stored histories with listItems and
 * saves.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoriesActivity extends DataListActivity {
    HistoryArrayAdapter adapter;

    /**
     * Working copy of the histories; edits change only this list until saveList copies it back
     * into the stored data.
     */
    ArrayList<DataHistory> listItems = new ArrayList<DataHistory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataApp app = new DataApp(getApplicationContext());
        for (DataHistory hs : app.histories) {
            listItems.add(hs);
        }

        adapter = new HistoryArrayAdapter(this, listItems);
        ListView listView = getListView();
        listView.setAdapter(adapter);
    }

   @Override
    protected String getItemName(int position) {
        // Entries are identified by their condition text.
        return listItems.get(position).condition;
    }

    @Override
    protected int getListSize() {
        return listItems.size();
    }

    @Override
    protected void editItem(int position, String name) {
        // Create a new item if it is new
        DataHistory item;
        // A negative position means a new entry; only its condition comes from name, so date and
        // note are sent with DataHistory's defaults.
        if (position >= 0) {
            item = listItems.get(position);
        } else {
            item = new DataHistory();
            item.condition = name;
        }
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        // The caller extra carries this activity's class name, taken from the intent that started
        // it.
        intent.putExtra("caller", this.getIntent().getComponent().getClassName());

        intent.putExtra("condition",item.condition);
        intent.putExtra("date",item.date);
        intent.putExtra("note",item.note);
        // The edited values come back as extras that updateFromIntent turns into a new
        // DataHistory.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void swapItems(int position1, int position2) {
        // Swaps through a temporary: swapping 0 and 2 in [A, B, C] gives [C, B, A].
        DataHistory item = listItems.get(position1);
        listItems.set(position1, listItems.get(position2));
        listItems.set(position2, item);

    }

    @Override
    protected void removeItem(int selected) {
        // Removing by index shifts every later entry down by one position.
        listItems.remove(selected);
    }

    @Override
    protected void saveList() {
        DataApp app = new DataApp(getApplicationContext());
        // Clearing and then adding all entries makes the stored list match listItems exactly,
        // including its order and any deletions.
        app.histories.clear();
        app.histories.addAll(listItems);
        app.save();
    }
    @Override
    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override

    protected void updateFromIntent(ListView listView, Intent data) {
        DataHistory newItem = new DataHistory();
        newItem.condition = data.getStringExtra("condition");
        newItem.date = data.getStringExtra("date");
        newItem.note = data.getStringExtra("note");
        // With a checked row (position 0 or more) the returned item replaces that row and the
        // check is cleared; with no checked row it is appended as a new entry.
        int nSelect = listView.getCheckedItemPosition();
        if (nSelect >= 0) {
            listItems.set(nSelect, newItem);
            setItemChecked(nSelect, false); // clear choice
        } else {
            listItems.add(newItem);
        }
    }

    @Override
    protected String getDataTitle() {
        return "Histories";
    }
    /*
     * Array adapter
     */
    public class HistoryArrayAdapter extends BaseAdapter {
        private Activity activity;
        private List<DataHistory> data;


        public HistoryArrayAdapter(Activity context, List<DataHistory> list) {
            activity = context;
            data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The row id is just its position, so ids change when rows move or are removed.
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View vi = view;
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.list_item_data, parent, false);
            }

            TextView name = (TextView) vi.findViewById(R.id.txtName);
            TextView item1 = (TextView) vi.findViewById(R.id.txtItem1);
            TextView item2 = (TextView) vi.findViewById(R.id.txtItem2);

            DataHistory item = (DataHistory) getItem(pos);
            name.setText(item.condition);
            item1.setText("Date: " + item.date);
            item2.setText("Note: " + item.note);

            Button del = (Button) vi.findViewById(R.id.btnDelete);
            Button edit = (Button) vi.findViewById(R.id.btnEdit);
            // Both buttons are tagged with the row position so a click handler can read which row
            // was pressed.
            del.setTag(pos);
            edit.setTag(pos);

            return vi;
        }
    }
}
