/*
 * Stand-in for the afinal library's FinalDb: a small working replacement over android.database.sqlite
 * with only the members this app calls. One table per class, one column per plain field (String,
 * int, long, boolean as 0/1, float, double; other fields are not stored) named like the field, and
 * the @Id field, or else the field "id", as the TEXT primary key. Tables are made on first use.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String DB_NAME = "finaldb.db";

	private static FinalDb sInstance;

	private final Context mAppContext;
	private final SQLiteOpenHelper mHelper;
	private final Set<String> mTables = new HashSet<String>();

	private FinalDb(Context appContext) {
		mAppContext = appContext;
		mHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are made when a class is first used.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The one database of the application the context belongs to.
	 */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		if (sInstance == null || sInstance.mAppContext != app) {
			// A new application (as in each test) gets its own database; the old one is closed.
			if (sInstance != null) {
				sInstance.mHelper.close();
			}
			sInstance = new FinalDb(app);
		}
		return sInstance;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		getDb().insert(table(clazz), null, toValues(entity));
	}

	/**
	 * Writes every stored field of the row with the entity's key; nothing happens if the key is null.
	 */
	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		Field key = keyField(clazz);
		Object value = get(key, entity);
		if (value == null) {
			return;
		}
		getDb().update(table(clazz), toValues(entity), quote(key.getName()) + "=?",
				new String[] { String.valueOf(value) });
	}

	public <T> T findById(Object id, Class<T> clazz) {
		if (id == null) {
			return null;
		}
		String where = quote(keyField(clazz).getName()) + "=?";
		List<T> list = query(clazz, where, new String[] { String.valueOf(id) }, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	/**
	 * where and orderBy are SQL given by the caller, used as they are.
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return query(clazz, where, null, orderBy);
	}

	public void deleteAll(Class<?> clazz) {
		getDb().delete(table(clazz), null, null);
	}

	private synchronized SQLiteDatabase getDb() {
		return mHelper.getWritableDatabase();
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb().query(table(clazz), null, where, args, null, null, orderBy);
		try {
			List<Field> fields = fields(clazz);
			while (cursor.moveToNext()) {
				T entity = newInstance(clazz);
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0) {
						read(cursor, index, f, entity);
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The class's table name, creating the table if this database has not seen it yet.
	 */
	private synchronized String table(Class<?> clazz) {
		String name = quote(clazz.getName().replace('.', '_').replace('$', '_'));
		if (!mTables.contains(name)) {
			Field key = findKeyField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			sql.append(name).append(" (");
			boolean first = true;
			for (Field f : fields(clazz)) {
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(quote(f.getName())).append(' ');
				if (f.equals(key)) {
					// afinal makes an int, Integer, long or Long key an INTEGER PRIMARY KEY
					// AUTOINCREMENT column; this stub always uses TEXT.
					sql.append("TEXT PRIMARY KEY");
				} else {
					sql.append(columnType(f.getType()));
				}
			}
			sql.append(')');
			getDb().execSQL(sql.toString());
			mTables.add(name);
		}
		return name;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static boolean isStored(Field f) {
		int mod = f.getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
			return false;
		}
		Class<?> t = f.getType();
		return t == String.class || t == int.class || t == Integer.class || t == long.class
				|| t == Long.class || t == boolean.class || t == Boolean.class || t == float.class
				|| t == Float.class || t == double.class || t == Double.class;
	}

	/**
	 * The stored fields of the class and its superclasses.
	 */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (isStored(f)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * The @Id field, else the field named "id", else null.
	 */
	private static Field findKeyField(Class<?> clazz) {
		Field named = null;
		for (Field f : fields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (named == null && f.getName().equals("id")) {
				named = f;
			}
		}
		return named;
	}

	private static Field keyField(Class<?> clazz) {
		Field key = findKeyField(clazz);
		if (key == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @Id field and no field named id");
		}
		return key;
	}

	private static ContentValues toValues(Object entity) {
		ContentValues values = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			String name = quote(f.getName());
			Object value = get(f, entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			}
		}
		return values;
	}

	private static void read(Cursor cursor, int index, Field f, Object entity) {
		Class<?> t = f.getType();
		if (cursor.isNull(index)) {
			// Primitive fields keep their default value.
			if (!t.isPrimitive()) {
				set(f, entity, null);
			}
			return;
		}
		Object value;
		if (t == String.class) {
			value = cursor.getString(index);
		} else if (t == int.class || t == Integer.class) {
			value = cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			value = cursor.getLong(index);
		} else if (t == boolean.class || t == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			value = cursor.getFloat(index);
		} else {
			value = cursor.getDouble(index);
		}
		set(f, entity, value);
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz.getName(), e);
		}
	}
}
