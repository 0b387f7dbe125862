/*
 * Robolectric tests of the main screen, FragmentHolder, reached through AppSetup with a stored
 * account. The first test checks the opening page: the Keypad fragment, its title, the brand
 * colour of the action bar and the started flag. The second opens the page menu from the title and
 * switches pages with it. The third stores a call and a message thread through
 * DialNeoContentProvider before the screen opens, then checks that the Recents and Messages pages
 * each list one row. The helpers title() and page() read the visible title and the current page's
 * view.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Reads the text from the custom view placed in the action bar, so the result is what the user
	 * sees, not the value of ActionBar.getTitle.
	 */
	static String title(FragmentHolder holder) {
		return ((TextView) holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
	}

	/**
	 * Looked up on each call because showPage puts a new fragment in page_container, so a view
	 * kept from an earlier page would belong to the wrong page.
	 */
	static View page(FragmentHolder holder) {
		return holder.getSupportFragmentManager().findFragmentById(R.id.page_container).getView();
	}

	@Test
	public void storedCredentialsOpenTheKeypadInBrandColours() throws Exception {
		FragmentHolder holder = AppSetup.mainScreen(AppSetup.configured("1001", "secret1001"));
		assertEquals("Keypad", title(holder));
		assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof KeypadFragment);
		// action_bar_container is a framework id that android.R does not expose, so it is looked
		// up by name in the "android" package.
		View bar = holder.findViewById(holder.getResources().getIdentifier("action_bar_container", "id", "android"));
		// The container keeps its background only in the private field mBackground, so the colour
		// is read by reflection.
		ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
		assertEquals(Color.parseColor("#1565C0"), background.getColor());
		assertTrue(FragmentHolder.started);
	}

	@Test
	public void theTitleOpensThePageMenuAndARowSwitchesPage() throws Exception {
		Phone phone = AppSetup.configured("1001", "secret1001");
		FragmentHolder holder = AppSetup.mainScreen(phone);
		holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title).performClick();
		phone.settle(300);
		ListView menu = (ListView) holder.findViewById(R.id.drawer_list);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// PAGE_SETTINGS serves both as child index and as position, so this holds only while the
		// menu rows follow page-index order and all of them are laid out.
		menu.performItemClick(menu.getChildAt(FragmentHolder.PAGE_SETTINGS), FragmentHolder.PAGE_SETTINGS, 0);
		phone.settle(300);
		assertEquals("Settings", title(holder));
		assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof SettingsFragment);
	}

	@Test
	public void recentsAndMessagesListTheStoredRows() throws Exception {
		Phone phone = AppSetup.configured("1001", "secret1001");
		ContentValues call = new ContentValues();
		call.put("contact_id", -1L);
		// call_type 0 is what the assertion below expects to see as "Outgoing" in the row's detail
		// text.
		call.put("call_type", 0);
		call.put("phone_number", "4930555");
		call.put("call_date", "2026-12-01 10:00:00");
		call.put("call_duration", 75L);
		// The rows are stored before mainScreen, so the pages find them on their first query.
		phone.app.getContentResolver().insert(DialNeoContentProvider.RECENT_CALLS_URI, call);
		ContentValues thread = new ContentValues();
		thread.put("number", "4930555");
		thread.put("participant", "Anna");
		thread.put("message_text", "See you");
		thread.put("message_date", "2026-12-01 11:00:00");
		phone.app.getContentResolver().insert(DialNeoContentProvider.MESSAGE_THREAD_URI, thread);

		FragmentHolder holder = AppSetup.mainScreen(phone);
		holder.showPage(FragmentHolder.PAGE_RECENTS);
		phone.settle(500);
		ListView recents = (ListView) page(holder).findViewById(android.R.id.list);
		assertEquals(1, recents.getCount());
		// getView(0, null, …) builds a fresh row from the adapter instead of reading an on-screen
		// child, so it works whether or not the list has been laid out.
		View row = recents.getAdapter().getView(0, null, recents);
		assertEquals("4930555", ((TextView) row.findViewById(R.id.recentitem_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.recentitem_detail)).getText().toString().contains("Outgoing"));

		holder.showPage(FragmentHolder.PAGE_MESSAGES);
		phone.settle(500);
		assertEquals("Messages", title(holder));
		ListView threads = (ListView) page(holder).findViewById(android.R.id.list);
		assertEquals(1, threads.getCount());
		row = threads.getAdapter().getView(0, null, threads);
		assertEquals("Anna", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("See you"));
	}
}
