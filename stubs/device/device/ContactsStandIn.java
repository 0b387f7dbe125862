/* Stand-in for the phone's contacts store (the ContactsContract provider), kept in SQLite and
 * registered by the device shell and by tests: contacts (all, filtered by name, starred updated),
 * phones and other data rows, lookup by phone number, raw contacts of other accounts added and
 * removed, raw contacts joined through aggregation exceptions, and change notifications. */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

public class ContactsStandIn extends ContentProvider {
	static final String AUTHORITY = ContactsContract.AUTHORITY;
	private static final int CONTACTS = 1, CONTACT_FILTER = 2, DATA = 3, DATA_ID = 4, PHONES = 5, PHONE_LOOKUP = 6,
			RAW = 7, AGGREGATION = 8;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(AUTHORITY, "contacts/filter/*", CONTACT_FILTER);
		sMatcher.addURI(AUTHORITY, "contacts/filter", CONTACTS);
		sMatcher.addURI(AUTHORITY, "data", DATA);
		sMatcher.addURI(AUTHORITY, "data/#", DATA_ID);
		sMatcher.addURI(AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		sMatcher.addURI(AUTHORITY, "raw_contacts", RAW);
		sMatcher.addURI(AUTHORITY, "aggregation_exceptions", AGGREGATION);
	}

	private SQLiteDatabase mDb;

	/** Registers a new, empty contacts store for the running app. */
	public static ContactsStandIn register() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
				+ " starred integer default 0, photo_thumb_uri text)");
		mDb.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer,"
				+ " account_name text, account_type text, sync1 text, deleted integer default 0)");
		mDb.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer,"
				+ " mimetype text, data1 text, data2 text, data3 text, is_primary integer default 0)");
		mDb.execSQL("create view v_contacts as select c._id as _id, c.display_name as display_name,"
				+ " c.display_name as display_name_primary, c.starred as starred,"
				+ " c.photo_thumb_uri as photo_thumb_uri, c.photo_thumb_uri as photo_uri, c._id as lookup,"
				+ " cast((select count(*) > 0 from data d join raw_contacts r on d.raw_contact_id = r._id"
				+ " where r.contact_id = c._id and d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') as text) as has_phone_number"
				+ " from contacts c");
		mDb.execSQL("create view v_data as select d._id as _id, d.raw_contact_id as raw_contact_id,"
				+ " r.contact_id as contact_id, d.mimetype as mimetype, d.data1 as data1, d.data2 as data2,"
				+ " d.data3 as data3, d.is_primary as is_primary, c.display_name as display_name,"
				+ " c.starred as starred, c.photo_thumb_uri as photo_thumb_uri, c.photo_thumb_uri as photo_uri,"
				+ " c._id as lookup, r.account_type as account_type, r.account_name as account_name"
				+ " from data d join raw_contacts r on d.raw_contact_id = r._id"
				+ " left join contacts c on r.contact_id = c._id");
		return true;
	}

	/** The phone's own address book gets a contact (made on first use of the name) and a number. */
	public long addPhone(String name, String number, int type) {
		Cursor c = mDb.rawQuery("select _id from contacts where display_name = ?", new String[] { name });
		long contactId;
		long rawId;
		if (c.moveToFirst()) {
			contactId = c.getLong(0);
			c.close();
			Cursor r = mDb.rawQuery("select _id from raw_contacts where contact_id = ? and account_type is null",
					new String[] { String.valueOf(contactId) });
			r.moveToFirst();
			rawId = r.getLong(0);
			r.close();
		} else {
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("display_name", name);
			contactId = mDb.insert("contacts", null, cv);
			ContentValues rv = new ContentValues();
			rv.put("contact_id", contactId);
			rawId = mDb.insert("raw_contacts", null, rv);
		}
		ContentValues dv = new ContentValues();
		dv.put("raw_contact_id", rawId);
		dv.put("mimetype", Phone.CONTENT_ITEM_TYPE);
		dv.put("data1", number);
		dv.put("data2", String.valueOf(type));
		mDb.insert("data", null, dv);
		changed();
		return contactId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// COLLATE LOCALIZED, which the real contacts provider accepts, is replaced with NOCASE
		// here.
		String sort = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
		String table;
		String where = null;
		String[] whereArgs = null;
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			table = "v_contacts";
			break;
		case CONTACT_FILTER:
			table = "v_contacts";
			where = "display_name like ?";
			whereArgs = new String[] { "%" + uri.getLastPathSegment() + "%" };
			break;
		case DATA:
			table = "v_data";
			break;
		case DATA_ID:
			table = "v_data";
			where = "_id = ?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		case PHONES:
			table = "v_data";
			where = "mimetype = ?";
			whereArgs = new String[] { Phone.CONTENT_ITEM_TYPE };
			break;
		case PHONE_LOOKUP:
			return lookup(uri.getLastPathSegment(), projection);
		case RAW:
			table = "raw_contacts";
			where = "deleted = 0";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String sel = join(where, selection);
		Cursor c = mDb.query(table, projection, sel, concat(whereArgs, args), null, null, sort);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** Phone lookup: the contacts having a phone whose digits end like the number's. */
	private Cursor lookup(String number, String[] projection) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		String tail = digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
		String cols = projection == null ? "*" : String.join(", ", projection);
		return mDb.rawQuery("select " + cols + " from (select contact_id as _id, display_name, data1 as number,"
				+ " data2 as type, data3 as label, photo_uri, photo_thumb_uri as photo_thumb_uri, lookup,"
				+ " data1 as normalized_number from v_data where mimetype = ? and"
				+ " replace(replace(replace(replace(replace(data1, ' ', ''), '-', ''), '+', ''), '(', ''), ')', '') like ?"
				+ " group by contact_id)", new String[] { Phone.CONTENT_ITEM_TYPE, "%" + tail });
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (sMatcher.match(uri)) {
		case RAW: {
			// A raw contact starts as a contact of its own, until it is joined to another.
			ContentValues cv = new ContentValues();
			cv.putNull("display_name");
			ContentValues rv = new ContentValues(values);
			rv.put("contact_id", mDb.insert("contacts", null, cv));
			id = mDb.insert("raw_contacts", null, rv);
			break;
		}
		case DATA:
			// Unlike the real provider, adding a name row here leaves the contact's display_name
			// unchanged.
			id = mDb.insert("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n;
		// Only contacts and aggregation exceptions can be updated; the real provider also updates
		// data and raw contact rows.
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			n = mDb.update("contacts", values, selection, args);
			break;
		case AGGREGATION: {
			// Keep together: the second raw contact joins the first one's contact.
			String raw1 = values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1);
			String raw2 = values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2);
			Cursor c = mDb.rawQuery("select contact_id from raw_contacts where _id = ?", new String[] { raw2 });
			String orphan = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			mDb.execSQL("update raw_contacts set contact_id = (select contact_id from raw_contacts where _id = ?)"
					+ " where _id = ?", new Object[] { raw1, raw2 });
			mDb.execSQL("delete from contacts where _id = ? and not exists"
					+ " (select 1 from raw_contacts where contact_id = ?)", new Object[] { orphan, orphan });
			n = 1;
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n;
		switch (sMatcher.match(uri)) {
		case DATA:
			n = mDb.delete("data", selection, args);
			break;
		case DATA_ID:
			n = mDb.delete("data", join("_id = ?", selection), concat(new String[] { uri.getLastPathSegment() }, args));
			break;
		case RAW:
			// Rows are removed outright; the real provider, called without the sync-adapter flag,
			// only marks them deleted.
			n = mDb.delete("raw_contacts", selection, args);
			mDb.execSQL("delete from contacts where not exists (select 1 from raw_contacts where contact_id = contacts._id)");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the real provider reports MIME types for its contact and data URIs.
		return null;
	}

	private void changed() {
		Context context = getContext();
		context.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null, false);
		context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null, false);
	}

	private static String join(String a, String b) {
		if (a == null) {
			return b;
		}
		return b == null || b.isEmpty() ? a : "(" + a + ") and (" + b + ")";
	}

	private static String[] concat(String[] a, String[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
