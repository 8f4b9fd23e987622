/*
 * Maps the DBField-annotated fields of a subclass to database columns by reflection. getColumns
 * builds the column list, and the other methods walk that list in the same order, so value arrays
 * line up index by index with it. getColumnValues and setFromCursor convert in opposite
 * directions: dates become epoch seconds, booleans become 1 or 0, and Map, List or ITableRow
 * values become Java-serialized byte arrays. primaryKeyCondition builds a WHERE condition from the
 * key columns. A failure on one column is caught so the remaining columns are still processed.
 */
package com.eltetor.database.base;

import android.database.Cursor;

import com.eltetor.core.BaseModel;
import com.eltetor.database.interfaces.DBField;
import com.eltetor.database.interfaces.ITableRow;
import com.eltetor.database.interfaces.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class BaseTableRow extends BaseModel implements ITableRow {

	protected Object tag;

	public BaseTableRow() {

	}

	/**
	 * ANDs one equality per primary-key column, e.g. keys id=5 and code="a" give "(id=5 AND
	 * code='a')"; returns null when there are no key columns.
	 */
	public Condition primaryKeyCondition() {
		Condition cond = null;
		Column[] columns = getColumns();
		for (Column c : columns) {
			if (c.isPrimaryKey()) {
				try {
					// getField only finds public fields, so a key column backed by a non-public
					// field throws here and is left out of the condition.
					Field field = getClass().getField(c.getColumnName());
					Condition a;
					if (c.getColumnType().equals(String.class)) {
						a = Condition.COL(c.getColumnName()).EQ(
								field.get(this));
					} else {
						a = Condition.COL(c.getColumnName()).EQ(field.get(this));
					}
					if (cond == null) {
						cond = a;
					} else {
						cond = cond.AND(a);
					}
				} catch (Exception e) {
				}
			}
		}
		return cond;
	}

	/**
	 * Uses getDeclaredFields, so annotated fields inherited from a superclass are not listed.
	 */
	public Column[] getColumns() {
		Field[] fields = getClass().getDeclaredFields();
		List<Column> columns = new ArrayList<Column>();
		for (Field field : fields) {
			if (field.isAnnotationPresent(DBField.class)) {
				String name = field.getName();
				Class<?> classType = field.getType();
				Column col = new Column();
				col.setColumnName(name);
				col.setColumnType(classType);
				if (field.isAnnotationPresent(PrimaryKey.class)) {
					col.setPrimaryKey(true);
				} else {
					col.setPrimaryKey(false);
				}
				columns.add(col);
			}
		}
		return columns.toArray(new Column[columns.size()]);
	}

	/**
	 * Each entry is converted for storage, and its index matches the column at the same index in
	 * getColumns.
	 */
	public Object[] getColumnValues() {
		Column[] cols = getColumns();
		Object[] values = new Object[cols.length];
		int ii = 0;
		for (Column c : cols) {
			try {
				Field field = getClass().getField(c.getColumnName());
				Object obj = field.get(this);
				// A null field value fails the getClass call below, and the outer catch stores
				// null for that column.
				if (obj instanceof Date) {
					// Stores whole seconds, e.g. 1500 ms becomes 1.
					values[ii++] = ((Date) obj).getTime() / 1000;
				} else if (obj.getClass().equals(boolean.class)
						|| obj.getClass().equals(Boolean.class)) {
					values[ii++] = (Boolean) obj ? 1 : 0;
				} else if (obj instanceof Map || obj instanceof List
						|| obj instanceof ITableRow) {
					// The object is written with Java serialization, so it and everything it
					// references must be Serializable or this column gets null.
					ObjectOutputStream oos = null;
					ByteArrayOutputStream bos = null;
					try {
						bos = new ByteArrayOutputStream();
						oos = new ObjectOutputStream(bos);
						oos.writeObject(obj);
						byte[] bytes = bos.toByteArray();
						values[ii++] = bytes;
					} catch (Exception e) {
						// keep the remaining values aligned with their columns
						values[ii++] = null;
					} finally {
						try {
							oos.close();
						} catch (Exception e) {
						}
						try {
							bos.close();
						} catch (Exception e) {
						}
					}
				} else {
					values[ii++] = obj;
				}
			} catch (Exception e) {
				// Also reached when the field is not public, so the slot still advances and later
				// values stay aligned.
				values[ii++] = null;
			}
		}
		return values;
	}

	/**
	 * Null values become empty strings; other values use String.valueOf.
	 */
	public String[] getColumnValuesAsString() {
		Object[] values = getColumnValues();
		String[] value_strs = new String[values.length];
		int ii = 0;
		for (Object value : values) {
			if (value == null) {
				value_strs[ii++] = "";
			} else {
				value_strs[ii++] = String.valueOf(value);
			}
		}
		return value_strs;
	}

	/**
	 * Fills fields from the cursor's current row by column name; a column whose conversion throws
	 * keeps its previous field value.
	 */
	public void setFromCursor(Cursor cursor) {
		try {
			for (Column c : getColumns()) {
				try {
					Class<?> classType = c.getColumnType();
					String col_name = c.getColumnName();
					Field field = null;
					try {
						field = getClass().getField(col_name);
					} catch (NoSuchFieldException nfe) {
						continue;
					}
					if (classType.equals(String.class)) {
						String str = cursor.getString(cursor
								.getColumnIndex(col_name));
						field.set(this, str);
					} else if (classType.equals(Date.class)) {
						String str = cursor.getString(cursor
								.getColumnIndex(col_name));
						// A null cell, a zero or a negative number leaves the field unchanged.
						if (str != null) {
							try {
								long value = Long.valueOf(str);
								// For example, "86400" has 5 digits, so it is read as seconds and
								// becomes 86400000 ms.
								if (value > 0) {
									// values shorter than 13 digits are seconds, not milliseconds
									if (str.length() < 13) {
										value *= 1000;
									}
									field.set(this, new Date(value));
								}
							} catch (Exception e) {
								// Non-numeric text is parsed in this pattern instead; if that also
								// fails, the per-column catch leaves the field unchanged.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date dt = sdf.parse(str);
								field.set(this, dt);
							}
						}
					} else if (classType.equals(int.class)
							|| classType.equals(Integer.class)) {
						int value = cursor.getInt(cursor
								.getColumnIndex(col_name));
						field.set(this, value);
					} else if (classType.equals(long.class)
							|| classType.equals(Long.class)) {
						long value = cursor.getLong(cursor
								.getColumnIndex(col_name));
						field.set(this, value);
					} else if (classType.equals(boolean.class)
							|| classType.equals(Boolean.class)) {
						String str = cursor.getString(cursor
								.getColumnIndex(col_name));
						if (str != null) {
							// Only the text "1" gives true; any other non-null text gives false.
							boolean value = Boolean.valueOf(str.equals("1") ? "true" : "false");
							field.set(this, value);
						}
					} else if (classType.equals(double.class)
							|| classType.equals(Double.class)) {
						String str = cursor.getString(cursor
								.getColumnIndex(col_name));
						// A null cell skips the column rather than assigning, so the field keeps
						// its value.
						if (str == null)
							continue;
						double value = Double.valueOf(str);
						field.set(this, value);
					} else if (classType.equals(float.class)
							|| classType.equals(Float.class)) {
						String str = cursor.getString(cursor
								.getColumnIndex(col_name));
						if (str == null)
							continue;
						float value = Float.valueOf(str);
						field.set(this, value);
					} else if (classType.equals(Object.class)
							|| Map.class.isAssignableFrom(classType)
							|| List.class.isAssignableFrom(classType)
							|| ITableRow.class.isAssignableFrom(classType)) {
						byte[] blob = null;
						ObjectInputStream ois = null;
						ByteArrayInputStream bis = null;
						try {
							blob = cursor.getBlob(cursor
									.getColumnIndex(col_name));
							// A null blob clears the field, unlike the numeric and boolean
							// branches, which skip null cells.
							if (blob == null) {
								field.set(this, null);
								continue;
							}
							bis = new ByteArrayInputStream(blob);
							ois = new ObjectInputStream(bis);
							Object obj = ois.readObject();
							field.set(this, obj);
						} catch (Exception e) {

						} finally {
							try {
								bis.close();
								ois.close();
							} catch (Exception e2) {
							}
						}
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}
	}

}
