/*
 * Builds the drawer's list in code from the section_titles array and passes each tap, plus an
 * initial position 0 from setUp, to the hosting activity, closing the drawer first. Badge states
 * live in a static array that showHideBadge writes, possibly off the main thread, and that getView
 * reads whenever rows are rebuilt, so a badge set before the list exists still shows later. The
 * static sharedInstance, set on attach, is how showHideBadge reaches the fragment to post a
 * refresh; OpenDrawer also refreshes before opening. setUp must run before OpenDrawer, since the
 * drawer layout and its container view are only stored there.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The navigation drawer: lists the five section titles, each with a badge that shows when the
 * server has an update for that section, and calls the activity back with the tapped position.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    public static NavigationDrawerFragment sharedInstance;
    // Drawer position of the Species badge; the Locations badge is the next one.
    public static int nSpeciesBadgeNo = 2;

    /**
     * One entry per drawer position, 1 for a shown badge; static, so it outlives the fragment, and
     * any index outside 0 to 4 throws.
     */
    private static int[] badges = new int[5];

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private SectionAdapter mAdapter;
    private String[] titles;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
        sharedInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titles = getResources().getStringArray(R.array.section_titles);
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.parseColor("#2A4F18"));
        mAdapter = new SectionAdapter();
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Reports position 0 to the activity so the first section opens at startup.
        selectItem(0);
    }

    public void OpenDrawer() {
        // Rebuilds the rows so badge and title changes made while the drawer was closed show on
        // open.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    private void selectItem(int position) {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null)
            mCallbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Shows (show 1) or hides (show 0) the badge of a drawer position. Safe off the main thread.
     */
    public static void showHideBadge(Context context, int position, int show) {
        badges[position] = show;
        final NavigationDrawerFragment drawer = sharedInstance;
        // With no attached fragment or no list yet, only the array changes; the next getView picks
        // it up.
        if (drawer != null && drawer.mDrawerListView != null) {
            // post runs the refresh on the list's UI thread, where adapter notifications belong.
            drawer.mDrawerListView.post(new Runnable() {
                @Override
                public void run() {
                    drawer.mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class SectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from the resource titles, so MainActivity.stringArray needs at
            // least as many entries.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A new row on every call, so each badge's visibility is read fresh from the array.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(32, 36, 32, 36);

            TextView title = new TextView(context);
            // The activity renames sections at run time (SETTINGS / LOGIN), so its array wins.
            String[] current = MainActivity.stringArray != null ? MainActivity.stringArray : titles;
            title.setText(current[position]);
            title.setTextColor(Color.WHITE);
            title.setTextSize(16);
            // Width 0 with weight 1 lets the title take the spare width and pushes the badge to
            // the row's end.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView badge = new TextView(context);
            badge.setText("NEW");
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.parseColor("#D32F2F"));
            badge.setPadding(12, 4, 12, 4);
            badge.setVisibility(badges[position] == 1 ? View.VISIBLE : View.GONE);
            row.addView(badge);
            return row;
        }
    }
}
