/*
 * Shows a single-choice list of games passed in by the launching intent and, when the enter button
 * is pressed with a network connection, opens PlatSelectActivity with the chosen game's url; with
 * no connection it shows a network error dialog instead. onCreate copies the games, populateList
 * adds them to the adapter in array order, and setupListeners wires the click listeners, so list
 * positions equal indices into games. The dialog fields record which dialog is up, so it can be
 * dismissed on pause and shown again on resume after the user left the app.
 */
package net.draranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.draranix.xml.Game;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PortalActivity extends Activity implements DialogInterface.OnDismissListener {
	/**
	 * Filled once from the intent in onCreate and null until then.
	 */
	private Game[] games = null;
	/**
	 * Starting position for the selection listener; nothing else writes it, so the first row is
	 * selected at start.
	 */
	private int selectedIndex = 0;
	private ItemSelectListener itemClickListener = null;
	
	private void setupListeners() {
		ListView view = (ListView)findViewById(R.id.PortalListView);
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setItemChecked(0, true);
		
		// The listener keeps its own copy of the position, and EnterClickListener reads the
		// selection from it rather than from the ListView.
		this.itemClickListener = new ItemSelectListener(this.selectedIndex);
		
		view.setOnItemClickListener(this.itemClickListener);
	    
	    Button button = (Button)findViewById(R.id.PortalEnterBtn);
	    button.setOnClickListener(new EnterClickListener(this, this.games, this.itemClickListener));
	}
	
	private static class ItemSelectListener implements AdapterView.OnItemClickListener {
		private int selectedPosition = 0;
        
		public ItemSelectListener(int startPosition) {
			this.selectedPosition = startPosition;
		}
		
		public int getSelectedPosition() {
			return selectedPosition;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((ArrayAdapter<?>)parent.getAdapter()).notifyDataSetChanged();
			this.selectedPosition = position;
		}
		
	}
	
	private static class EnterClickListener implements View.OnClickListener {
		private Game[] games = null;
		private ItemSelectListener selectionListener = null;
		private Context context = null;
		
		public EnterClickListener(Context context, Game[] games, ItemSelectListener listener) {
	        this.context = context;
			this.games = games;
			this.selectionListener = listener;
	    }
		
		@Override
		public void onClick(View v) {
			// context is the activity passed in setupListeners, which is why the cast to Activity
			// below holds; showDialog(0) reaches onCreateDialog with id 0.
			if (!NetUtils.isNetworkConnected(this.context.getApplicationContext())) {
				// network error dialog
				((Activity)this.context).showDialog(0);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(v.getContext().getApplicationContext(), PlatSelectActivity.class);
				// The position indexes games directly, which works because populateList added the
				// games in array order.
				intent.putExtra("PlatSelectUrl", this.games[this.selectionListener.getSelectedPosition()].url);
				v.getContext().startActivity(intent);
			}
		}
	}
	
	private class PortalListAdapter extends ArrayAdapter<Game> {
		private LayoutInflater inflater = null;
		private int layoutId = 0;
		
		public PortalListAdapter(Context context, int layoutId) {
			super(context, layoutId);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row keeps its old title and image state, so both are set again below on
			// every call.
			View view = (convertView != null) ? convertView : inflater.inflate(this.layoutId, null);
			ListView listView = (ListView)parent;
			
			Game game = this.getItem(position);
			TextView titleText = (TextView)view.findViewById(R.id.ListViewTextView);
			titleText.setText(game.title);
			ImageView checkBox = (ImageView)view.findViewById(R.id.ListViewCheckBox);
			int visibility;
			// GONE removes the image when the list has no choice mode, while INVISIBLE keeps its
			// space so unchecked rows stay aligned with the checked one.
			if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE)
				visibility = View.GONE;
			else if (listView.isItemChecked(position))
				visibility = View.VISIBLE;
			else
				visibility = View.INVISIBLE;
			
			checkBox.setVisibility(visibility);
			
	        return view;
		}
	}
	
	private void populateList() {
		ListView view = (ListView) findViewById(R.id.PortalListView);
		
		// setOverScrollMode is looked up by reflection, as it only exists on newer SDK versions
		if(NetUtils.getSdkVersion() > 8){
			try {
				Method method = view.getClass().getMethod("setOverScrollMode", Integer.TYPE);
				method.invoke(view, View.OVER_SCROLL_NEVER);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setItemChecked(0, true);
	    
	    ArrayAdapter<Game> adapter = new PortalListAdapter(getApplicationContext(), R.layout.checkboxlistview);
	    
	    // Added in array order, so row n shows games[n].
	    for (int idx = 0; idx < this.games.length; ++idx)
	    	adapter.add(this.games[idx]);
	    
	    view.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.portal);

        // Records 2 under "top_activity" each time this screen is created.
        NetUtils.putPrefInt(this.getApplicationContext(), "top_activity", 2);
        
        Intent intent = getIntent();
        // Each entry must be a Game, or the cast in the loop below throws ClassCastException.
        Object[] gameArray = (Object[])intent.getSerializableExtra("GameListXmlObject");
        //If activity is started again from scratch after being killed, return;
        if (gameArray == null)
        	return;
        
        // games is filled only while still null, so an array already present is kept.
        if (this.games == null) {
        	this.games = new Game[gameArray.length];
        	for (int idx = 0; idx < gameArray.length; ++idx)
        		this.games[idx] = (Game)gameArray[idx];
        }
        
        populateList();
        setupListeners();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		AlertDialog dialog = null;
		
		// network error dialog
	    if (id == 0) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.net_error_title_dialog));
		    builder.setPositiveButton(getResources().getString(R.string.net_error_ok_dialog), null);
		    builder.setMessage(getResources().getString(R.string.net_error_msg_dialog));
		    builder.setCancelable(false);
	    
		    dialog = builder.create();
	    }
	    
	    dialog.setOnDismissListener(this);
	    
	    return dialog;
	}
	
	@Override
	public void onDismiss (DialogInterface dialog) {
		this.dialogShowing = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here also runs onDismiss, which clears dialogShowing; pendingDialog, set
		// earlier in onUserLeaveHint, still carries the request to onResume.
		if (this.dialogShowing)
			this.dismissDialog(this.dialogId);
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		// Every showDialog call passes through here, even for a cached dialog, so this is where
		// the shown dialog's id is recorded.
		this.dialogId = id;
		this.dialogShowing = true;
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog, Bundle bundle) {
		this.dialogId = id;
		this.dialogShowing = true;
		super.onPrepareDialog(id, dialog, bundle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Shows again the dialog that onPause closed after the user left the app, using the id
		// saved in onPrepareDialog.
		if (pendingDialog) {
			this.showDialog(this.dialogId);
			pendingDialog = false;
		}
		
		NotificationManager notifyMgr = (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification with id 0 whenever this screen comes to the front.
		notifyMgr.cancel(0);
		
		// A true "end" preference closes this screen on every resume.
		if (NetUtils.getPrefBoolean(this.getApplicationContext(), "end", false) == true) {
			this.finish();
		}
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Android calls this before onPause when the user leaves, so the flag is set while
		// dialogShowing is still true.
		if (this.dialogShowing)
			this.pendingDialog = true;
	}
	
	/**
	 * True between onPrepareDialog and onDismiss.
	 */
	private boolean dialogShowing = false;
	/**
	 * Id of the last dialog prepared, reused by onPause and onResume.
	 */
	private int dialogId = 0;
	/**
	 * True from leaving the app until the next onResume shows the dialog again.
	 */
	private boolean pendingDialog = false;
}
