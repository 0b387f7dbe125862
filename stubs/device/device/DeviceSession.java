/* The device shell's session (run by DeviceShell, not a test): the phone's side of the start. It
 * launches the app at its launcher activity, then reads commands, one a line, until quit or the
 * end of input:
 *   screen | shot FILE.png | tap ID|"text" | hold ID|"text" | type ID TEXT | ime ID | back | wait MS
 *   contact NAME NUMBER [TYPE] | network wifi|mobile|none | location LAT LON CITY COUNTRY
 *   pref KEY VALUE | notifications | pick NAME | incoming NUMBER | remote-hangup
 *   open-contact NAME | dial NUMBER | launch (the app's icon) | quit */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.services.impl.NgnSipService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {
	Phone phone;
	int toasts;
	/** What the app's icon on the home screen starts. */
	Intent launcher;

	@Test
	public void run() throws Exception {
		phone = new Phone();
		// The phone-number registration service is the provider stand-in's, never the address in the code.
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
				.putString("pref_key_host_url", phone.provider.registrationUrl()).commit();
		launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
		if (launcher == null) {
			launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(phone.app.getPackageName());
		}
		phone.launch(launcher);
		System.out.println("DialNeo started: " + name(phone.current()) + ". Commands: screen, shot, tap, hold, type, ime, back,"
				+ " wait, contact, network, location, pref, notifications, pick, incoming, remote-hangup, open-contact, dial, launch, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			List<String> words = split(line.trim());
			for (int i = 1; i < words.size(); i++) {
				if (!words.get(0).equals("tap") && !words.get(0).equals("hold")) {
					words.set(i, words.get(i).replaceAll("^\"|\"$", ""));
				}
			}
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (words.get(0).equals("quit")) {
				break;
			}
			try {
				System.out.println(command(words));
			} catch (Exception e) {
				System.out.println("failed: " + e);
			}
			for (String event : phone.events()) {
				System.out.println("  (" + event + ")");
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
		}
		System.out.println("bye");
	}

	String command(List<String> w) throws Exception {
		String arg = w.size() > 1 ? w.get(1) : "";
		switch (w.get(0)) {
		case "screen":
			return screen();
		case "shot":
			return shot(arg);
		case "tap":
			return touch(arg, 0);
		case "hold":
			return touch(arg, 1100);
		case "type": {
			// Typing replaces the whole text in one setText, with no key events, unlike a
			// keyboard, which commits text through the input connection.
			View v = find(arg);
			((TextView) v).setText(w.size() > 2 ? String.join(" ", w.subList(2, w.size())) : "");
			phone.settle(100);
			return "typed into " + describe(v);
		}
		case "ime": {
			TextView v = (TextView) find(arg);
			v.onEditorAction(v.getImeActionId() != 0 ? v.getImeActionId() : EditorInfo.IME_NULL);
			phone.settle(100);
			return "editor action on " + describe(v);
		}
		case "back":
			// The back key cancels the showing dialog here even when it was made non-cancelable;
			// on Android such a dialog ignores back and stays open.
			Dialog d = dialog();
			if (d != null) {
				d.cancel();
				phone.settle(100);
			} else {
				phone.back();
			}
			return "back: now " + name(phone.current());
		case "wait":
			phone.settle(Long.parseLong(arg));
			return "waited " + arg + " ms: now " + name(phone.current());
		case "contact":
			phone.contacts.addPhone(arg, w.get(2), w.size() > 3 ? phoneType(w.get(3)) : 2);
			phone.settle(100);
			return "contact " + arg + " has " + w.get(2);
		case "network":
			phone.network("wifi".equals(arg) ? ConnectivityManager.TYPE_WIFI
					: "mobile".equals(arg) ? ConnectivityManager.TYPE_MOBILE : -1);
			phone.settle(300);
			return "network: " + arg;
		case "location":
			phone.location(Double.parseDouble(arg), Double.parseDouble(w.get(2)), w.get(3), w.get(4));
			phone.settle(100);
			return "location: " + w.get(3) + ", " + w.get(4);
		case "pref":
			PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString(arg, w.get(2)).commit();
			return "setting " + arg + " = " + w.get(2);
		case "notifications":
			return notifications();
		case "pick":
			phone.pickNext(arg);
			return "the contact picker will pick " + arg;
		case "incoming": {
			NgnSipService sip = sipService();
			String r = sip == null || sip.incomingCall(arg) == null ? "no call: the account is not registered"
					: "call from " + arg;
			phone.settle(500);
			return r + ": now " + name(phone.current());
		}
		case "remote-hangup":
			if (sipService() != null) {
				sipService().remoteHangUp();
			}
			phone.settle(1000);
			return "the far end hung up: now " + name(phone.current());
		case "open-contact":
			return openContact(arg);
		case "launch":
			// Tapping the app's icon: its launcher activity when none of its screens is open, in
			// the running process; otherwise the open screen comes back as it was.
			if (phone.current() == null) {
				phone.launch(launcher);
			}
			return "launched DialNeo: now " + name(phone.current());
		case "dial":
			phone.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + arg)));
			phone.settle(300);
			return "a tel: link to " + arg + ": now " + name(phone.current());
		default:
			return "unknown command " + w.get(0);
		}
	}

	/** The network's side of the app's SIP engine, or null before the app started one. */
	static NgnSipService sipService() {
		NgnEngine engine = NgnEngine.getInstance();
		return engine == null ? null : (NgnSipService) engine.getSipService();
	}

	static int phoneType(String type) {
		switch (type.toLowerCase()) {
		case "home":
			return 1;
		case "work":
			return 3;
		case "other":
			return 7;
		default:
			return 2;
		}
	}

	/** The contacts app opens the contact's DialNeo row. */
	String openContact(String name) {
		Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "_id", "data1" }, "display_name = ? and mimetype = ?",
				new String[] { name, "vnd.android.cursor.item/vnd.com.nordanex.dialneo.call" }, null);
		if (c == null || !c.moveToFirst()) {
			if (c != null) {
				c.close();
			}
			return name + " has no DialNeo row";
		}
		Uri row = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, c.getString(0));
		String number = c.getString(1);
		c.close();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row, "vnd.android.cursor.item/vnd.com.nordanex.dialneo.call");
		phone.launch(view);
		phone.settle(300);
		return "the contacts app opened " + name + "'s DialNeo row (" + number + "): now " + name(phone.current());
	}

	String touch(String target, long holdMs) {
		View v = find(target);
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		// A row in a list is tapped or held through the list's item callbacks rather than through
		// touches, so the row views' own touch listeners never run.
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			if (holdMs > 0) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
			} else {
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			}
			phone.settle(100);
			return (holdMs > 0 ? "held row " : "tapped row ") + pos + " of " + describe(list) + ": now " + name(phone.current());
		}
		phone.touch(v, holdMs);
		return (holdMs > 0 ? "held " : "tapped ") + describe(v) + ": now " + name(phone.current());
	}

	/** The view with this id name, or whose text is "text", or the first text field for "-", in the
	 * dialog first, then the window. */
	View find(String target) {
		List<View> roots = new ArrayList<>();
		Dialog d = dialog();
		if (d != null) {
			roots.add(d.getWindow().getDecorView());
		}
		roots.add(phone.current().getWindow().getDecorView());
		boolean byText = target.startsWith("\"");
		String want = byText ? target.substring(1, target.length() - (target.endsWith("\"") ? 1 : 0)) : target;
		for (View root : roots) {
			View found = search(root, want, byText);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("no visible view " + target);
	}

	View search(View v, String want, boolean byText) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (want.equals("-") ? v instanceof EditText : byText ? v instanceof TextView && want.equals(((TextView) v).getText().toString())
				: want.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = search(g.getChildAt(i), want, byText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	String screen() {
		Activity a = phone.current();
		StringBuilder out = new StringBuilder("screen: " + name(a));
		if (a != null && a.getActionBar() != null && a.getActionBar().isShowing()) {
			out.append("\naction bar: ").append(a.getActionBar().getTitle() == null ? "" : a.getActionBar().getTitle());
		}
		if (a != null) {
			list(a.getWindow().getDecorView(), "  ", out);
		}
		Dialog d = dialog();
		if (d != null) {
			out.append("\ndialog:");
			list(d.getWindow().getDecorView(), "  ", out);
		}
		return out.toString();
	}

	void list(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		String hint = v instanceof TextView && ((TextView) v).getHint() != null && (text == null || text.isEmpty())
				? ((TextView) v).getHint().toString() : null;
		if (id != null || (text != null && !text.isEmpty()) || v instanceof ImageView || hint != null
				|| v instanceof EditText) {
			out.append('\n').append(indent).append(id == null ? "-" : id).append(" ").append(v.getClass().getSimpleName());
			if (text != null && !text.isEmpty()) {
				out.append(" \"").append(text.replace("\n", " ")).append('"');
			}
			if (hint != null) {
				out.append(" hint \"").append(hint).append('"');
			}
			if (v instanceof Checkable) {
				out.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
			}
			if (!v.isEnabled()) {
				out.append(" disabled");
			}
			if (v instanceof TextView && ((TextView) v).getError() != null) {
				out.append(" error \"").append(((TextView) v).getError()).append('"');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				list(g.getChildAt(i), indent + " ", out);
			}
		}
	}

	String shot(String file) throws Exception {
		Activity a = phone.current();
		View decor = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			// The dialog is drawn centred whatever its window's gravity, with no dimming behind it
			// as a phone would show.
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			canvas.drawARGB(0, 0, 0, 0);
			dv.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return "saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
	}

	String notifications() {
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder out = new StringBuilder("notifications:");
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			out.append("\n  ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return out.toString();
	}

	String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() < 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	String describe(View v) {
		String id = idName(v);
		return id != null ? id : v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
	}

	static String name(Activity a) {
		return a == null ? "the home screen (no DialNeo activity)" : a.getClass().getSimpleName();
	}

	/** Words, with "quoted text" kept as one word (quotes kept, to tell text from ids). */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		int i = 0;
		while (i < line.length()) {
			if (line.charAt(i) == ' ') {
				i++;
				continue;
			}
			int end;
			if (line.charAt(i) == '"') {
				end = line.indexOf('"', i + 1);
				end = end < 0 ? line.length() : end + 1;
			} else {
				end = line.indexOf(' ', i);
				end = end < 0 ? line.length() : end;
			}
			words.add(line.substring(i, end));
			i = end;
		}
		return words;
	}
}
