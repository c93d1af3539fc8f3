/*
 * Loads the stored medications into a local list, shows them through MedicationArrayAdapter and
 * supplies the list hooks that DataListActivity calls: name, size, edit, swap, remove, save,
 * refresh and update from a result. Editing opens MedicationDetailActivity for a result with
 * request code 1. updateFromIntent then replaces the checked row or appends a new medication.
 * saveList writes the whole local list back through a fresh DataApp. The adapter renders the same
 * listItems instance, so changes made here appear only after notifyDataSetChanged.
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

public class MedicationsActivity extends DataListActivity {

    MedicationArrayAdapter adapter;
	/**
	 * Shared with the adapter as its data. Every add, set and remove here changes what the list
	 * shows.
	 */
	ArrayList<DataMedication> listItems = new ArrayList<DataMedication>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataApp app = new DataApp(getApplicationContext());
        // The elements are copied into a separate list, so reordering or removing here leaves
        // app.medications untouched until saveList runs.
        for (DataMedication medication : app.medications) {
            listItems.add(medication);
        }

        adapter = new MedicationArrayAdapter(this, listItems);
        getListView().setAdapter(adapter);
    }

    protected String getItemName(int position) { return listItems.get(position).name; }
    protected int getListSize() { return listItems.size(); }

    protected void editItem(int position, String itemName)
    {
    	DataMedication medication;
    	// A negative position means a new entry. Only the typed name is filled in, and dose and
    	// note are whatever a new DataMedication holds.
    	if (position >= 0) {
    		medication = listItems.get(position);
    	}
    	else {
    		medication = new DataMedication();
    		medication.name = itemName;
    	}
        Intent intent = new Intent(this, MedicationDetailActivity.class);
        // Tells the detail screen which activity class started it.
        intent.putExtra("caller", getIntent().getComponent().getClassName());
    	intent.putExtra("name", medication.name);
    	intent.putExtra("dose", medication.dose);
    	intent.putExtra("note", medication.note);
        startActivityForResult(intent, 1);
    }
    
    protected void swapItems(int pos0, int pos1)
    {
    	DataMedication medication0 = listItems.get(pos0);
    	DataMedication medication1 = listItems.get(pos1);
    	listItems.set(pos0, medication1);
    	listItems.set(pos1, medication0);
    }

    protected void removeItem(int position) {
        listItems.remove(position);
    }

    protected void saveList ()
    {
        DataApp app = new DataApp(getApplicationContext());
        // Clear-then-addAll replaces the stored list wholesale in the current order, so swaps and
        // removals are persisted too.
        app.medications.clear();
        app.medications.addAll(listItems);
        app.save();
    }
    
    protected void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    protected void updateFromIntent(ListView lv, Intent intent)
    {
        DataMedication medication = new DataMedication();
        medication.name = intent.getStringExtra("name");
        medication.dose = intent.getStringExtra("dose");
        medication.note = intent.getStringExtra("note");
        // The checked row picks the case. With row 2 checked, row 2 is replaced and unchecked.
        // With nothing checked (-1), the medication is appended.
        int position = lv.getCheckedItemPosition();
        if (position >= 0) {
            listItems.set(position, medication);
            setItemChecked(position, false);
        }
        else {
            listItems.add(medication);
        }
    }

    protected String getDataTitle() { return "Medications"; }


public class MedicationArrayAdapter extends BaseAdapter {

        private Activity activity;
        private List<DataMedication> data;

        public MedicationArrayAdapter(Activity activity, List<DataMedication> d) {
            this.activity = activity;
            data = d;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // The id is just the position, so it changes when rows are swapped or removed.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused and inflation happens only when none is offered.
            // attachToRoot false lets the ListView add the row itself while the parent still
            // supplies layout params.
            if (vi == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.list_item_data, parent, false);
            }

            TextView txtName = (TextView) vi.findViewById(R.id.txtName);
            TextView txtItem1 = (TextView) vi.findViewById(R.id.txtItem1);
            TextView txtItem2 = (TextView) vi.findViewById(R.id.txtItem2);

            DataMedication med = (DataMedication)getItem(position);

            txtName.setText(med.name);
            txtItem1.setText("Dosage: " + med.dose);
            txtItem2.setText("Note: " + med.note);

            Button btnDelete = (Button) vi.findViewById(R.id.btnDelete);
            Button btnEdit = (Button) vi.findViewById(R.id.btnEdit);

            // The tags must be reset on every bind because a recycled row still carries the
            // position it showed before; click handlers read the tag to find their row.
            btnDelete.setTag(position);
            btnEdit.setTag(position);

            return vi;
        }
    }

}
