/*
 * A login screen fragment with username and password fields, login and register buttons, a menu
 * button that opens the navigation drawer, and an image-cache clear action. It registers as an
 * APIClass observer in onCreateView and unregisters in onDestroyView. When the login notification
 * arrives, it replaces itself with UploadViewFragment through MainActivity.replaceNewFragment.
 * Views are looked up in onCreateView, and the button listeners are attached in onActivityCreated,
 * so that order is required.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class SettingFragment extends Fragment implements Observer {

	
	/**
	 * newInstance assigns the last fragment it created, which may not be the one on screen.
	 */
	public static SettingFragment sharedInstance;
	public EditText userName;
	public EditText passwordText;
	public TextView loginBtn;
	public TextView signUpBtn;
	/**
	 * Static and shared by all instances, so the latest newInstance call sets it. It is passed on
	 * when swapping to the upload or sign-up fragments.
	 */
	public static int mySectionNumber;
	LinearLayout menuItem, mainBG;
	TextView titleBar;
	ImageView clearBtn;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static SettingFragment newInstance(int sectionNumber) {
		SettingFragment fragment = new SettingFragment();
		mySectionNumber = sectionNumber;
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		sharedInstance = fragment;
		return fragment;
	}

	/**
	 * A public no-argument constructor lets the framework re-create the fragment, after which
	 * arguments come from the saved Bundle.
	 */
	public SettingFragment() {
	}

	@Override
	public void update(Observable observable, Object data)
	{
		String strResponse = (String)data;
		if(strResponse.equals(Constant.NatureMapLoginNotification))
		{
			// The label at index 4 of MainActivity.stringArray is written before the swap.
			MainActivity.stringArray[4] = "SETTINGS";
			Fragment fragment = UploadViewFragment.newInstance(mySectionNumber);
			MainActivity.replaceNewFragment(fragment);
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with addObserver in onCreateView, so a fragment whose view is gone no longer
		// reacts to login notifications.
		APIClass.sharedInstance.deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		APIClass.sharedInstance.addObserver(this);
		View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
		// Each getter looks up and wires its view only while its field is still null.
		mainBG = getMainBG(rootView);
		menuItem = getMenuItem(rootView);
		titleBar = getTitleBar(rootView);
		userName = (EditText) rootView.findViewById(R.id.userText);
		userName.setHintTextColor(Color.parseColor("#c0c0c0"));

		passwordText = (EditText) rootView.findViewById(R.id.passText);
		passwordText.setHintTextColor(Color.parseColor("#c0c0c0"));

		loginBtn = (TextView) rootView.findViewById(R.id.loginBtn);
		signUpBtn = (TextView) rootView.findViewById(R.id.registerBtn);
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		userName.setHint("Username or Email");
		passwordText.setHint("Password");
		// Closes the sign-up screen if one is recorded.
		if (SignupActivity.sharedInstance!=null)
		{
			SignupActivity.sharedInstance.finish();
		}
		// onTouch runs for every motion event of a gesture, down and up included, and each one
		// calls btnLoginAction. Returning false leaves the event unconsumed.
		loginBtn.setOnTouchListener(new View.OnTouchListener()
		    {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					btnLoginAction();
					
					return false;
				}
		    });
		signUpBtn.setOnClickListener(new View.OnClickListener() {

		 @Override
		 public void onClick(View view)
		 { 
		       goSignUpView();
		 }
		 });
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, and the arguments must have been set by newInstance, or
		// this call throws.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}

	public void btnLoginAction()
	{
		
		// The keyboard is hidden and a loading indicator shown before the request. The outcome
		// arrives later through update.
		if (checkEmptyFields()) {
			
			hideSoftKeyboard();
			MainActivity.show_LoadingIndicator("Processing",this.getActivity());
			APIClass.sharedInstance.loginWithUsernamePassword(userName.getText().toString(), passwordText.getText().toString());
		}
	}
	
		@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.main, menu);
		// Requires the host to be an ActionBarActivity with a support action bar.
		showGlobalContextActionBar();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.clear_cache) {
			showAlert(getActivity(),"Clear Image Cache","Previously stored full size images will be removed from this device and require an internet connection to be viewed again.");

			// Returning true marks the item as handled, so the superclass does not see it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	public void goSignUpView() {
		
		Fragment fragment = SignFragment.newInstance(mySectionNumber);
		// Sets the same index 4 label, here to "REGISTER", before swapping fragments.
		MainActivity.stringArray[4] = "REGISTER";
		MainActivity.replaceNewFragment(fragment);
	}
	public boolean checkEmptyFields(){

		// Returns true only when both fields are non-empty. The username is checked first, so if
		// both are empty only the username alert is shown and false is returned.
		boolean checkEmpty = true;


		if(userName.getText().toString().length() == 0){
			//show alert
			MainActivity.showAlert(MainActivity.sharedInstance, "Alert", "Please enter Username");
			checkEmpty = false;
		}
		else if(passwordText.getText().toString().length() == 0){
			//show alert
			MainActivity.showAlert(MainActivity.sharedInstance, "Alert", "Please enter Password");
			checkEmpty = false;
		}
		return checkEmpty;
	}
	
	
	public static void clearCache() {
		// Builds the path as the data directory plus "data/<package>/cache/picasso-cache". For
		// package canberra.com.naturemapr with a data directory of "/data", that gives
		// "/data/data/canberra.com.naturemapr/cache/picasso-cache".
		final CharSequence appName = MainActivity.sharedInstance.getPackageName();
		
		String folder = String.format("data/%s/cache/", appName);
		String path =  Environment.getDataDirectory()	+"/"+ folder+"picasso-cache";
		Log.d("Files", "Path: " + path);
		File f = new File(path);        
		File file[] = f.listFiles();
		// listFiles returns null when the directory is missing, and the loop is then skipped.
		if (file != null) {
			Log.d("Files", "Size: "+ file.length);
			for (int i=0; i < file.length; i++)
			{
				Log.d("Files", "FileName:" + file[i].getName());
				file[i].delete();
				
			}
		}
		// The image index file is deleted whether or not any cached files were found.
		Utility.deleteFile("CachedImages.plist");
	}

	public void showAlert(Context context, String title, String msg){

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);

		// Only the positive button clears the cache. Cancel just dismisses the dialog.
		myAlertDialog.setPositiveButton("Clear Cache", new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				clearCache();
			}
			});

		myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
			});

		myAlertDialog.show();
	}
	
	private LinearLayout getMenuItem(View view) {

		if (menuItem == null) {
			menuItem = (LinearLayout) view.findViewById(R.id.menu);
			menuItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Requires NavigationDrawerFragment.sharedInstance to be set.
					NavigationDrawerFragment.sharedInstance.OpenDrawer();

				}
			});
			clearBtn = (ImageView)view.findViewById(R.id.clearBtn);
			// Opens the same confirmation dialog as the clear_cache menu item.
			clearBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showAlert(getActivity(),"Clear Image Cache","Previously stored full size images will be removed from this device and require an internet connection to be viewed again.");
				}
			});
		
		}
		return menuItem;

	}
	private TextView getTitleBar(View view){
		if(titleBar == null){
			titleBar= (TextView)view.findViewById(R.id.title);
			Utility.setTitleBar(getActivity(), titleBar,"LOGIN");
			
		}
		return titleBar;
		
	}
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token identifies the window, so the keyboard closes whichever field has focus.
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);

	}
	private LinearLayout getMainBG(View view)
	{
		if (mainBG ==null)
		{
			mainBG = (LinearLayout) view.findViewById(R.id.mainBg);
			// Tapping the background outside the fields dismisses the keyboard.
			mainBG.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
				
					hideSoftKeyboard();
				}
			});
		}
		return mainBG;
	}
}
