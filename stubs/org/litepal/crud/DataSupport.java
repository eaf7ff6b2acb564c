// Stand-in: LitePal is not served on any registry this build reaches. It keeps only the calls the app
// makes, on Android's SQLite: each model class is a table named after the class, with a column per field
// (int/long/double/boolean, their boxed forms, String, Date kept as milliseconds). A field named id of
// type int or long is the row id, assigned when the model is saved.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrodor.elvito.basic.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

	private static SQLiteOpenHelper helper;
	private static final Set<String> createdTables = new HashSet<String>();
	/**
	 * Only fields of these types are stored; in this stub a field of another type, such as float,
	 * short or char, is skipped and gets no column, whereas LitePal maps those types too.
	 */
	private static final List<Class<?>> TYPES = Arrays.<Class<?>> asList(int.class, Integer.class,
			long.class, Long.class, double.class, Double.class, boolean.class, Boolean.class,
			String.class, Date.class);

	public static Query select(String... columns) {
		return new Query().select(columns);
	}

	public static Query order(String column) {
		return new Query().order(column);
	}

	public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
		if (collection == null || collection.isEmpty()) {
			return;
		}
		SQLiteDatabase db = table(collection.iterator().next().getClass());
		db.beginTransaction();
		try {
			for (DataSupport model : collection) {
				model.insert(db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : fields(getClass())) {
				Object value = f.get(this);
				if (isIdField(f)) {
					idField = f;
					if (((Number) value).longValue() <= 0) {
						continue;
					}
				}
				if (value == null) {
					values.putNull(f.getName());
				} else if (value instanceof Date) {
					values.put(f.getName(), ((Date) value).getTime());
				} else if (value instanceof Boolean) {
					values.put(f.getName(), (Boolean) value);
				} else if (value instanceof Double) {
					values.put(f.getName(), (Double) value);
				} else if (value instanceof Number) {
					values.put(f.getName(), ((Number) value).longValue());
				} else {
					values.put(f.getName(), (String) value);
				}
			}
			long rowId = db.replace(getClass().getSimpleName(), null, values);
			if (idField != null && rowId > 0) {
				if (idField.getType() == int.class) {
					idField.setInt(this, (int) rowId);
				} else {
					idField.setLong(this, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** A query built by select/where/order and run by find. */
	public static class Query {
		private String[] columns;
		private String selection;
		private String[] args;
		private String orderBy;

		public Query select(String... columns) {
			this.columns = columns;
			return this;
		}

		public Query where(String... conditions) {
			if (conditions != null && conditions.length > 0) {
				selection = conditions[0];
				args = new String[conditions.length - 1];
				System.arraycopy(conditions, 1, args, 0, args.length);
			}
			return this;
		}

		public Query order(String column) {
			orderBy = column;
			return this;
		}

		public <T> List<T> find(Class<T> modelClass) {
			List<T> list = new ArrayList<T>();
			synchronized (DataSupport.class) {
				Cursor cursor = table(modelClass).query(modelClass.getSimpleName(), columns,
						selection, args, null, null, orderBy);
				try {
					List<Field> fields = fields(modelClass);
					while (cursor.moveToNext()) {
						T model = modelClass.newInstance();
						for (Field f : fields) {
							int i = cursor.getColumnIndex(f.getName());
							if (i >= 0 && !cursor.isNull(i)) {
								f.set(model, read(cursor, i, f.getType()));
							}
						}
						list.add(model);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					cursor.close();
				}
			}
			return list;
		}
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (type == Date.class) {
			return new Date(cursor.getLong(i));
		}
		return cursor.getString(i);
	}

	private static String sqlType(Class<?> type) {
		if (type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == String.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	private static boolean isIdField(Field f) {
		return f.getName().equals("id") && (f.getType() == int.class || f.getType() == long.class);
	}

	/** The storable fields of a model class and its model superclasses. */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c
				.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
						&& TYPES.contains(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/** The database, with the model's table created on first use. */
	private static synchronized SQLiteDatabase table(Class<?> modelClass) {
		if (helper == null) {
			// This stub creates nothing in onCreate and never upgrades: the version stays 1 and
			// each table is made on first use with CREATE TABLE IF NOT EXISTS, so a field added to
			// a model later never gets a column. LitePal instead builds and upgrades its tables
			// from the mappings and version in litepal.xml.
			helper = new SQLiteOpenHelper(BaseApplication.getInstance(), "litepal.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String name = modelClass.getSimpleName();
		if (createdTables.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
					.append(" (");
			String sep = "";
			for (Field f : fields(modelClass)) {
				sql.append(sep).append(f.getName()).append(' ');
				if (isIdField(f)) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(f.getType()));
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}
}
