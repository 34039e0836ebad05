/*
 * Stores accounts, per-device alarm logs, ringtone choices and push or device messages in two
 * private SQLite files opened through the Context. The main file holds the user, local_user,
 * phone_uuid and ring tables, plus message tables named from a username or device sn; a separate
 * log file holds one alarm table per device sn. Apart from getInstance and tabIsExist, each public
 * method opens the database it needs, works on it and closes it before returning, so no connection
 * is kept between calls. The private helpers that write rows or test for one rely on db_ihome
 * already being open. The user-notice methods read the username saved by create_msg_table, so that
 * call has to come before them.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteHelper {
	/**
	 * Created lazily by getInstance; the two database handle fields live on this one object, so
	 * every caller shares them.
	 */
	private static SQLiteHelper _instance = null;
	public final static String db_name_ihome = "ihome.db";
	/**
	 * Table of ringtone settings keyed by device sn, created by create_main_db and used by
	 * getRingItem and saveRingItem.
	 */
	public final static String store_notify_info = "store_notify_info";
	private final String db_name_log = "log.db";
	public final static String table_user = "user";
	public final static String table_localuser = "local_user";
	private final String table_user_username = "username";
	private final String table_user_password = "password";
	private final String table_user_sn_or_phone = "sn_or_phone";
	private final String table_user_current = "current";
	private final String table_is_phone_user = "is_phone_user";
	private final String table_user_dev_type = "dev_type";
	private final String table_log_alarm_time = "time";
	private final String table_log_alarm_duration = "duration";
	private final String table_log_alarm_type = "type";
	private final String table_log_alarm_uuid = "uuid";
	private final String table_log_alarm_alarmid = "alarmid";
	private final String table_log_alarm_isread = "isread";
	private final String table_log_arlam_name = "name";
	private final String table_log_alarm_msg = "msg";
	/**
	 * Encryption key for local-user passwords whose username is neither an sn nor a phone number;
	 * sn and phone usernames are parsed and used as their own key.
	 */
	public final static long MD5_PWD_KEY = 123456789123L;

	private final String table_phone_uuid = "phone_uuid";
	private final String table_phone_uuid_str = "phone_uuid_str";

	private final String table_localuser_username = "username";
	private final String table_localuser_nickname = "nickname";
	private final String table_localuser_password = "password";
	private final String table_localuser_devsn = "sn";
	private final String table_localuser_venderid = "venderid";
	private final String table_localuser_dev_type = "dev_type";
	private final String table_localuser_pad = "pad";

	private final String dev_sn = "dev_sn";
	private final String ring_name = "ring_name";
	private final String sys_index = "sys_index";
	private final String app_index = "app_index";
	private final String uri = "uri";
	/**
	 * Set only by create_msg_table and used to pick the table for the notice methods; until that
	 * call it is null, so those methods would address the table "user_null".
	 */
	private String username;
	/**
	 * Shared prefix for both the per-user notice tables and the per-device message tables, so a
	 * username and a dev_sn with the same text name the same table.
	 */
	private final String table_name = "user_";
	/**
	 * Prefix for the per-device tables that hold one report id per cmt_sn.
	 */
	private final String table_report_name = "report_";
	private final String table_report_id = "report_id";
	private final String table_dev_sn = "dev_sn";
	private final String table_cmt_sn = "cmt_sn";
	private final String table_notice = "notice";
	private final String table_details = "details_url";
	private final String table_msg_type = "type";
	private final String table_msg_format = "format";
	private final String table_read = "read";
	private final String table_receipt_time = "receipt_time";

	/**
	 * Both handles are non-null only while a method is running between its open and close calls.
	 */
	private SQLiteDatabase db_log = null;
	private SQLiteDatabase db_ihome = null;

	/**
	 * Returns the single shared instance, creating it on first use.
	 */
	public static SQLiteHelper getInstance() {
		if (null == _instance)
			_instance = new SQLiteHelper();
		return _instance;
	}

	private void open_db_ihome(Context context) {
		// openOrCreateDatabase creates the file on first use; MODE_PRIVATE keeps it readable only
		// by this app.
		db_ihome = context.openOrCreateDatabase(db_name_ihome, Context.MODE_PRIVATE, null);
	}

	private void open_db_log(Context context) {
		db_log = context.openOrCreateDatabase(db_name_log, Context.MODE_PRIVATE, null);
	}

	/**
	 * Safe to call repeatedly because each table is created only if missing; an existing table
	 * keeps its old columns even if this schema changes.
	 */
	public void create_main_db(Context context) {
		open_db_ihome(context);
		// Column order here is id, username, password, is_phone_user, sn_or_phone, current,
		// dev_type; the readers below fetch by index (1 to 6), so reordering columns breaks them.
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_user + "(id integer primary key," + table_user_username
				+ " varchar(16)," + table_user_password + " char(128)," + table_is_phone_user + " char(1),"
				+ table_user_sn_or_phone + " char(12)," + table_user_current + " char(1)," + table_user_dev_type
				+ " integer" + ");");
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_phone_uuid + "(id integer primary key,"
				+ table_phone_uuid_str + " varchar" + ");");
		// Column order id, username, nickname, password, sn, venderid, dev_type, pad matches
		// indices 1 to 7 read in add_all_local_users.
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_localuser + "(id integer primary key,"
				+ table_localuser_username + " varchar(16)," + table_localuser_nickname + " varchar(16),"
				+ table_localuser_password + " char(128)," + table_localuser_devsn + " char(12),"
				+ table_localuser_venderid + " char(128)," + table_localuser_dev_type + " integer,"
				+ table_localuser_pad + " char(128)" + ");");
		// One ring row per device sn; ring_name and uri are what getRingItem reads back by column
		// name.
		db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + store_notify_info + "(id integer primary key," + dev_sn
				+ " char(12)," + ring_name + " varchar(16)," + sys_index + " integer," + app_index + " integer," + uri
				+ " char(128)" + ");");
		close_db_ihome();
	}

	private void close_db_ihome() {
		if (null != db_ihome)
			db_ihome.close();
		// Clearing the field marks the connection as closed, so the next open simply replaces it.
		db_ihome = null;
	}

	private void close_db_log() {
		if (null != db_log)
			db_log.close();
		db_log = null;
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so usernames or sns with
	 * spaces or symbols form one SQL identifier; for example ab"c becomes "ab""c".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Restores every saved local account into UserManager: each row's password is decrypted, the
	 * user is registered, and the device fields are copied onto the UserInfo that UserManager then
	 * returns.
	 */
	public void add_all_local_users(Context context) {
		open_db_ihome(context);
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_localuser + ";", null);

		while (cursor.moveToNext()) {
			String username = cursor.getString(1);
			String password;
			// Sn and phone-number usernames are their own decryption key; all other names use MD5_PWD_KEY.
			if (MyUtils.isSn(username) || MyUtils.isPhoneNumber(username)) {
				// Long.parseLong is reached only after isSn or isPhoneNumber has accepted the
				// name, which is the same key choice putLoacalUserContentValues uses when
				// encrypting.
				password = MyCrypt.decrypt_passwd(Long.parseLong(username), cursor.getString(3));
			} else {
				password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(3));
			}
			cursor.getInt(6);
			UserManager.sharedUserManager().addUser(username, password);
			UserInfo uInfo = UserManager.sharedUserManager().findUserByName(username);
			// The device fields are copied only if UserManager now knows the user; otherwise the
			// row is skipped after addUser.
			if (null != uInfo) {
				uInfo.local_nickname = cursor.getString(2);
				uInfo.local_devsn = cursor.getLong(4);
				uInfo.local_vendorid = cursor.getString(5);
				uInfo.local_devtype = cursor.getInt(6);
				// Column 7 is the pad column; an empty string maps to 0xff, anything else is
				// parsed as a decimal int, so non-numeric text would throw here.
				String extType = cursor.getString(7);
				if (extType.length() == 0) {
					uInfo.local_devExtType = 0xff;
				} else {
					uInfo.local_devExtType = Integer.parseInt(extType);
				}
			}
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
	}

	/**
	 * Checks whether a table with the given name exists in the database.
	 * 
	 * @param tabName
	 *            table name
	 * @param db
	 *            database to look in
	 * @return true if the table exists
	 */
	public boolean tabIsExist(String tabName, SQLiteDatabase db) {
		// Counts sqlite_master entries of type table with the trimmed name, bound as a parameter;
		// a null or empty name returns false without a query, and any exception is printed and
		// also gives false.
		boolean result = false;
		if (TextUtils.isEmpty(tabName)) {
			return result;
		}
		Cursor cursor = null;
		SQLiteDatabase dbInfo = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			// The caller must pass an already open database; this method does not open or close db
			// itself.
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbInfo != null) {
				dbInfo.close();
			}
		}
		return result;
	}

	public void del_all_localuser(Context context) {
		open_db_ihome(context);
		// DELETE on a missing table would throw, so the existence check guards installs where
		// create_main_db has not yet run.
		boolean is_exist_local_table = tabIsExist(table_localuser, db_ihome);
		if (is_exist_local_table)
			db_ihome.execSQL("DELETE FROM " + table_localuser);
		close_db_ihome();
	}

	/**
	 * Appends one row per user without checking for an existing row of the same username, so
	 * repeated calls add duplicates.
	 */
	public void insert_localuser(Context context, List<UserInfo> users) {
		open_db_ihome(context);
		for (int i = 0; i < users.size(); i++) {
			UserInfo user = users.get(i);
			System.out.println("idx=" + i + ",username=" + user.username);
			ContentValues cv = new ContentValues();
			putLoacalUserContentValues(user, cv);
			db_ihome.insert(table_localuser, null, cv);
		}
		close_db_ihome();
	}

	/**
	 * Returns false only for a null user; otherwise the row is inserted and true is returned
	 * without checking the insert's result.
	 */
	public boolean insert_localuser(Context context, UserInfo user, String pad) {
		if (null == user) {
			return false;
		}
		open_db_ihome(context);
		ContentValues cv = new ContentValues();
		putLoacalUserContentValues(user, cv);
		db_ihome.insert(table_localuser, null, cv);
		close_db_ihome();
		return true;
	}

	/**
	 * Rewrites every column of the rows matching the username, but only if such a row exists; it
	 * never inserts, and the return value says whether the update was issued.
	 */
	public boolean update_localuser(Context context, UserInfo user) {
		if (null == user) {
			return false;
		}
		boolean isExeced = false;
		open_db_ihome(context);
		// existTabbleRow queries db_ihome directly, so it must run after open_db_ihome and before
		// close_db_ihome.
		if (existTabbleRow(table_localuser, table_localuser_username, user.username)) {
			ContentValues cv = new ContentValues();
			putLoacalUserContentValues(user, cv);
			db_ihome.update(table_localuser, cv, table_localuser_username + " = ?", new String[] { user.username });
			isExeced = true;
		}
		close_db_ihome();
		return isExeced;
	}

	/**
	 * Table and key are concatenated unquoted, so they must be plain identifiers; only the value
	 * is bound as a parameter.
	 */
	private boolean existTabbleRow(String table, String key, String key_value) {
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(key).append(" from ").append(table).append(" where ").append(key)
				.append("=?;");
		Cursor cursor = db_ihome.rawQuery(sql.toString(), new String[] { key_value });
		// Any number of matching rows counts as existing; the cursor is closed before returning.
		boolean exists = (cursor.getCount() >= 1);
		cursor.close();
		return exists;
	}

	/**
	 * Fills a local_user row; the password key choice mirrors add_all_local_users so a saved row
	 * decrypts back to the same text.
	 */
	private void putLoacalUserContentValues(UserInfo user, ContentValues cv) {
		cv.put(table_localuser_username, user.username);
		if (MyUtils.isSn(user.username) || MyUtils.isPhoneNumber(user.username)) {
			cv.put(table_localuser_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
		} else {
			cv.put(table_localuser_password, MyCrypt.encrypt_passwd(MD5_PWD_KEY, user.password));
		}
		cv.put(table_localuser_venderid, user.vendor_id);
		// Device data comes from the master device when there is one, otherwise from the user's
		// own local_ fields, so a user with no devices keeps what was loaded earlier.
		DevInfo master_dev = user.getMasterDeviceInfo();
		if (null != master_dev) {
			cv.put(table_localuser_nickname, user.local_nickname);
			cv.put(table_localuser_devsn, master_dev.sn);
			cv.put(table_localuser_dev_type, master_dev.sub_type);
			cv.put(table_localuser_pad, master_dev.ext_type);
		} else {
			cv.put(table_localuser_nickname, user.local_nickname);
			cv.put(table_localuser_devsn, user.local_devsn);
			cv.put(table_localuser_dev_type, user.local_devtype);
			cv.put(table_localuser_pad, user.local_devExtType);
		}
	}

	/**
	 * Reads every row of the user table into a UserInfo marked as logged in, with a single DevInfo
	 * for non-phone rows.
	 */
	public ArrayList<UserInfo> get_all_old_user(Context context) {
		open_db_ihome(context);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM user;", null);
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			String username = cursor.getString(1);
			String password = cursor.getString(2);
			String sn = cursor.getString(3);
			boolean current;
			current = (cursor.getInt(5) == 0) ? false : true;
			current = (cursor.getInt(4) == 0) ? false : true;

			user.username = username;
			user.last_err = current ? 1 : 0;
			user.is_login = true;
			// A value equal to FormatSn(0) marks a phone account; its key is the username with a 0
			// appended, so "123" would be decrypted with 1230.
			if (sn.equals(MyUtils.FormatSn(0))) {
				// When current is false the password is left empty instead of decrypted.
				user.password = current ? MyCrypt.decrypt_passwd(Long.parseLong(user.username + "0"), password) : "";
				user.is_phone_user = true;
			} else {
				user.password = current ? MyCrypt.decrypt_passwd(Long.parseLong(sn), password) : "";
				user.is_phone_user = false;

				user.num_dev = 1;
				user.dev = new DevInfo[user.num_dev];

				DevInfo dev = new DevInfo();
				dev.name = user.username;
				dev.sn = Long.parseLong(sn);
				// The device password is decrypted again here, with the sn as key for sn usernames
				// and MD5_PWD_KEY otherwise, and that value replaces the one set above.
				if (MyUtils.isSn(user.username))
					user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				else
					user.password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cursor.getString(2));
				dev.password = user.password;
				user.dev[0] = dev;
			}

			users.add(user);
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return users;
	}

	/**
	 * Requires db_ihome to be open; builds one user row and returns false without inserting when a
	 * phone account has a non-phone name or a device account has no devices.
	 */
	private boolean insert_user(UserInfo user, boolean is_current, int dev_type) {
		ContentValues cv = new ContentValues();
		cv.put(table_user_username, user.username);
		if (is_current) {
			// Before this row is marked current, every other row's current flag is reset, so
			// insert_user and update_user leave only one current row.
			cv.put(table_user_current, 1);
			db_ihome.execSQL("UPDATE " + table_user + " SET " + table_user_current + " = " + 0 + " WHERE "
					+ table_user_current + " = 1");
		} else {
			cv.put(table_user_current, 0);
		}

		cv.put(table_user_dev_type, dev_type);

		if (user.is_phone_user) {
			if (!MyUtils.isPhoneNumber(user.username))
				return false;
			cv.put(table_is_phone_user, 1);
			cv.put(table_user_sn_or_phone, user.username);
			// Phone accounts use the phone number itself as both the stored key column and the
			// encryption key.
			cv.put(table_user_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
		} else {
			cv.put(table_is_phone_user, 0);
			if (null == user.dev || user.num_dev <= 0)
				return false;
			// Device accounts store the first device's sn and encrypt the password with that sn.
			cv.put(table_user_sn_or_phone, user.dev[0].sn);
			cv.put(table_user_password, MyCrypt.encrypt_passwd(user.dev[0].sn, user.password));
		}

		db_ihome.insert(table_user, null, cv);
		return true;
	}

	/**
	 * Same rules as insert_user, but rewrites the existing row found by sn_or_phone instead of
	 * adding one.
	 */
	private boolean update_user(UserInfo user, boolean is_current, int dev_type) {
		ContentValues cv = new ContentValues();
		cv.put(table_user_username, user.username);
		if (is_current) {
			cv.put(table_user_current, 1);
			db_ihome.execSQL("UPDATE " + table_user + " SET " + table_user_current + " = " + 0 + " WHERE "
					+ table_user_current + " = 1");
		} else {
			cv.put(table_user_current, 0);
		}

		cv.put(table_user_dev_type, dev_type);

		if (user.is_phone_user) {
			if (!MyUtils.isPhoneNumber(user.username))
				return false;
			cv.put(table_is_phone_user, 1);
			cv.put(table_user_sn_or_phone, user.username);
			cv.put(table_user_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
			db_ihome.update(table_user, cv, table_user_sn_or_phone + " = ?", new String[] { user.username });
		} else {
			cv.put(table_is_phone_user, 0);
			if (null == user.dev || user.num_dev <= 0)
				return false;
			// The formatted sn is both the stored value and the WHERE match, the same text
			// update_or_insert_user looked up.
			String sn = MyUtils.FormatSn(user.dev[0].sn);
			cv.put(table_user_password, MyCrypt.encrypt_passwd(user.dev[0].sn, user.password));
			cv.put(table_user_sn_or_phone, sn);
			db_ihome.update(table_user, cv, table_user_sn_or_phone + " = ?", new String[] { sn });
		}
		return true;
	}

	/**
	 * Returns false for null or logged-out users and for device accounts without devices; the
	 * early device check closes the database before returning.
	 */
	public boolean update_or_insert_user(Context context, UserInfo user, boolean is_current, int dev_type) {
		if (null == user || !user.is_login)
			return false;
		open_db_ihome(context);
		String sn_or_phone;
		if (user.is_phone_user) {
			sn_or_phone = user.username;
		} else {
			if (null == user.dev || user.num_dev <= 0) {
				close_db_ihome();
				return false;
			}
			sn_or_phone = MyUtils.FormatSn(user.dev[0].sn);
		}
		boolean result;
		// The lookup value is bound as a parameter, so phone numbers and formatted sns need no
		// quoting.
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_user_sn_or_phone + " = ?;",
				new String[] { sn_or_phone });
		// An existing row leads to update_user, otherwise insert_user runs; both run while the
		// database is still open.
		result = (cursor.getCount() > 0) ? update_user(user, is_current, dev_type) : insert_user(user, is_current,
				dev_type);

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return result;
	}

	/**
	 * Maps every user row: column 3 is is_phone_user, column 4 the sn, column 5 the current flag
	 * and column 6 dev_type.
	 */
	public ArrayList<UserInfo> get_alluser(Context context) {
		open_db_ihome(context);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_user + ";", null);
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			user.username = cursor.getString(1);
			// Device accounts get one DevInfo whose sn is also the password key and whose sub_type
			// comes from dev_type.
			if (cursor.getInt(3) == 0) { ///< logged in through a device
				user.is_phone_user = false;
				user.num_dev = 1;
				user.dev = new DevInfo[user.num_dev];

				DevInfo dev = new DevInfo();
				dev.name = user.username;
				dev.sn = cursor.getLong(4);
				user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = user.password;
				dev.sub_type = cursor.getInt(6);
				user.dev[0] = dev;
			} else {
				// Phone rows whose username no longer passes isPhoneNumber are dropped, because
				// parsing it as a key would fail.
				if (!MyUtils.isPhoneNumber(user.username))
					continue;
				user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cursor.getString(2));
				user.is_phone_user = true;
			}

			// The stored current flag becomes is_login; it is 1 for at most the last row saved as
			// current.
			if (cursor.getInt(5) == 0)
				user.is_login = false;
			else
				user.is_login = true;
			users.add(user);
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return users;
	}

	/**
	 * Returns a new RingItem even when no row exists for the sn, leaving its fields at RingItem's
	 * defaults; only the first matching row is used.
	 */
	public RingItem getRingItem(Context context, long sn) {
		open_db_ihome(context);
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + store_notify_info + " WHERE  " + dev_sn + " = ? ;",
				new String[] { String.valueOf(sn) });
		RingItem item = new RingItem();
		if (cursor.moveToNext()) {
			item.name = cursor.getString(cursor.getColumnIndex(ring_name));
			item.uri = cursor.getString(cursor.getColumnIndex(uri));
		}
		cursor.close();
		close_db_ihome();
		return item;
	}

	/**
	 * Decides between insert and update by whether the stored item has an empty uri; getRingItem
	 * opens and closes the database itself, so this method opens it a second time afterwards.
	 */
	public boolean saveRingItem(Context context, long sn, RingItem item) {
		boolean insert = false;
		RingItem ringItem = getRingItem(context, sn);
		if (TextUtils.isEmpty(ringItem.uri))
			insert = true;
		open_db_ihome(context);
		ContentValues cv = new ContentValues();
		cv.put(ring_name, item.name);
		// sys_index and app_index are always written as -1 for items saved here.
		cv.put(sys_index, -1);
		cv.put(app_index, -1);
		cv.put(uri, item.uri);
		if (insert) {
			// The sn column is set only on insert; an update keeps the existing row's sn.
			cv.put(dev_sn, sn);
			db_ihome.insert(store_notify_info, null, cv);
		} else {
			db_ihome.update(store_notify_info, cv, dev_sn + " = ? ", new String[] { String.valueOf(sn) });
		}
		close_db_ihome();
		return true;
	}

	/**
	 * Deletes the row matched by phone number or formatted sn; the user must be non-null, and a
	 * device account without devices returns false.
	 */
	public boolean remove_user(Context context, UserInfo user) {
		open_db_ihome(context);
		String sn_or_phone;
		if (user.is_phone_user) {
			sn_or_phone = user.username;
		} else {
			if (null == user.dev || user.num_dev <= 0) {
				close_db_ihome();
				return false;
			}
			sn_or_phone = MyUtils.FormatSn(user.dev[0].sn);
		}
		db_ihome.delete(table_user, table_user_sn_or_phone + " = ?", new String[] { sn_or_phone });
		close_db_ihome();
		return true;
	}

	/**
	 * Same row mapping as get_alluser, limited to rows stored with is_phone_user = 1.
	 */
	public ArrayList<UserInfo> get_phone_user(Context context) {
		open_db_ihome(context);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 1;",
				null);
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			user.username = cursor.getString(1);
			if (cursor.getInt(3) == 0) { ///< logged in through a device
				user.is_phone_user = false;
				user.num_dev = 1;
				user.dev = new DevInfo[user.num_dev];

				DevInfo dev = new DevInfo();
				dev.name = user.username;
				dev.sn = cursor.getLong(4);
				user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = user.password;
				dev.sub_type = cursor.getInt(6);
				user.dev[0] = dev;
			} else {
				if (!MyUtils.isPhoneNumber(user.username))
					continue;
				user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cursor.getString(2));
				user.is_phone_user = true;
			}

			if (cursor.getInt(5) == 0)
				user.is_login = false;
			else
				user.is_login = true;
			users.add(user);
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return users;
	}

	/**
	 * Same row mapping as get_alluser, limited to rows stored with is_phone_user = 0.
	 */
	public ArrayList<UserInfo> get_device_user(Context context) {
		open_db_ihome(context);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 0;",
				null);
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			user.username = cursor.getString(1);
			if (cursor.getInt(3) == 0) { ///< logged in through a device
				user.is_phone_user = false;
				user.num_dev = 1;
				user.dev = new DevInfo[user.num_dev];

				DevInfo dev = new DevInfo();
				dev.name = user.username;
				dev.sn = cursor.getLong(4);
				user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = user.password;
				dev.sub_type = cursor.getInt(6);
				user.dev[0] = dev;
			} else {
				if (!MyUtils.isPhoneNumber(user.username))
					continue;
				user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cursor.getString(2));
				user.is_phone_user = true;
			}

			if (cursor.getInt(5) == 0)
				user.is_login = false;
			else
				user.is_login = true;
			users.add(user);
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return users;
	}

	public UserInfo get_current_user(Context context) {
		open_db_ihome(context);
		// Stays null when no row is flagged current; if several are, the last one read is
		// returned.
		UserInfo user = null;
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_user_current + " = 1;",
				null);
		while (cursor.moveToNext()) {
			user = new UserInfo();
			user.username = cursor.getString(1);
			if (cursor.getInt(3) == 0) { ///< logged in through a device
				user.is_phone_user = false;
				user.num_dev = 1;
				user.dev = new DevInfo[user.num_dev];

				DevInfo dev = new DevInfo();
				dev.name = user.username;
				// Unlike get_alluser, dev_type is not copied into sub_type here.
				dev.sn = cursor.getLong(4);
				user.password = MyCrypt.decrypt_passwd(dev.sn, cursor.getString(2));
				dev.password = user.password;
				user.dev[0] = dev;
			} else {
				if (!MyUtils.isPhoneNumber(user.username))
					continue;
				user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cursor.getString(2));
				user.is_phone_user = true;
			}

			if (cursor.getInt(5) == 0)
				user.is_login = false;
			else
				user.is_login = true;
		}

		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return user;
	}

	///< Alarm log tables, one per device sn
	public void initLog(Context context, long sn) {
		// Each device sn gets its own table named sn_ plus the formatted sn; the column order here
		// matches indices 1 to 8 read by get_logs, and this must run before the other log methods
		// for that sn, or their queries fail on a missing table.
		String str_sn = MyUtils.FormatSn(sn);
		open_db_log(context);
		db_log.execSQL("CREATE TABLE IF NOT EXISTS sn_" + str_sn + "(id integer primary key,"
				+ table_log_alarm_uuid + " integer," + table_log_alarm_isread + " integer,"
				+ table_log_alarm_type + " integer," + table_log_alarm_alarmid + " integer,"
				+ table_log_alarm_time + " integer," + table_log_alarm_duration + " integer,"
				+ table_log_arlam_name + " varchar," + table_log_alarm_msg + " varchar);");
		close_db_log();
	}

	public void insertLogs(Context context, long sn, AlarmMsg[] logs) {
		String str_sn = MyUtils.FormatSn(sn);
		// A null array returns before the log database is opened; rows are appended without
		// checking for an existing uuid.
		if (null == logs)
			return;
		open_db_log(context);
		for (int i = 0; i < logs.length; i++) {
			AlarmMsg log = logs[i];
			ContentValues cv = new ContentValues();
			cv.put(table_log_alarm_uuid, log.alarm_uuid);
			cv.put(table_log_alarm_isread, (log.is_read) ? 1 : 0);
			cv.put(table_log_alarm_type, log.alarm_type);
			cv.put(table_log_alarm_alarmid, log.alarm_id);
			cv.put(table_log_alarm_time, log.alarm_time);
			cv.put(table_log_alarm_duration, log.alarm_duration);
			cv.put(table_log_arlam_name, log.alarm_name);
			cv.put(table_log_alarm_msg, log.alarm_msg);
			db_log.insert("sn_" + str_sn, null, cv);
		}
		close_db_log();
	}

	public ArrayList<AlarmMsg> get_logs(Context context, long sn) {
		open_db_log(context);
		String str_sn = MyUtils.FormatSn(sn);
		// Newest alarm time first; time is stored as an integer and read back with getInt.
		Cursor cursor = db_log.rawQuery("SELECT * FROM sn_" + str_sn + " ORDER BY time DESC;", null);
		ArrayList<AlarmMsg> logs = new ArrayList<AlarmMsg>();
		while (cursor.moveToNext()) {
			AlarmMsg log = new AlarmMsg();
			log.alarm_uuid = cursor.getInt(1);
			log.is_read = cursor.getInt(2) == 0 ? false : true;
			log.alarm_type = cursor.getInt(3);
			log.alarm_id = cursor.getInt(4);
			log.alarm_time = cursor.getInt(5);
			log.alarm_duration = cursor.getInt(6);
			log.alarm_name = cursor.getString(7);
			log.alarm_msg = cursor.getString(8);
			logs.add(log);
		}
		if (!cursor.isClosed())
			cursor.close();
		close_db_log();
		return logs;
	}

	public int get_unread_logs(Context context, long sn) {
		open_db_log(context);
		String str_sn = MyUtils.FormatSn(sn);
		// Returns the number of rows still flagged unread for this device.
		Cursor cursor = db_log.rawQuery("SELECT * FROM sn_" + str_sn + " WHERE isread = 0;", null);
		int unreadlogs = cursor.getCount();
		if (!cursor.isClosed())
			cursor.close();
		close_db_log();
		return unreadlogs;
	}

	public int get_unread_logs(Context context, long sn, int local_id, int alarm_type) {
		open_db_log(context);
		String str_sn = MyUtils.FormatSn(sn);
		// local_id and alarm_type are ints, so concatenating them into the SQL needs no quoting.
		Cursor cursor = db_log.rawQuery("SELECT * FROM sn_" + str_sn + " WHERE isread = 0 " + "AND alarmid = "
				+ local_id + " AND type = " + alarm_type + ";", null);
		int unreadlogs = cursor.getCount();
		if (!cursor.isClosed())
			cursor.close();
		close_db_log();
		return unreadlogs;
	}

	public void delete_log(Context context, long sn, int uuid) {
		open_db_log(context);
		String str_sn = MyUtils.FormatSn(sn);
		// Removes every log row with this uuid; the uuid is bound as a string parameter.
		db_log.delete("sn_" + str_sn, "uuid = ?", new String[] { "" + uuid });
		close_db_log();
	}

	public void delete_log_by_local_id(Context context, long sn, int local_id) {
		open_db_log(context);
		String str_sn = MyUtils.FormatSn(sn);
		// Removes every log row carrying this alarm id.
		db_log.delete("sn_" + str_sn, "alarmid = ?", new String[] { "" + (local_id) });
		close_db_log();
	}

	public int set_log_read(Context context, long sn, int alarm_id) {
		String str_sn = MyUtils.FormatSn(sn);
		open_db_log(context);
		// Counts unread rows before the update runs, so the return value is the number newly
		// marked read; running the update first would always return 0.
		Cursor cursor = db_log.rawQuery("SELECT * FROM sn_" + str_sn + " WHERE isread = 0 " + "AND alarmid = "
				+ alarm_id + ";", null);
		int ret = cursor.getCount();
		db_log.execSQL("UPDATE sn_" + str_sn + " SET isread = 1 " + "WHERE alarmid = " + alarm_id);
		if (!cursor.isClosed())
			cursor.close();
		close_db_log();
		return ret;
	}

	public void set_all_log_read(Context context, long sn) {
		String str_sn = MyUtils.FormatSn(sn);
		open_db_log(context);
		// Marks every unread log of the device as read in one statement.
		db_log.execSQL("UPDATE sn_" + str_sn + " SET isread = 1 " + "WHERE isread = 0");
		close_db_log();
	}

	///< Push notice table of the given user
	public void create_msg_table(Context context, String username) {
		open_db_ihome(context);
		// The stored username decides which table every later notice call uses, until the next
		// call to this method.
		this.username = username;
		// Column order id, report_id, dev_sn, notice, details_url, type, format, read,
		// receipt_time matches indices 0 to 8 read in get_all_notice.
		String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table_name + username) + "(id integer primary key,"
				+ table_report_id + " char(8)," + table_dev_sn + " char(8)," + table_notice + " char(128),"
				+ table_details + " char(1024)," + table_msg_type + " char(4)," + table_msg_format + " char(4),"
				+ table_read + " char(1)," + table_receipt_time + " char(32));";

		db_ihome.execSQL(sql);
		close_db_ihome();
	}

	// All notices of the current user, newest first
	public ArrayList<NoticeNode> get_all_notice(Context context) {
		ArrayList<NoticeNode> notices = new ArrayList<NoticeNode>();
		// Notice and device-message methods all lock on this instance while they open, use and
		// close db_ihome.
		synchronized (this) {
			open_db_ihome(context);
			Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + quoteIdentifier(table_name + username) + ";", null);
			while (cursor.moveToNext()) {
				NoticeNode notice = new NoticeNode();
				notice.id = cursor.getInt(0);
				notice.username = username;
				notice.reportId = cursor.getLong(1);
				notice.sn = cursor.getLong(2);
				notice.notice = cursor.getString(3);
				notice.detailsUrl = cursor.getString(4);
				notice.noticeType = cursor.getInt(5);
				notice.noticeFormat = cursor.getInt(6);
				notice.read = cursor.getInt(7);
				notice.receiptTime = cursor.getString(8);
				notices.add(notice);
			}
			cursor.close();
			close_db_ihome();
		}
		// Reversing the order the rows came back in puts the last inserted notice first.
		Collections.reverse(notices);
		return notices;
	}

	public void insert(Context context, NoticeNode notice) {
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			// Values go into the table of the username set by create_msg_table, not a username
			// taken from the notice.
			contentValues.put(table_report_id, notice.reportId);
			contentValues.put(table_dev_sn, notice.sn);
			contentValues.put(table_notice, notice.notice);
			contentValues.put(table_details, notice.detailsUrl);
			contentValues.put(table_msg_type, notice.noticeType);
			contentValues.put(table_msg_format, notice.noticeFormat);
			contentValues.put(table_read, notice.read);
			contentValues.put(table_receipt_time, notice.receiptTime);

			db_ihome.insert(quoteIdentifier(table_name + username), null, contentValues);
			close_db_ihome();
		}
	}

	/**
	 * Sets the read flag of the notice with the given report id.
	 */
	public void update(Context context, int report_id, int read) {
		// Every row with this report id gets the new read value; the id is bound as a string.
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			contentValues.put(table_read, read);
			String where = table_report_id + "=?";
			String[] which = { "" + report_id };
			db_ihome.update(quoteIdentifier(table_name + username), contentValues, where, which);
			close_db_ihome();
		}
	}

	/**
	 * Loads every report_id and takes the maximum in Java; an empty table gives 0.
	 */
	public int getMaxReportId(Context context) {
		ArrayList<Integer> idList;
		int maxId = 0;
		synchronized (this) {
			open_db_ihome(context);
			Cursor cursor = db_ihome.rawQuery("SELECT report_id FROM " + quoteIdentifier(table_name + username) + ";", null);
			idList = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				idList.add(cursor.getInt(0));
			}
			cursor.close();
			close_db_ihome();
		}
		if (idList != null && idList.size() != 0)
			maxId = Collections.max(idList);
		return maxId;
	}

	/**
	 * Counts rows by selecting every id; it uses the table of the username set by
	 * create_msg_table.
	 */
	public int getSize(Context context) {
		int size = 0;
		synchronized (this) {
			open_db_ihome(context);
			Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + quoteIdentifier(table_name + username) + ";", null);
			size = cursor.getCount();

			cursor.close();
			close_db_ihome();
		}
		return size;
	}

	/**
	 * Deletes the notice with the given report id.
	 */
	public void delete(Context context, int report_id) {
		// Removes every notice row carrying this report id.
		synchronized (this) {
			open_db_ihome(context);
			String where = table_report_id + "=?";
			String[] which = { "" + report_id };
			db_ihome.delete(quoteIdentifier(table_name + username), where, which);
			close_db_ihome();
		}
	}

	/**
	 * Drops the prefixed table for the given username; DROP TABLE without IF EXISTS throws if that
	 * table is missing.
	 */
	public void deleteTable(Context context, String username) {
		synchronized (this) {
			open_db_ihome(context);
			db_ihome.execSQL("DROP TABLE " + quoteIdentifier(table_name + username));
			close_db_ihome();
		}
	}

	/**
	 * Unlike deleteTable, the name is used exactly as given, with no user_ prefix.
	 */
	public void DelTable(Context context, String username) {
		synchronized (this) {
			open_db_ihome(context);
			db_ihome.execSQL("DROP TABLE " + quoteIdentifier(username));
			close_db_ihome();
		}
	}

	///< Message table of a device, named after its sn
	public void createCmtTable(Context context, String dev_sn) {
		open_db_ihome(context);
		// Same layout as the notice table, but column 2 is cmt_sn and report_id is an integer;
		// getAllCmtMsg reads columns by these positions.
		String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table_name + dev_sn) + "(id integer primary key,"
				+ table_report_id + " integer," + table_cmt_sn + " char(16)," + table_notice + " char(128),"
				+ table_details + " char(1024)," + table_msg_type + " char(4)," + table_msg_format + " char(4),"
				+ table_read + " char(1)," + table_receipt_time + " char(32));";
		db_ihome.execSQL(sql);
		close_db_ihome();
	}

	// All messages of the device, newest first
	public ArrayList<NoticeNode> getAllCmtMsg(Context context, String dev_sn) {
		ArrayList<NoticeNode> notices = new ArrayList<NoticeNode>();
		synchronized (this) {
			open_db_ihome(context);
			Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + quoteIdentifier(table_name + dev_sn) + ";", null);
			while (cursor.moveToNext()) {
				NoticeNode notice = new NoticeNode();
				notice.id = cursor.getInt(0);
				// The username field carries the device sn that names the table.
				notice.username = dev_sn;
				notice.reportId = cursor.getLong(1);
				notice.sn = cursor.getLong(2);
				notice.notice = cursor.getString(3);
				notice.detailsUrl = cursor.getString(4);
				notice.noticeType = cursor.getInt(5);
				notice.noticeFormat = cursor.getInt(6);
				notice.read = cursor.getInt(7);
				notice.receiptTime = cursor.getString(8);
				notices.add(notice);
			}
			cursor.close();
			close_db_ihome();
		}
		Collections.reverse(notices);
		return notices;
	}

	/**
	 * Returns the uuid text from the last row read, or null when the table has no rows.
	 */
	public String get_old_uuid(Context context) {
		open_db_ihome(context);
		Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_phone_uuid + ";", null);
		int phone_num = cursor.getCount();
		String uuid_str = null;
		if (phone_num > 0) {
			while (cursor.moveToNext()) {
				uuid_str = cursor.getString(1);
			}
		}
		if (!cursor.isClosed())
			cursor.close();
		close_db_ihome();
		return uuid_str;
	}

	public ArrayList<NoticeNode> getunReadCmtMsg(Context context, String dev_sn) {
		ArrayList<NoticeNode> notices = new ArrayList<NoticeNode>();
		synchronized (this) {
			open_db_ihome(context);
			// Same mapping and ordering as getAllCmtMsg, limited to rows with read = 0.
			Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + quoteIdentifier(table_name + dev_sn) + " WHERE read=0;", null);
			while (cursor.moveToNext()) {
				NoticeNode notice = new NoticeNode();
				notice.id = cursor.getInt(0);
				notice.username = dev_sn;
				notice.reportId = cursor.getLong(1);
				notice.sn = cursor.getLong(2);
				notice.notice = cursor.getString(3);
				notice.detailsUrl = cursor.getString(4);
				notice.noticeType = cursor.getInt(5);
				notice.noticeFormat = cursor.getInt(6);
				notice.read = cursor.getInt(7);
				notice.receiptTime = cursor.getString(8);
				notices.add(notice);
			}
			cursor.close();
			close_db_ihome();
		}
		Collections.reverse(notices);
		return notices;
	}

	public void insertCmtMsg(Context context, NoticeNode notice, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			contentValues.put(table_report_id, notice.reportId);
			// The notice's sn is written to the cmt_sn column, which getMaxCmtReportId filters on.
			contentValues.put(table_cmt_sn, notice.sn);
			contentValues.put(table_notice, notice.notice);
			contentValues.put(table_details, notice.detailsUrl);
			contentValues.put(table_msg_type, notice.noticeType);
			contentValues.put(table_msg_format, notice.noticeFormat);
			contentValues.put(table_read, notice.read);
			contentValues.put(table_receipt_time, notice.receiptTime);

			db_ihome.insert(quoteIdentifier(table_name + dev_sn), null, contentValues);
			close_db_ihome();
		}
	}

	/**
	 * Marks the device message with the given report id as read.
	 */
	public void updateCmtRead(Context context, int report_id, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			// Always sets read to 1 for every row with this report id.
			contentValues.put(table_read, 1);
			String where = table_report_id + "=?";
			String[] which = { "" + report_id };
			db_ihome.update(quoteIdentifier(table_name + dev_sn), contentValues, where, which);
			close_db_ihome();
		}
	}

	public long getMaxCmtReportId(Context context, String dev_sn, String cmt_sn) {
		Cursor cursor;
		long maxId = 0;
		synchronized (this) {
			open_db_ihome(context);
			// MAX over the rows of one cmt_sn returns exactly one row, so the result is whatever
			// value that row holds.
			cursor = db_ihome.rawQuery("SELECT MAX(report_id) FROM " + quoteIdentifier(table_name + dev_sn) + " WHERE cmt_sn=?;",
					new String[] { cmt_sn });
			while (cursor.moveToNext()) {
				maxId = cursor.getLong(0);
			}
			cursor.close();
			close_db_ihome();
		}
		return maxId;
	}

	public int getMsgNumOfNotRead(Context context, String dev_sn) {
		int notReadNum = 0;
		synchronized (this) {
			open_db_ihome(context);
			// Counts unread device messages by selecting their report ids.
			Cursor cursor = db_ihome.rawQuery("SELECT report_id FROM " + quoteIdentifier(table_name + dev_sn) + " where read=0;", null);
			notReadNum = cursor.getCount();
			cursor.close();
			close_db_ihome();
		}
		return notReadNum;
	}

	public int getCmtMsgSize(Context context, String dev_sn) {
		int size = 0;
		synchronized (this) {
			open_db_ihome(context);
			// Counts every message row of the device table.
			Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + quoteIdentifier(table_name + dev_sn) + ";", null);
			size = cursor.getCount();

			cursor.close();
			close_db_ihome();
		}
		return size;
	}

	/**
	 * Deletes the device message with the given report id.
	 */
	public void deleteCmtMsg(Context context, int report_id, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			String where = table_report_id + "=?";
			String[] which = { "" + report_id };
			// Removes every device message carrying this report id.
			db_ihome.delete(quoteIdentifier(table_name + dev_sn), where, which);
			close_db_ihome();
		}
	}

	public void deleteCmtTable(Context context, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			// Drops the device message table; it throws if the table does not exist.
			db_ihome.execSQL("DROP TABLE " + quoteIdentifier(table_name + dev_sn));
			close_db_ihome();
		}
	}

	public void createCmtReprtIdTable(Context context, String dev_sn) {
		open_db_ihome(context);
		// Holds the last report id per cmt_sn for a device, read by getCmtMaxReportId and written
		// by the insert and update methods below.
		String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table_report_name + dev_sn) + "(id integer primary key,"
				+ table_report_id + " integer," + table_cmt_sn + " char(16));";
		db_ihome.execSQL(sql);
		close_db_ihome();
	}

	public void insertCmtReportId(Context context, long maxReportId, String cmt_sn, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			// Adds a row without checking for the cmt_sn; existCmtReportId tells whether a row is
			// already there for updateCmtReportId to rewrite.
			contentValues.put(table_report_id, maxReportId);
			contentValues.put(table_cmt_sn, cmt_sn);

			db_ihome.insert(quoteIdentifier(table_report_name + dev_sn), null, contentValues);
			close_db_ihome();
		}
	}

	public void updateCmtReportId(Context context, long report_id, String cmt_sn, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			ContentValues contentValues = new ContentValues();
			contentValues.put(table_report_id, report_id);
			String where = table_cmt_sn + "=?";
			String[] which = { cmt_sn };
			// Rewrites every row of this cmt_sn; nothing changes when none exists.
			db_ihome.update(quoteIdentifier(table_report_name + dev_sn), contentValues, where, which);
			close_db_ihome();
		}
	}

	public boolean existCmtReportId(Context context, String cmt_sn, String dev_sn) {
		// -1 is the sentinel getCmtMaxReportId returns when no row exists for the cmt_sn.
		long des = getCmtMaxReportId(context, cmt_sn, dev_sn);
		if (-1 == des)
			return false;
		return true;
	}

	// Returns -1 when no report id is stored for cmt_sn
	public long getCmtMaxReportId(Context context, String cmt_sn, String dev_sn) {
		// With several rows for one cmt_sn, the last one read is returned, not the largest.
		long reportId = -1;
		synchronized (this) {
			open_db_ihome(context);
			Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + quoteIdentifier(table_report_name + dev_sn)
					+ " WHERE " + table_cmt_sn + "=?;", new String[] { cmt_sn });
			while (cursor.moveToNext()) {
				reportId = cursor.getLong(0);
			}
			cursor.close();
			close_db_ihome();
		}
		return reportId;
	}

	public void deleteCmtReportId(Context context, String cmt_sn, String dev_sn) {
		synchronized (this) {
			open_db_ihome(context);
			String where = "cmt_sn=?";
			String[] which = { cmt_sn };
			// Removes every stored report id row for this cmt_sn.
			db_ihome.delete(quoteIdentifier(table_report_name + dev_sn), where, which);
			close_db_ihome();
		}
	}
}
