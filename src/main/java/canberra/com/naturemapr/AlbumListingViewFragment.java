/*
 * Shows the sightings saved in "Sightings.plist" as a swipeable list. Each row carries a species
 * label, a photo count, a thumbnail of the first photo and a details button. Each time the
 * fragment resumes, fetchAlbums rereads the plist, rebuilds listViewFood (the row models that the
 * inner AppAdapter reads) and recomputes isAllSightingsCompleted. Tapping a row opens its photo
 * list, the row button opens the report form, and a swipe reveals a delete item that removes the
 * sighting and rewrites the plist. The upload button checks login, completeness, network and WiFi,
 * then hands the work to APIClass with this fragment registered as an observer; update reloads the
 * list and re-enables the button.
 */
package canberra.com.naturemapr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AlbumListingViewFragment extends Fragment implements Observer {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private SwipeMenuListView mListView;
	/**
	 * newInstance stores each fragment it creates here, so this refers to the most recently
	 * created instance.
	 */
	public static AlbumListingViewFragment sharedInstance;
	AppAdapter listAdapter;
	/**
	 * Row models for the adapter. They stay index-aligned with sightingInfoArray because
	 * fetchAlbums adds one item per sighting in order, so a clicked position indexes both lists.
	 */
	List<AlbumListItem> listViewFood;
	List<Object> ImagefileArray;
	/**
	 * Each sighting maps a key to a list whose first element holds the value, e.g.
	 * get("SightingDate").get(0). The date string also names the sighting's photo directory and
	 * identifies it for removal.
	 */
	List<Map<String, List<Object>>> sightingInfoArray;
	/**
	 * Set to false by fetchAlbums when any sighting still needs details; UploadAll refuses to
	 * upload while it is false and the list is not empty.
	 */
	boolean isAllSightingsCompleted;
	TextView titleBar;
	LinearLayout backBtn, uploadAllBtn;
	String altitude, lat, lng, baseDirectoryPath;
	/**
	 * Cleared when an upload starts so further taps do nothing. It is set back by Cancel in the
	 * WiFi dialog, by an empty plist in uploadSightings, or by the completion notification in
	 * update.
	 */
	boolean rightBarButtonItemEnable = true;
	int totalSightingsToBeUpload, uploadedSightings;
	AlbumListItem item;
	boolean isCreatingNewSighting;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static AlbumListingViewFragment newInstance(int sectionNumber) {
		AlbumListingViewFragment fragment = new AlbumListingViewFragment();
		Bundle args = new Bundle();
		// Stored in the arguments bundle so the section number is kept if Android recreates the
		// fragment.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		sharedInstance = fragment;
		return fragment;
	}

	public AlbumListingViewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.album_list_view, container,
				false);

		titleBar = getTitleBar(view);
		// Base directory under which each sighting's photos sit in a folder named by its date.
		baseDirectoryPath = Utility.sharedInstance.fetchPath();
		altitude = "";
		lng = "";
		lat = "";
		isCreatingNewSighting = false;
		isCreatingNewSighting = true;
		backBtn = getBackBtn(view);
		uploadAllBtn = getUploadAllBtn(view);
		// getAlbumListView also creates listViewFood and listAdapter, which fetchAlbums needs, so
		// it has to run here before onResume triggers the first reload.
		mListView = getAlbumListView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		viewWillAppear();
	}

	/*
	 * Reloads the album list each time the fragment becomes visible.
	 */

	private void viewWillAppear() {
		// Reset before reloading; fetchAlbums clears it again for any incomplete sighting.
		isAllSightingsCompleted = true;
		fetchAlbums();
	}

	/**
	 * Opens the photo list only for a sighting with at least one photo; with none, the tap does
	 * nothing. The date and index let the activity find the sighting again.
	 */
	private void showImageList(int index) {
		ImagefileArray = sightingInfoArray.get(index).get(
				"SightingPhotoNameArray");
		if (ImagefileArray.size() > 0) {

			String AlbumName = (String) sightingInfoArray.get(index)
					.get("SightingDate").get(0);
			Intent intent = new Intent();
			intent.putExtra("AlbumName", AlbumName);
			intent.putExtra("sightingIdx", index);
			intent.setClass(getActivity(), ImageListingViewActivity.class);
			startActivity(intent);

		}
	}

	private SwipeMenuListView getAlbumListView(View view) {
		if (mListView == null) {
			mListView = (SwipeMenuListView) view
					.findViewById(R.id.albumListView);

			listViewFood = new ArrayList<AlbumListItem>();

			listAdapter = new AppAdapter();
			mListView.setAdapter(listAdapter);
			// setDividerHeight takes pixels, not dp.
			mListView.setDividerHeight(10);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					showImageList(position);

				}
			});
			// step 1. create a MenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				// Adds a single item, so index 0 in onMenuItemClick is always the delete action.
				@Override
				public void create(SwipeMenu menu) {

					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					// set item background
					deleteItem
							.setBackground(new ColorDrawable(Color.rgb(249, 63,
									37)));
					// set item width
					deleteItem.setWidth(dp2px(90));
					// set a icon
					deleteItem.setIcon(R.drawable.ic_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			mListView.setMenuCreator(creator);

			// step 2. listener item click event
			mListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							// index is the menu item's position within the swipe menu; position is
							// the list row.
							switch (index) {
							case 0:
								// delete
								deleteItem(position);
								break;
							}
							return false;
						}
					});

			// set SwipeListener
			mListView
					.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

						@Override
						public void onSwipeStart(int position) {
							// swipe start
						}

						@Override
						public void onSwipeEnd(int position) {
							// swipe end
						}
					});

			// set MenuStateChangeListener
			mListView
					.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
						@Override
						public void onMenuOpen(int position) {
						}

						@Override
						public void onMenuClose(int position) {
						}
					});

			// test item long click
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							Toast.makeText(getActivity(),
									position + " long click", Toast.LENGTH_SHORT)
									.show();
							return false;
						}
					});
		}
		return mListView;
	}

	/**
	 * Converts dp to pixels using the screen's display metrics.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void removeSighting(String strSightingName) {

		// Utility removes the stored data for the sighting keyed by its date string.
		Utility.removeSighting(strSightingName);
	}

	private void fetchAlbums() {
		// A missing or unreadable file yields null, which becomes an empty list so the loop and
		// adapter still work.
		sightingInfoArray = Utility
				.getArrayFromFileWithFileName("Sightings.plist");
		if (sightingInfoArray == null) {

			sightingInfoArray = new ArrayList<Map<String, List<Object>>>();
		}
		// The list is rebuilt from scratch each time, so stale rows from an earlier load are
		// dropped first.
		if (listViewFood.size() > 0) {
			listViewFood.clear();
		}
		// Every reload judges the sightings anew.
		isAllSightingsCompleted = true;

		for (int i = 0; i < sightingInfoArray.size(); i++) {

			// "Show Details" stays only when the checks below find nothing missing.
			AlbumListItem listItem = new AlbumListItem("", "", 0, "Show Details");
			// Each sighting must hold these keys with Boolean and Integer values, or the get or
			// cast throws.
			boolean isKnownSpecies = (Boolean) sightingInfoArray.get(i)
					.get("IsKnownSpecies").get(0);
			if (isKnownSpecies) {
				listItem.albumLabel = (String) sightingInfoArray.get(i)
						.get("CategorySpeciesName").get(0);

			} else {
				listItem.albumLabel = "Unidentified";
			}

			int sightingProjectID = (Integer) sightingInfoArray.get(i)
					.get("SightingProjectID").get(0);
			// A project ID of 0 marks the sighting as needing details and blocks "upload all".
			if (sightingProjectID == 0) {
				listItem.btnLabel = "Add Details";
				isAllSightingsCompleted = false;
			} else {
				int speciesAbundanceExact = (Integer) sightingInfoArray.get(i)
						.get("SpeciesAbundanceExact").get(0);
				int speciesAbundanceTypeID = (Integer) sightingInfoArray.get(i)
						.get("SpeciesAbundanceTypeID").get(0);
				// With a project set, details are still missing when an exact abundance is given
				// but no abundance type is. E.g. exact 5 with type 0 gives "Add Details"; exact -1
				// with type 0 keeps "Show Details".
				if (speciesAbundanceExact != -1 && speciesAbundanceTypeID == 0) {
					listItem.btnLabel = "Add Details";
					isAllSightingsCompleted = false;
				}
			}

			ImagefileArray = sightingInfoArray.get(i).get(
					"SightingPhotoNameArray");
			if (ImagefileArray.size() > 0) {
				String strAlbumName = (String) sightingInfoArray.get(i)
						.get("SightingDate").get(0);
				// Builds "<base>/<date>/", then appends the first photo name to make the thumbnail
				// path.
				String imagePath = String.format("%s%s%s%s",
						baseDirectoryPath, File.separator, strAlbumName,
						File.separator);
				String imagePathforDirectory = String.format("%s%s", imagePath,
						ImagefileArray.get(0));
				listItem.imageUrl = imagePathforDirectory;
				// Singular and plural labels: 1 gives "1 image", 3 gives "3 images".
				if (ImagefileArray.size() == 1) {
					listItem.albumImageCountLabel = String.format("%d image",
							ImagefileArray.size());
				} else {
					listItem.albumImageCountLabel = String.format("%d images",
							ImagefileArray.size());
				}

			} else {
				listItem.albumImageCountLabel = "no image";
				// getView recognises this name and shows the bundled placeholder drawable instead
				// of reading a file.
				listItem.imageUrl = "no_image.png";
			}
			listViewFood.add(listItem);
		}

		if (listViewFood == null) {
			// With no rows, getView never runs, and getView is where the loading indicator is
			// otherwise hidden, so it is hidden here.
			MainActivity.hideLoading();

		} else if (listViewFood.size() == 0) {
			MainActivity.hideLoading();

		}

		// Notifies the adapter of the new data and forces visible rows to redraw.
		listAdapter.notifyDataSetChanged();
		mListView.invalidateViews();
	}

	private int getAdaptedPiexel(int dps) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel, e.g. 70 dp at density 1.5 gives 105.5, truncated
		// to 105.
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}

	private void gotoPrev() {
		Fragment fragment = RecordFragment
				.newInstance(RecordFragment.mySectionNumber);
		// Swaps this screen for a fresh RecordFragment through MainActivity.
		MainActivity.replaceNewFragment(fragment);

	}

	private void gotoReportView(int index) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ReportSightingViewActivity.class);

		intent.putExtra(
				"strAlbumName",
				(String) sightingInfoArray.get(index).get("SightingDate")
						.get(0));
		intent.putExtra("sightingArrayIdx", index);
		// Tells the report activity it was opened from this list, alongside the sighting's date
		// and index.
		intent.putExtra("formAlbumlist", true);
		startActivity(intent);

	}

	private void deleteItem(int item) {
		// Stored data is removed first, while the date is still reachable. Then the map is
		// dropped, the shortened list is saved and the rows are rebuilt.
		removeSighting((String) sightingInfoArray.get(item).get("SightingDate")
				.get(0));
		sightingInfoArray.remove(sightingInfoArray.get(item));
		Utility.saveArrayToPlistWithArray(sightingInfoArray,
				"Sightings.plist");
		fetchAlbums();

	}

	private LinearLayout getBackBtn(View view) {
		if (backBtn == null) {
			backBtn = (LinearLayout) view.findViewById(R.id.backDish);
			backBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gotoPrev();
					// Returning false leaves the touch event unconsumed.
					return false;
				}
			});
		}
		return backBtn;
	}

	private LinearLayout getUploadAllBtn(View view) {
		if (uploadAllBtn == null) {
			uploadAllBtn = (LinearLayout) view.findViewById(R.id.buttonDish);
			uploadAllBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Ignored while an upload is in progress.
					if (rightBarButtonItemEnable) {
						UploadAll();
					}
					return false;
				}
			});
		}

		return uploadAllBtn;
	}

	private static int getViewGroupHeight(ViewGroup view) {
		// The cast throws if the layout params are not MarginLayoutParams. The result is the
		// declared height, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than a
		// measured size.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		int height = lp.height;
		return height;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void update(Observable observable, Object data) {
		// data must be a String. Notifications other than the two constants are ignored.
		String strResponse = (String) data;
		if (strResponse.equals(Constant.NatureMapTableReloadNotification)) {
			fetchAlbums();
		} else if (strResponse
				.equals(Constant.NatureMapUploadingCompleteNotification)) {
			fetchAlbums();
			// Completion reloads the rows and re-allows uploading.
			rightBarButtonItemEnable = true;
		}
	}

	@SuppressWarnings("deprecation")
	private void UploadAll() {

		// A stored login flag of 0 stops the upload with an alert.
		if (Utility.getIntValue("isLoginCheck") == 0) {
			MainActivity
					.showAlert(
							getActivity(),
							"Login Required",
							"Before you can upload your sightings, please Login from the Account area.");
		} else {

			// An empty list skips the completeness check; uploadSightings then finds nothing and
			// re-enables the button.
			if (sightingInfoArray.size() > 0 && !isAllSightingsCompleted) {
				MainActivity.showAlert(getActivity(), "Incompleted sightings",
						"Please complete the details for all sightings");
			} else {
				if (MainActivity.isNetworkAvailable(getActivity())) {
					// Disabled before any dialog appears, so taps during the WiFi prompt cannot
					// start a second upload.
					rightBarButtonItemEnable = false;
					totalSightingsToBeUpload = sightingInfoArray.size();
					uploadedSightings = 0;

					// Off WiFi, the user must confirm before data is sent over a cellular network.
					if (!Utility.getWifiState(getActivity())) {
						wifiAlert(
								getActivity(),
								"Notice",
								"NatureMapr needs to send a large amount of data which is best performed over a WiFi network. Uploading over a cellular network may result in additional data usage and/or costs from your provider. Continue anyway?");
					} else {
						uploadSightings();
					}
				} else {
					MainActivity
							.showAlert(
									getActivity(),
									"No Internet Connection",
									"You have no Internet Connection. Please check you internet connection.");
				}
			}
		}
	}

	/**
	 * Continue dismisses the dialog and starts the upload; Cancel re-enables the upload button and
	 * dismisses it.
	 */
	@SuppressWarnings("deprecation")
	public void wifiAlert(Context context, String title, String msg) {
		// Create AlertDialog.builder Object

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
		// Set alert dialog title

		myAlertDialog.setTitle(title);
		// Set message

		myAlertDialog.setMessage(msg);
		// Set Positive/Yes button

		myAlertDialog.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						uploadSightings();

					}
				});
		// Set Negative/No button

		myAlertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						rightBarButtonItemEnable = true;
						arg0.dismiss();
					}
				});

		myAlertDialog.show();
	}

	private void uploadSightings() {
		// Rereads the plist so the upload sees the latest saved sightings.
		sightingInfoArray = Utility
				.getArrayFromFileWithFileName("Sightings.plist");

		if (sightingInfoArray != null) {
			if (sightingInfoArray.size() > 0) {
				// The context is set and this fragment is registered as an observer before the
				// upload starts, so its notifications reach update.
				APIClass.sharedInstance.myContext = this.getActivity();
				APIClass.sharedInstance.addObserver(this);
				APIClass.sharedInstance.uploadAllSightings();
			} else {
				rightBarButtonItemEnable = true;
			}
		}
	}

	private TextView getTitleBar(View view) {
		if (titleBar == null) {
			titleBar = (TextView) view.findViewById(R.id.mySightingTitle);
			Utility.setTitleBar(getActivity(), titleBar, "MY SIGHTINGS");
		}
		return titleBar;
	}

	/**
	 * Reads listViewFood directly, so rows reflect its latest contents after notifyDataSetChanged.
	 * Item IDs are just positions.
	 */
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listViewFood.size();
		}

		@Override
		public AlbumListItem getItem(int position) {
			return listViewFood.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.album_list_item, null);

				// The ViewHolder constructor stores itself as the view's tag; recycled views keep
				// that tag and skip the lookups.
				new ViewHolder(convertView);

			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			AlbumListItem item = getItem(position);
			holder.albumLabel.setText(item.albumLabel);
			holder.albumImageCounterLabel.setText(item.albumImageCountLabel);
			holder.addDetailButton.setText(item.btnLabel);

			// The listener is replaced on every bind so a recycled row's button opens the report
			// for its current position.
			holder.addDetailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoReportView(position);
				}
			});
			
			if (item.imageUrl.equals("no_image.png")) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_image);
				holder.albumImage.setImageBitmap(Utility
						.roundRectangleBmp(bmp, 4, 10));
			} else {
				File imageFile = new File(item.imageUrl);
				try {

					// Decodes the file, then Utility shrinks it to a 70 dp square, converted to
					// pixels, with rounded corners. Any exception is printed and the row keeps its
					// previous image.
					Bitmap myBitmap = BitmapFactory.decodeFile(imageFile
							.getAbsolutePath());
					holder.albumImage.setImageBitmap(Utility
							.roundRectangleBmpWithNewSize(myBitmap,
									getAdaptedPiexel(70), getAdaptedPiexel(70),
									10));
					holder.albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Hide loading once the last visible row has been drawn
			if (mListView.getLastVisiblePosition() == -1) {
				if (position == (getCount() - 1)) {
					MainActivity.hideLoading();
				}
			} else if (position >= mListView.getLastVisiblePosition()) {
				MainActivity.hideLoading();
			}

			return convertView;
		}

		/**
		 * Caches a row's child views.
		 */
		class ViewHolder {

			TextView albumLabel;

			TextView albumImageCounterLabel;

			ImageView albumImage;

			TextView addDetailButton;

			public ViewHolder(View view) {
				albumLabel = (TextView) view.findViewById(R.id.albumLabel);
				albumImageCounterLabel = (TextView) view
						.findViewById(R.id.albumImageCountLabel);
				albumImage = (ImageView) view.findViewById(R.id.albumImage);
				addDetailButton = (TextView) view.findViewById(R.id.addDetail);
				view.setTag(this);
			}
		}
	}

}
