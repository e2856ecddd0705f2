/*
 * Keeps message records in one SQLite table through a single shared helper, and turns query rows
 * back into MessageEntry objects. Writes (insert, update, deleteById) and reads (queryIds,
 * findById) first call acquireDatabase with a write or read flag and pair it with releaseDatabase
 * in finally. queryPending and queryExpired instead hand open cursors to the caller. Table,
 * column, SQL and log text all come from the decoded strings table. Because the columns array
 * lists fields in a fixed order, fromCursor can read them by index.
 */
package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import cn.jpush.android.util.Logger;

@SuppressWarnings("ALL")
public final class MessageStore
		extends SqliteHelperBase {

	/**
	 * volatile so that the unlocked null test in getInstance sees a fully built helper published
	 * by another thread.
	 */
	private static volatile MessageStore instance;
	private static final Object lock = new Object();

	private MessageStore(final Context context) {
		// Database name comes from strings[3], with no cursor factory and schema version 1.
		super(context, strings[3], null, 1);
	}

	public static MessageStore getInstance
			(final Context context) {
		// The outer check skips the lock once the helper exists. The inner check stops two threads
		// that both saw null from building two helpers. The application context is kept rather
		// than the caller's.
		if (null == MessageStore.instance) {
			synchronized (MessageStore.lock) {
				if (null == MessageStore.instance) {
					MessageStore.instance = new MessageStore
							(context.getApplicationContext());
				}
			}
		}
		return MessageStore.instance;
	}


	public final long insert
			(final long id,
			 final int type,
			 final int level,
			 final int status,
			 final String content,
			 final long create_time,
			 final long update_time) {
		// Stays 0 when acquireDatabase(true) refuses or the insert throws; otherwise it holds
		// whatever the insert call returned.
		long result = 0;
		if (this.acquireDatabase(true)) {
			try {
				ContentValues values = new ContentValues();
				// Each field goes under the key that the columns array lists at its matching
				// position, which lets fromCursor read the row back by fixed index.
				values.put(MessageStore.strings[1], id);
				values.put(MessageStore.strings[8], type);
				values.put(MessageStore.strings[9], level);
				values.put(MessageStore.strings[6], status);
				values.put(MessageStore.strings[4], content);
				values.put(MessageStore.strings[5], create_time);
				values.put(MessageStore.strings[7], update_time);
				SQLiteDatabase mWsdb = getWritableDatabase();
				String tbName = strings[0];
				if (!(mWsdb instanceof SQLiteDatabase)) {
					result = mWsdb.insert(tbName, null,values );
				} else {
					result = SQLiteInstrumentation.insert(mWsdb, tbName, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when the insert throws, so each successful acquire gets exactly one
				// release.
				this.releaseDatabase(true);
			}
		}
		return result;
	}


	public final long update
			(final long id,
			 final int type,
			 final int level,
			 final int status,
			 final String content,
			 final long create_time,
			 final long update_time) {
		long result = 0;
		if (this.acquireDatabase(true)) {
			try {
				// The row is picked by appending the numeric id straight after strings[11]. Every
				// column, the id included, is then overwritten with the given values.
				String selection = MessageStore.strings[11] +
						id;
				ContentValues values = new ContentValues();
				values.put(MessageStore.strings[1], id);
				values.put(MessageStore.strings[8], type);
				values.put(MessageStore.strings[9], level);
				values.put(MessageStore.strings[6], status);
				values.put(MessageStore.strings[4], content);
				values.put(MessageStore.strings[5], create_time);
				values.put(MessageStore.strings[7], update_time);
				SQLiteDatabase mWsdb = getWritableDatabase();
				String tbName = strings[0];
				if (!(mWsdb instanceof SQLiteDatabase)) {
					result = mWsdb.update(tbName, values, selection, null);
				} else {
					result = SQLiteInstrumentation.update(mWsdb, tbName, values, selection, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.releaseDatabase(true);
			}
		}
		// 0 when write access was refused or an exception was caught.
		return result;
	}

	public final int deleteById
			(final long id) {
		// The delete count is returned from inside try, yet finally still releases write access
		// before it leaves. The method returns 0 when access is refused or the delete throws.
		if (this.acquireDatabase(true)) {
			try {
				String selection = MessageStore.strings[11] +
						id;
				SQLiteDatabase mWsdb = getWritableDatabase();
				String tbName = strings[0];
				if (!(mWsdb instanceof SQLiteDatabase)) {
					return mWsdb.delete(tbName, selection, null);
				} else {
					return SQLiteInstrumentation.delete(mWsdb, tbName, selection, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.releaseDatabase(true);
			}
		}
		return 0;
	}

	/**
	 * Returns null when read access is refused, no rows come back or the query fails. Otherwise
	 * the array has one slot per row, filled at the cursor position, so three rows fill indices 0,
	 * 1 and 2.
	 */
	public final long[] queryIds() {
		long[] result = null;
		if (this.acquireDatabase(false)) {
			Cursor cursor = null;
			boolean mbMode = false;
			try {
				String[] columns = {MessageStore.strings[1]};
				String selection = "";
				SQLiteDatabase mWsdb = getReadableDatabase();
				String tbName = strings[0];
				if (!(mWsdb instanceof SQLiteDatabase)) {
					cursor = mWsdb.query(true, tbName,columns,selection,null,null,null,null,null);
				} else {
					cursor = SQLiteInstrumentation.query(mWsdb, true, tbName, columns, selection, null, null, null, null, null);
				}
				if (null != cursor &&
						cursor.getCount() > 0) {
					result = new long[cursor.getCount()];
					cursor.moveToFirst();
					do {
						result[cursor.getPosition()] = cursor.getLong(0);
					} while (cursor.moveToNext());
				}
				// After the ids are read, and with read access still held, write access is
				// requested and the statement in strings[2] runs. mbMode records whether that
				// acquire succeeded, so finally releases write access only then.
				mbMode = this.acquireDatabase(true);
				if (mbMode) {
					String sql = MessageStore.strings[2];
					mWsdb = getWritableDatabase();
					if (!(mWsdb instanceof SQLiteDatabase)) {
						mWsdb.execSQL(sql);
					} else {
						SQLiteInstrumentation.execSQL(mWsdb,sql);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				// The cursor closes first, then read access is released, then write access if it
				// was taken.
				this.releaseDatabase(false);
				if (mbMode) {
					this.releaseDatabase(true);
				}
			}
		}
		return result;
	}

	public final MessageEntry findById
			(final long id,
			 final int type) throws Exception {
		if (this.acquireDatabase(false)) {
			Cursor cursor = null;
			try {
				// Joins strings[11], the id, strings[12] and strings[13] with no separators added.
				String selection = MessageStore.strings[11] +
						id + MessageStore.strings[12] +
						MessageStore.strings[13];
				SQLiteDatabase mWsdb = getReadableDatabase();
				String tbName = strings[0];
				if (!(mWsdb instanceof SQLiteDatabase)) {
					cursor = mWsdb.query(true, tbName,columns,selection,null,null,null,null,null);
				} else {
					cursor = SQLiteInstrumentation.query(mWsdb , true, tbName, columns, selection, null, null, null, null, null);
				}
				if (null != cursor) {
					cursor.moveToFirst();
				}
				// fromCursor builds the entry before finally closes the cursor, since the return
				// value is evaluated before the finally block runs.
				return MessageStore.fromCursor(cursor);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				this.releaseDatabase(false);
			}
		} else {
			// Here a refusal of read access is thrown as an exception, not reported as a null or
			// zero result.
			throw new Exception(MessageStore.strings[10]);
		}
	}


	public final Cursor queryPending
			(final int type,
			 final long time) {
		// No acquireDatabase call guards this query. The returned cursor stays open and the caller
		// must close it. If the query throws, a warning is logged and null is returned.
		String selection = MessageStore.strings[22] +
				type + MessageStore.strings[20] +
				"" + time;
		try {
			SQLiteDatabase mWsdb = getReadableDatabase();
			String tbName = strings[0];
			if (!(mWsdb instanceof SQLiteDatabase)) {
				return mWsdb.query(true, tbName,columns,selection,null,null,null,null,null);
			} else {
				return SQLiteInstrumentation.query(mWsdb , true, tbName, columns, selection, null, null, null, null, null);
			}

		} catch (Exception e) {
			Logger.warn
					(MessageStore.strings[16],
							MessageStore.strings[21] +
									e.getMessage());
		}
		return null;
	}


	public final Cursor queryExpired
			(final long time,
			 final long timeout) {
		// Two bounds go into the text: time + timeout after strings[18], then time after
		// strings[20]. With time 1000 and timeout 500, the selection holds 1500 and then 1000. The
		// caller closes the cursor; on failure the result is null after a warning.
		String selection = MessageStore.strings[18] +
				(timeout + time) + MessageStore.strings[20] +
				"" + time;
		try {
			SQLiteDatabase mWsdb = getReadableDatabase();
			String tbName = strings[0];
			if (!(mWsdb instanceof SQLiteDatabase)) {
				return mWsdb.query(true, tbName,columns,selection,null,null,null,null,null);
			} else {
				return SQLiteInstrumentation.query(mWsdb , true, tbName, columns, selection, null, null, null, null, null);
			}
		} catch (Exception e) {
			Logger.warn
					(MessageStore.strings[16],
							MessageStore.strings[19] +
									e.getMessage());
		}
		return null;
	}


	/**
	 * Reads the cursor's current row, so the caller must position it first. Indices 1 to 7 follow
	 * the columns array, whose index 0 holds an extra column that is skipped.
	 */
	public static MessageEntry fromCursor
			(final Cursor cursor) {
		MessageEntry result = null;
		// A null or empty cursor yields null with a debug log. A failed read logs a warning and
		// also yields null, so callers cannot tell the two cases apart.
		if (null != cursor &&
				cursor.getCount() != 0) {
			try {
				result = new MessageEntry();
				result.setId(cursor.getLong(1));
				result.setType(cursor.getInt(2));
				result.setLevel(cursor.getInt(3));
				result.setStatus(cursor.getInt(4));
				result.setContent(cursor.getString(5));
				result.setCreateTime(cursor.getLong(6));
				result.setUpdateTime(cursor.getLong(7));
				Logger.info(MessageStore.strings[16],
						result.toString());
			} catch (Exception e) {
				e.getStackTrace();
				Logger.warn(MessageStore.strings[16],
						MessageStore.strings[24] +
								e.getMessage());
				result = null;
			}
		} else {
			Logger.debug(MessageStore.strings[16],
					MessageStore.strings[23]);
		}
		return result;
	}

	@Override
	public final void onCreate
			(final SQLiteDatabase db) {
		try {
			// Any exception here is caught and only logged at verbose level, so it never reaches
			// the caller.
			String sql = MessageStore.strings[15];
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		} catch (Exception e) {
			Logger.verbose(MessageStore.strings[16],
					MessageStore.strings[17]);
		}
	}

	@Override
	public final void onUpgrade
			(final SQLiteDatabase db,
			 final int oldVersion,
			 final int newVersion) {
		// Runs strings[14] and then onCreate whatever the two version numbers are. Unlike in
		// onCreate, an exception from this first statement is not caught.
		String sql = MessageStore.strings[14];
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			SQLiteInstrumentation.execSQL(db,sql);
		}
		this.onCreate(db);
	}

	/*解密后的字符串表*/
	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/*查询用的列*/
	private static final String[] columns = {
			decode(""),
			strings[1],
			strings[8],
			strings[9],
			strings[6],
			strings[4],
			strings[5],
			strings[7]
	};

	/*按位置循环异或解密*/
	private static String decode(final String encoded) {
		// Same position-cycled XOR as in MessageEntry but with the keys 65, 29, 92, 73 and 27. For
		// example, position 4 gives 4 % 5 = 4, which falls to the default key 27.
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 27;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
