package com.fenrania.imedalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

//===========================================================================
//
//	DataListActivity base class
//
//	To use this class, inherit from it and override the following methods:
//
//		getDataTitle
//		getListSize
//		getItemName
//		editItem
//		removeItem
//		swapItems
//		saveList
//		updateFromIntent
//		notifyDataSetChanged
//
public abstract class DataListActivity extends OActivity {

	private EditText edtItem;
	/**
	 * Index of the row treated as selected, or -1 for none; it decides whether Add edits that row
	 * or adds a new item.
	 */
	private int lastCheckedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    	// Portrait is fixed for this screen.
    	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );        
        setContentView(R.layout.activity_data_list);

		setButtonOnClickListener( R.id.btnCancel, new btnCancelListener() );
       	setButtonOnClickListener( R.id.btnSave, new btnSaveListener() );
       	setButtonOnClickListener( R.id.btnAdd, new btnAddListener() );
       	setButtonOnClickListener( R.id.btnMoveUp, new btnMoveUpListener() );
       	setButtonOnClickListener( R.id.btnMoveDown, new btnMoveDownListener() );

		TextView txtView = (TextView)findViewById( R.id.txtTitle );
		txtView.setText( getDataTitle() );

		edtItem = (EditText)findViewById( R.id.edtItem );
       	edtItem.setOnKeyListener( new edtItemKeyListener() );

       	ListView listView = (ListView) findViewById( R.id.listView );

       	// Override Swipe method
		listView.setOnTouchListener( new SwipeTouchListener( this, listView) {
			 // swipeId is set by SwipeTouchListener to the row that was swiped.
			 public boolean onSwipeRight() {

				 // Delete Alert
				 // Have the user confirm that they want to delete the item

				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( DataListActivity.this );

				 // Not cancelable, so the item is kept unless Yes is pressed.
				 alertDialogBuilder.setMessage("Delete '" + getItemName( swipeId ) + "'").setCancelable(false)
						 		   .setPositiveButton("Yes",
						 			new DialogInterface.OnClickListener() {
						 			  public void onClick(DialogInterface dialog,int id) {
						 				  dialog.cancel();
								 		  deleteItem( swipeId );
						 			  }
						 		  })
						 		  .setNegativeButton("No",new DialogInterface.OnClickListener() {
						 			public void onClick(DialogInterface dialog,int id) {
						 				dialog.cancel();
						 		  }
						 		  });

				 AlertDialog alertDialog = alertDialogBuilder.create();

				 alertDialog.show();

				 return true;
			 }
		} );

		listView.setOnItemClickListener( new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected clears the selection, so a second tap
				// goes back to Add mode.
				if ( lastCheckedPosition == position ) {
					setItemChecked( lastCheckedPosition, false );
				} else {
					lastCheckedPosition = position;
				}

				updateBtnAdd();
			}
		} );

		edtItem.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While typing, the move bar is hidden; hideSoftKeyboard shows it again.
				if ( hasFocus ) {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.moveBar);
					linearLayout.setVisibility(View.GONE);
				}
			}
		} );

    }

	protected ListView getListView() {
		return (ListView) findViewById(R.id.listView);
	}

	public void deleteListItem(View v) {

		// Delete Alert
		// Have the user confirm that they want to delete the item

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( this );

		// Each row's delete view must carry its position as an Integer tag, or this cast fails.
		final int position = (Integer) v.getTag ();

		alertDialogBuilder.setMessage("Delete '" + getItemName( position ) + "'").setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								deleteItem( position );
							}
						})
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

    public void editListItem( View view ) {

		// The tag must be the row position as an Integer, as in deleteListItem.
		int position = (Integer) view.getTag();

		setItemChecked( position, true );

		// An empty inputStr tells editItem to edit the item at position rather than take text from
		// the box.
		editItem( position, "" );
    }

	private void deleteItem( int position ) {
		// The item is removed from the data before the adapter is told, so the list redraws
		// without it.
		removeItem( position );

		notifyDataSetChanged();

		// The selection is cleared because positions after the removed row have shifted.
		lastCheckedPosition = -1;
		getListView().clearChoices();
		updateBtnAdd();
	}

	protected void setItemChecked( int pos, boolean checked ) {

		ListView listView = (ListView) findViewById( R.id.listView );
		listView.setItemChecked( pos, checked );

		// Unchecking stores -1, keeping lastCheckedPosition in line with the ListView's checked
		// state.
		if ( !checked ) {
			pos = -1;
		}

		lastCheckedPosition = pos;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the only result handled; any other code just refreshes the Add label.
		if ( requestCode == 1 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				ListView listView = (ListView) findViewById( R.id.listView );

				updateFromIntent( listView, data );
				notifyDataSetChanged();

				// Scrolls to the last row, where a newly added item appears.
				listView.setSelection( getListSize() - 1 );
			}
		}

		updateBtnAdd();
	}

	// Update the Add button label
	private void updateBtnAdd( ) {
		Button btnAdd;
		String strText;

		btnAdd = (Button)findViewById( R.id.btnAdd );
		// Non-negative selection means the text box edits that row.
		strText = lastCheckedPosition >= 0 ? "Modify" : "Add";
		btnAdd.setText( strText );
	}

	// Add a text item from the text box to the list view
	// Called when the Add button is clicked or the enter key is pressed
	private void addItem() {
		String strText;

		strText = getEditText( R.id.edtItem );

		// Add a text item from the text box to the list view

		if ( !strText.isEmpty() ) {
			setEditText( R.id.edtItem, "" );

			// Passes -1 when nothing is selected, which subclasses take as adding a new item.
			editItem( lastCheckedPosition, strText );
		}

		hideSoftKeyboard( );		// Hide the keyboard and show the action buttons

		updateBtnAdd();
	}

	// Hide the keyboard and show the action buttons
	private void hideSoftKeyboard() {
		InputMethodManager imm =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hide the keyboard
		imm.hideSoftInputFromWindow( findViewById( R.id.edtItem ).getWindowToken(), 0 );

		// Show the action buttons
		LinearLayout linearLayout = (LinearLayout) findViewById( R.id.moveBar );
		linearLayout.setVisibility( View.VISIBLE );
	}

	private void showSoftKeyboard() {
		// Display keyboard

		View view = getCurrentFocus();

		InputMethodManager methodManager = (InputMethodManager)
				getSystemService ( Context.INPUT_METHOD_SERVICE);

		//Show keyboard and Hide UI option view

		methodManager.showSoftInput( view, InputMethodManager.SHOW_FORCED);

		// Hide the action buttons
		LinearLayout linearLayout = (LinearLayout) findViewById( R.id.moveBar );
		linearLayout.setVisibility( View.GONE );
	}

    //-----------------------------------------------------------------------------
    //
    //	Button listeners
    //

	//-----------------------------------------------------------------------
	//
	//	btnCancelListener
	//
	// Return to the details screen without saving
	private class btnCancelListener implements View.OnClickListener {
        public void onClick( View v ) {
        	Intent retIntent = new Intent();

        	setResult( RESULT_CANCELED, retIntent );
        	finish();       	
      }
   }

	//-----------------------------------------------------------------------
	//
	//	btnSaveListener
	//
	// Save changes and return to the details screen
	private class btnSaveListener implements View.OnClickListener {
        public void onClick( View v ) {
        	Intent retIntent = new Intent();

        	// The result is set before saveList so it is ready when finish returns to the caller.
        	setResult( RESULT_OK, retIntent );

        	// Save the list
        	saveList();
        	
        	finish();       	
        }
	}

	//-----------------------------------------------------------------------
	//
	//	btnAddListener
	//
	// Add a text item from the text box to the list view
    private class btnAddListener implements View.OnClickListener {
        public void onClick( View v ) {
        	addItem();
        }
    }

	//-----------------------------------------------------------------------
	//
	//	edtItemKeyListener
	//
	// Add a text item from the text box to the list view
	// when the enter key is pressed
	private class edtItemKeyListener implements View.OnKeyListener {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down half of Enter is handled, so one press adds one item; consuming it
			// keeps Enter out of the text box.
			if (event.getAction() == KeyEvent.ACTION_DOWN &&
					keyCode == KeyEvent.KEYCODE_ENTER) {
				addItem();
				return true;
			}
			return false;
		}
	}

	//-----------------------------------------------------------------------
	//
	//	btnMoveUpListener
	//
	// Move the selected position up by 1
	private class btnMoveUpListener implements View.OnClickListener {
        public void onClick( View v ) {
			ListView listView;

			listView = (ListView) findViewById( R.id.listView );
			int selected = listView.getCheckedItemPosition();

			// The row must not be the first one and must lie within the list; -1 for no selection
			// fails the first check.
			if ( selected > 0 && selected < getListSize() ) {
				swapItems( selected - 1, selected );
				// The selection moves with the item so repeated presses keep moving it.
				setItemChecked( selected - 1, true );
				notifyDataSetChanged();
			}
        }
    }

	//-----------------------------------------------------------------------
	//
	//	btnMoveDownListener
	//
	// Move the selected position down by 1
	private class btnMoveDownListener implements View.OnClickListener {
        public void onClick( View v ) {
			ListView listView;

			listView = (ListView) findViewById( R.id.listView );
			int selected = listView.getCheckedItemPosition();

			// The last row can't move down; for 3 items, rows 0 and 1 qualify.
			if ( selected >= 0 && selected < getListSize() - 1 ) {
				swapItems( selected + 1, selected );
				setItemChecked( selected + 1, true );
				notifyDataSetChanged();
			}
        }
    }

	//-----------------------------------------------------------------------
	//
	//	Virtual functions
	//
	// Handling of the following is different for each derived class.
	//		Derived classes must override all of the methods in this group
	//
	// Get the title for the data
	protected abstract String getDataTitle();

	// Number of items in the list
	protected abstract int getListSize();

		// Get the name of an item in the list
	protected abstract String getItemName( int position);

		// Delete an item from the list
	protected abstract void removeItem( int position);

		// Swap items in the list
	protected abstract void swapItems( int position1, int position2 );

		// Edit item in another activity or ignore position and get info from text box
	protected abstract void editItem( int position, String inputStr );

	// Save changes to the list of items
	protected abstract void saveList();

	// Update the list of items from an OK return from a child activity
	protected abstract void updateFromIntent( ListView listView, Intent data );

	// Update listView item names when a change occurs
	protected abstract void notifyDataSetChanged();

}
