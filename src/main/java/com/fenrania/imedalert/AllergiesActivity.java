/*
 * Lists the stored allergies by copying DataApp.allergies into a local list, which a BaseAdapter
 * shows. It overrides DataListActivity's item operations: name lookup, size, edit, swap, remove,
 * save and refresh. Editing opens AllergyDetailActivity with the entry's fields. The result comes
 * back through updateFromIntent, which replaces the checked row or appends a new entry. Changes
 * stay in the local list until saveList writes them back to DataApp and saves.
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

public class AllergiesActivity extends DataListActivity
{
    public class AllergyArrayAdapter extends BaseAdapter
    {
        private Activity activity;
        private List<DataAllergy> data;

        public AllergyArrayAdapter(Activity a, List<DataAllergy> d)
        {
            activity = a;
            data = d;
        }

        public int getCount()
        {
            return data.size();
        }

        public Object getItem(int position)
        {
            return data.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when given and inflates a new row only otherwise, then fills the
         * three text fields and tags both buttons with the row position.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;

            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.list_item_allergy, parent, false);
            }

            TextView txtName = (TextView)vi.findViewById(R.id.txtName);
            TextView txtSymptom = (TextView)vi.findViewById(R.id.txtSymptom);
            TextView txtTreatment = (TextView)vi.findViewById(R.id.txtTreatment);

            DataAllergy allergy = (DataAllergy)getItem(position);

            txtName.setText(allergy.name);
            txtSymptom.setText("Symptom: " + allergy.symptom);
            txtTreatment.setText("Treatment: " + allergy.treatment);

            Button btnDelete = (Button)vi.findViewById(R.id.btnDelete);
            Button btnEdit = (Button)vi.findViewById(R.id.btnEdit);

            // Tags are rewritten on every call because a reused row may have shown a different
            // position before.
            btnDelete.setTag(position);
            btnEdit.setTag(position);

            return vi;
        }
    }

    AllergyArrayAdapter adapter;
    /**
     * Working copy of the stored allergies; edits, swaps and removals change only this list until
     * saveList runs.
     */
    ArrayList<DataAllergy> listItems = new ArrayList<DataAllergy>();

    @Override
    protected String getDataTitle()
    {
        return "Allergies";
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DataApp app = new DataApp(getApplicationContext());

        List<DataAllergy> list = app.allergies;
        // References are copied into a separate list, so removing or reordering here leaves
        // app.allergies alone until saveList clears and refills it.
        for(DataAllergy allergy : list)
            listItems.add(allergy);

        adapter = new AllergyArrayAdapter(this, listItems);
        getListView().setAdapter(adapter);
    }

    @Override
    protected String getItemName(int position)
    {
        return listItems.get(position).name;
    }

    @Override
    protected int getListSize()
    {
        return listItems.size();
    }

    @Override
    protected void editItem(int position, String name)
    {
        // A negative position means a new entry: a fresh DataAllergy takes the given name and
        // keeps its other fields as constructed, e.g. position -1 with "Peanut" opens the detail
        // screen named Peanut.
        DataAllergy allergy = position >= 0 ? listItems.get(position) : new DataAllergy();
        if(position < 0)
            allergy.name = name;

        Intent intent = new Intent(this, AllergyDetailActivity.class);
        // The detail screen gets this screen's class name as caller plus the three fields to fill
        // in; request code 1 sends its result back here.
        intent.putExtra("caller", getIntent().getComponent().getClassName());
        intent.putExtra("name", allergy.name);
        intent.putExtra("symptom", allergy.symptom);
        intent.putExtra("treatment", allergy.treatment);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void swapItems(int index1, int index2)
    {
        // Swaps through a temporary, e.g. indices 0 and 2 on [A, B, C] give [C, B, A].
        DataAllergy item = listItems.get(index1);
        listItems.set(index1, listItems.get(index2));
        listItems.set(index2, item);
    }

    @Override
    protected void removeItem(int index)
    {
        listItems.remove(index);
    }

    @Override
    protected void saveList()
    {
        DataApp app = new DataApp(getApplicationContext());
        // Clear then addAll replaces the stored list with the local contents and order before
        // saving.
        app.allergies.clear();
        app.allergies.addAll(listItems);
        app.save();
    }

    @Override
    protected void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateFromIntent(ListView listAllergies, Intent data)
    {
        DataAllergy allergy = new DataAllergy();
        // The detail screen returns the name under the key allergy, not name.
        allergy.name = data.getStringExtra("allergy");
        allergy.symptom = data.getStringExtra("symptom");
        allergy.treatment = data.getStringExtra("treatment");

        // A checked row means an existing entry was edited, so it is replaced in place and
        // unchecked; with nothing checked (-1) the result is appended as a new entry.
        int idxChecked = listAllergies.getCheckedItemPosition();
        if(idxChecked >= 0)
        {
            listItems.set(idxChecked, allergy);
            setItemChecked(idxChecked, false);
        }
        else
            listItems.add(allergy);
    }
}
