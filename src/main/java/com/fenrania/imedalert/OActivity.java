/*
 * Base activity for the app's screens. Its setContentView override loads an ad whenever the layout
 * has an adView. Its helpers read and write buttons and edit texts by id. The text getters return
 * "" and the setters do nothing when the id is not found, except setButtonOnClickListener, which
 * needs the button to exist. getEditInt turns text it cannot parse into 0.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class OActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, or findViewById cannot find adView.
        super.setContentView(layoutResID);

        AdView mAdView = (AdView)this.findViewById(R.id.adView);
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void setButtonOnClickListener(int id, View.OnClickListener listener) {
        Button button = (Button)this.findViewById(id);
        // There is no null check, so a missing id throws NullPointerException.
        button.setOnClickListener(listener);
    }

    public void setButtonText(int id, String text) {
        Button button = (Button)this.findViewById(id);
        if (button != null) {
            button.setText(text);
        }
    }

    public String getButtonText(int id) {
        Button button = (Button)this.findViewById(id);
        if (button != null) {
            return button.getText().toString();
        }
        return "";
    }

    public void setEditText(int id, String text) {
        EditText editText = (EditText)this.findViewById(id);
        if (editText != null) {
            editText.setText(text);
        }
    }

    public String getEditText(int id) {
        EditText editText = (EditText)this.findViewById(id);
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    public void setEditInt(int id, int iVal) {
        setEditText(id, Integer.toString(iVal));
    }

    public int getEditInt(int id) {
        // For example, "" or "5.5" gives 0 and "-3" gives -3.
        int iVal = 0;
    	try {
    		iVal = Integer.parseInt(this.getEditText(id));
    	} catch (java.lang.NumberFormatException nfe) {}
    	return iVal;
    }
}
