/*
 * Hosts one page fragment at a time in page_container, with a drawer that lists the five pages.
 * showPage clamps the index and replaces the fragment only when the page changes or none is shown.
 * Either way it then resets the action bar, the drawer highlight and the drawer lock. Creation
 * also starts an update_assync task unless one is running, and registers a location listener on
 * each enabled provider; onDestroy unregisters it. New intents replace the activity's intent and
 * switch to the page they name.
 */
package com.nordanex.dialneo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordanex.dialneo.UImodels.DrawDataAdapter;
import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.update_assync;
import com.nordanex.dialneo.utils.DialNeoLocationHelper;
import com.nordanex.dialneo.utils.DialNeoLocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen. Its pages, chosen by the int extra fragment_index_extra: 0 Friends, 1 Recents,
 * 2 Keypad, 3 Messages, 4 Settings (no extra: Friends). Tapping the title opens the page menu.
 */
public class FragmentHolder extends DialNeoActivity {

	public static final String fragment_index_extra = "fragment_index_extra";
	public static final int PAGE_FRIENDS = 0;
	public static final int PAGE_RECENTS = 1;
	public static final int PAGE_KEYPAD = 2;
	public static final int PAGE_MESSAGES = 3;
	public static final int PAGE_SETTINGS = 4;
	static final int PAGE_COUNT = 5;
	/**
	 * Indexed by page number, so it needs PAGE_COUNT entries in the order of the PAGE_* constants.
	 */
	static final int[] PAGE_ICONS = { R.drawable.nanar_list, R.drawable.call_icon_handset1,
			R.drawable.call_icon_dial, R.drawable.call_earth, R.drawable.ab_offline };

	/** True while an instance lives. */
	public static boolean started = false;

	/**
	 * -1 means no page is shown yet, so the first showPage always commits a fragment.
	 */
	int mPage = -1;
	DrawerLayout mDrawer;
	ListView mDrawerList;
	DrawDataAdapter mDrawerAdapter;
	DialNeoLocationService mLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		started = true;
		setContentView(R.layout.activity_fragment_holder);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		// One row per page with the row index equal to the page number, so a drawer click position
		// can be passed straight to showPage.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < PAGE_COUNT; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", UIHelper.gettitle(i, true, ""));
			row.put("icon", PAGE_ICONS[i]);
			rows.add(row);
		}
		mDrawerAdapter = new DrawDataAdapter(this, rows, R.layout.list_item_drawer,
				new String[] { "title", "icon" }, new int[] { R.id.list_title, R.id.imagedraw });
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawer.closeDrawer(mDrawerList);
				showPage(position);
			}
		});
		// A missing extra gives Friends; out-of-range values are turned into Friends by showPage.
		showPage(getIntent().getIntExtra(fragment_index_extra, PAGE_FRIENDS));

		// The static isruning flag keeps a second update task from starting while one is running.
		if (!update_assync.isruning) {
			new update_assync(getApplicationContext(), this).execute();
		}
		startLocationUpdates();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The keypad and settings pages read their "num" extra from the activity's intent.
		setIntent(intent);
		if (intent.hasExtra(fragment_index_extra)) {
			// Only intents that name a page switch pages; others just replace the intent the pages
			// read.
			showPage(intent.getIntExtra(fragment_index_extra, mPage));
		}
	}

	@Override
	public void onDestroy() {
		started = false;
		// Null when registration threw SecurityException; then there is nothing to remove.
		if (mLocationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		}
		super.onDestroy();
	}

	/** Shows the page at pos, with its own action bar and title. */
	void showPage(int pos) {
		// For example -1 or 7 both become PAGE_FRIENDS (0).
		if (pos < 0 || pos >= PAGE_COUNT) {
			pos = PAGE_FRIENDS;
		}
		// Re-selecting the shown page keeps its fragment and state; if no fragment is in the
		// container, one is always added.
		if (pos != mPage || getSupportFragmentManager().findFragmentById(R.id.page_container) == null) {
			mPage = pos;
			getSupportFragmentManager().beginTransaction().replace(R.id.page_container, newPage(pos)).commit();
		}
		showstandartactionbar();
		showTabs();
	}

	/**
	 * Any value other than 1 to 4 gives the Friends list.
	 */
	static Fragment newPage(int pos) {
		switch (pos) {
		case PAGE_RECENTS:
			return new RecentCallsFragment();
		case PAGE_KEYPAD:
			return new KeypadFragment();
		case PAGE_MESSAGES:
			return new MessageThreadsFragment();
		case PAGE_SETTINGS:
			return new SettingsFragment();
		default:
			return ContactListFragment.newInstance(null);
		}
	}

	/** Puts the page's own action bar back, after the Friends search bar. */
	public void showstandartactionbar() {
		// Reads mPage, so showPage must set it before this runs; the drawer highlight follows the
		// same index.
		setActionBarView(mPage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mDrawerAdapter.setcheckedpossition(mPage);
		mDrawerAdapter.notifyDataSetChanged();
	}

	/** Locks the page menu while the Friends search bar is up. */
	public void hideTabs() {
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void showTabs() {
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	void onTitleClick() {
		// A tap opens the drawer only when it is unlocked, so while hideTabs is in effect it can
		// only close an open drawer.
		if (mDrawer.isDrawerOpen(mDrawerList)) {
			mDrawer.closeDrawer(mDrawerList);
		} else if (mDrawer.getDrawerLockMode(mDrawerList) == DrawerLayout.LOCK_MODE_UNLOCKED) {
			mDrawer.openDrawer(mDrawerList);
		}
	}

	@Override
	protected void setTitle() {
		mTitle = UIHelper.gettitle(mPage, true, getString(R.string.app_name));
		actionBarTitle.setText(mTitle);
	}

	@Override
	protected void showsearchactionbar() {
		// Only the Friends page has a search bar; on any other page this does nothing.
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.page_container);
		if (page instanceof ContactListFragment) {
			((ContactListFragment) page).setupactionbar();
		}
	}

	/** Feeds the call-through choice: the last known fix now, then updates as they come. */
	void startLocationUpdates() {
		mLocationListener = new DialNeoLocationService(getApplicationContext());
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// getProviders(true) lists the enabled providers only; each is asked for updates at
			// most once a minute (60000 ms) and after at least 100 m of movement.
			for (String provider : lm.getProviders(true)) {
				lm.requestLocationUpdates(provider, 60000, 100, mLocationListener);
			}
		} catch (SecurityException e) {
			// Thrown when location permission is missing; the listener is dropped, so onDestroy
			// skips removeUpdates.
			mLocationListener = null;
			return;
		}
		Location last = DialNeoLocationHelper.getBestLastKnowLocation(this);
		if (last != null) {
			// Feeding the last fix directly gives the listener a location before the first live
			// update arrives.
			mLocationListener.onLocationChanged(last);
		}
	}
}
