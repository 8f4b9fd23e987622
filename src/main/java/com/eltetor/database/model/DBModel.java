/*
 * Base for persistable models: it derives a table's columns from the object's own fields, compares
 * table identity and layout with another model, and fills the fields from one row of an Android
 * Cursor. getColumns turns each field from getFields into a Column named after the field, and
 * isTableChange compares two such column sets. setModelByCursor finds each field's column by the
 * field's name and converts the value by the field's Java type. Blob columns are read as
 * Java-serialized maps or lists and rebuilt into BaseModel instances where the field type asks for
 * them. A failure on one field is logged and the remaining fields still load.
 */
package com.eltetor.database.model;

import android.database.Cursor;

import com.eltetor.common.DateUtil;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 数据库基本模型
 * 
 */
public abstract class DBModel extends BaseModel implements IBaseDBModel {

    /**
     * Builds one Column per field, in the order getFields returns them, using the field name as
     * the column name.
     */
    @Override
    public Column[] getColumns() {
        Field[] fields = getFields();
        Column[] columns = new Column[fields.length];
        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            Class<?> clazz = field.getType();
            String columnName = field.getName();
            columns[i] = new Column(clazz, columnName);
        }
        return columns;
    }

    @Override
    public boolean isSameTable(IBaseDBModel model) {
        // Any exception from either getTableName call, including a null model, counts as a
        // different table.
        boolean r = false;
        try {
            r = model.getTableName().equals(this.getTableName());
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    @Override
    public boolean isTableChange(IBaseDBModel model) {
        // Reports a change when the column counts differ, or when any column of the other model
        // has no equal (same name and type) in this model's columns. Order is ignored: {id
        // INTEGER, name TEXT} against {name TEXT, id INTEGER} gives false, while retyping name to
        // INTEGER gives true.
        boolean r = false;
        Column[] columns1 = model.getColumns();
        Column[] columns2 = this.getColumns();

        if (columns1.length == columns2.length) {
            for (Column column : columns1) {
                if (!Arrays.asList(columns2).contains(column)) {
                    r = true;
                    break;
                }
            }
        }

        else {
            r = true;
        }
        return r;
    }

    @Override
    public Object getColumnValue(String key) {
        // Reads the field's current value by name through the inherited getValueByName.
        return getValueByName(key);
    }

    /**
     * Expects the cursor to be positioned on a row and its column names to match this object's
     * field names. Each field is handled independently, so a column that fails to read leaves only
     * that field unchanged.
     */
    public void setModelByCursor(Cursor cursor) {
        try {
            Field[] fields = getFields();
            for (Field field : fields) {
                // A failure inside this block is logged with the field name and the loop moves on
                // to the next field.
                try {
                    Class<?> type = field.getType();
                    if (type.equals(String.class)) {
                        field.set(this,
                                cursor.getString(cursor.getColumnIndex(field
                                        .getName())));
                    } else {
                        if (type.equals(int.class) || type.equals(Integer.class)) {
                            int v;
                            // Reads the column as a number first; if the cursor throws, it rereads
                            // it as text and parses it, so "42" gives 42. Null text gives 0, and
                            // text that does not parse propagates to the per-field catch, leaving
                            // the field as it was.
                            try {
                                v = cursor.getInt(cursor.getColumnIndex(field.getName()));
                            } catch (Exception e1) {
                                try {
                                    String sv = cursor.getString(cursor.getColumnIndex(field.getName()));
                                    v = sv != null ? Integer.valueOf(sv) : 0;
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }
                            field.set(this, v);
                        } else if (type.equals(double.class)
                                || type.equals(Double.class)) {
                            // Uses the same numeric-then-text fallback as the int branch, with
                            // null text giving 0.0.
                            double v;
                            try {
                                v = cursor.getDouble(cursor.getColumnIndex(field.getName()));
                            } catch (Exception e1) {
                                try {
                                    String sv = cursor.getString(cursor.getColumnIndex(field.getName()));
                                    v = sv != null ? Double.valueOf(sv) : 0;
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }
                            field.set(this, v);
                        } else if (type.equals(float.class)
                                || type.equals(Float.class)) {
                            // Uses the same numeric-then-text fallback as the int branch, with
                            // null text giving 0.0f.
                            float v;
                            try {
                                v = cursor.getFloat(cursor.getColumnIndex(field.getName()));
                            } catch (Exception e1) {
                                try {
                                    String sv = cursor.getString(cursor.getColumnIndex(field.getName()));
                                    v = sv != null ? Float.valueOf(sv) : 0;
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }
                            field.set(this, v);
                        } else if (type.equals(Date.class)) {
                            // A numeric column is taken as seconds since the epoch and multiplied
                            // by 1000 for milliseconds, so 86400 becomes 86,400,000 ms, one day
                            // after the epoch. A text column forces timeStamp to 0.
                            int dateIndex = cursor.getColumnIndex(field.getName());
                            long timeStamp = cursor.getType(dateIndex) == Cursor.FIELD_TYPE_STRING
                                    ? 0 : cursor.getLong(dateIndex) * 1000;
                            // A text value, zero or a negative value falls through to parsing the
                            // column as text.
                            if (timeStamp > 0)
                                field.set(this, new Date(timeStamp));
                            else{
                            	String dateString = cursor.getString(cursor
                                        .getColumnIndex(field.getName()));
                            	// Tries patterns from most to least detailed: date and time with
                            	// seconds, then without seconds, then a dashed date, then an
                            	// eight-digit compact date. If every pattern yields null, the
                            	// field is set to null.
                            	Date date = DateUtil.String2Date(dateString, "yyyy-MM-dd HH:mm:ss");
                            	if(date==null){
                            		date = DateUtil.String2Date(dateString, "yyyy-MM-dd HH:mm");
                            		if(date==null){
                            			date = DateUtil.String2Date(dateString, "yyyy-MM-dd");
                            			if(date==null){
                            				date = DateUtil.String2Date(dateString, "yyyyMMdd");
                            			}
                            		}
                            	}
                                field.set(this, date);
                            }
                                
                        } else if (type.equals(long.class)
                                || type.equals(Long.class)) {
                            // Uses the same numeric-then-text fallback as the int branch, with
                            // null text giving 0L.
                            long v;
                            try {
                                v = cursor.getLong(cursor.getColumnIndex(field.getName()));
                            } catch (Exception e1) {
                                try {
                                    String sv = cursor.getString(cursor.getColumnIndex(field.getName()));
                                    v = sv != null ? Long.valueOf(sv) : 0;
                                } catch (Exception e2) {
                                    throw e2;
                                }
                            }
                            field.set(this, v);
                        } else if (type.equals(boolean.class)
                                || type.equals(Boolean.class)) {
                            // Only the exact strings "1" and "true" give true, and any other text
                            // gives false. A null column leaves the field untouched.
                            String value = cursor.getString(cursor.getColumnIndex(field.getName()));
                            if(value!=null){
                            	boolean b = value.equals("1") || value.equals("true") ? true : false;
                                field.set(this, b);
                            }
                            
                        } else if (BaseModel.class
                                .isAssignableFrom(type)
                                || Map.class.isAssignableFrom(type)) {
                            // The blob is Java-serialized bytes that must decode to a Map. A
                            // BaseModel field gets a new instance of its type filled from that
                            // map, and a Map field gets the map itself. A decoded object that is
                            // not a Map leaves the field unchanged, and a null blob sets the field
                            // to null.
                            ObjectInputStream ois = null;
                            ByteArrayInputStream bis = null;
                            try {
                                byte[] bytes = cursor.getBlob(cursor.getColumnIndex(field.getName()));
                                if(bytes!=null){
                                    bis = new ByteArrayInputStream(bytes);
                                    ois = new ObjectInputStream(bis);
                                    Object object = ois.readObject();
                                    if (object instanceof Map) {
                                        if (BaseModel.class.isAssignableFrom(type)) {
                                            // Builds the instance through the first entry of
                                            // getConstructors(), supplying a placeholder argument
                                            // for each of its parameters.
                                            Constructor<?> constructor = type
                                                    .getConstructors()[0];
                                            Class<?>[] cls = constructor
                                                    .getParameterTypes();
                                            List<Object> params = new ArrayList<Object>();
                                            for (Class<?> cl : cls) {
                                                Object param = null;
                                                // Reference-type parameters receive null. Primitive
                                                // ones get their default value (0, false).
                                                if (cl.isPrimitive()) {
                                                    param = Array.get(Array.newInstance(cl, 1), 0);
                                                }
                                                params.add(param);
                                            }
                                            BaseModel model;
                                            // A constructor with no parameters is called without
                                            // arguments.
                                            if (params.size() > 0)
                                                model = (BaseModel) constructor
                                                        .newInstance(params
                                                                .toArray());
                                            else
                                                model = (BaseModel) constructor
                                                        .newInstance();
                                            // The new instance takes its field values from the
                                            // deserialized map.
                                            model.setModelByMap((Map) object);
                                            field.set(this, model);
                                        } else
                                            field.set(this, object);
                                    }
                                }
                                else
                                	field.set(this, null);
                            } catch (Exception e) {
                                // Deserialization or construction errors are only logged, so the
                                // field keeps its previous value.
                                logErr(e);
                            } finally {
                                // Closes the streams and discards any exception from closing.
                                try {
                                    bis.close();
                                    ois.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                        else if (List.class.isAssignableFrom(type)) {
                            // The blob must decode to a List. When the field is declared as
                            // List<X> with X a BaseModel subclass, each Map element is rebuilt
                            // into an X. Any other element type leaves the decoded list as it is,
                            // and a null blob sets the field to null.
                            ObjectInputStream ois = null;
                            ByteArrayInputStream bis = null;
                            try {
                                byte[] bytes = cursor.getBlob(cursor.getColumnIndex(field.getName()));
                                if(bytes!=null){
                                    bis = new ByteArrayInputStream(bytes);
                                    ois = new ObjectInputStream(bis);
                                    Object object = ois.readObject();
                                    if (object instanceof List) {
                                        Type tp = field.getGenericType();
                                        if(tp!=null&&tp instanceof ParameterizedType){
                                            try {
                                                ParameterizedType pt=(ParameterizedType)tp;  
                                                // A type argument that is not a plain Class, such as
                                                // a wildcard, throws ClassCastException here; the
                                                // catch below then stores the raw list.
                                                Class<?> genericClazz = (Class<?>)pt.getActualTypeArguments()[0];
                                                if(genericClazz!=null&&BaseModel.class
                                                        .isAssignableFrom(genericClazz)){
                                                    List<?> list = (List<?>)object;
                                                    List<BaseModel> models = new ArrayList<BaseModel>();
                                                    // Tracks whether every element converted. For [map,
                                                    // map, "x"] the loop stores the raw list on reaching
                                                    // "x" and stops, so the converted models are
                                                    // discarded.
                                                    boolean allMaps = true;
                                                    for(int i = 0; i<list.size(); ++i){
                                                        Object ob = list.get(i);
                                                        if(ob instanceof Map){
                                                            // Each Map element is rebuilt the same way as the
                                                            // single-model branch above: first public
                                                            // constructor, placeholder arguments, then
                                                            // setModelByMap.
                                                            Constructor<?> constructor = genericClazz
                                                                    .getConstructors()[0];
                                                            Class<?>[] cls = constructor
                                                                    .getParameterTypes();
                                                            List<Object> params = new ArrayList<Object>();
                                                            for (Class<?> cl : cls) {
                                                                Object param = null;
                                                                if (cl.isPrimitive()) {
                                                                    param = Array.get(Array.newInstance(cl, 1), 0);
                                                                }
                                                                params.add(param);
                                                            }
                                                            BaseModel model;
                                                            if (params.size() > 0)
                                                                model = (BaseModel) constructor
                                                                        .newInstance(params
                                                                                .toArray());
                                                            else
                                                                model = (BaseModel) constructor
                                                                        .newInstance();
                                                            model.setModelByMap((Map) ob);
                                                            models.add(model);
                                                        }
                                                        else {
                                                            // 含有非Map元素时保留原始列表
                                                            field.set(this, object);
                                                            allMaps = false;
                                                            break;
                                                        }
                                                    }
                                                    // Only a fully converted list replaces the raw one;
                                                    // an empty decoded list leaves allMaps true and
                                                    // assigns an empty models list.
                                                    if (allMaps)
                                                        field.set(this, models);
                                                }
                                                else
                                                    field.set(this, object);
                                            } catch (Exception e) {
                                                // Any reflection or conversion failure falls back to
                                                // storing the decoded list unconverted.
                                                logErr(e);
                                                field.set(this, object);
                                            }
                                        }
                                    }
                                }
                                else
                                    field.set(this, null);
                            } catch (Exception e) {
                                logErr(e);
                            } finally {
                                try {
                                    bis.close();
                                    ois.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Records which field failed so the remaining fields can still be loaded.
                    LogUtil.LogErr(getClass(), field.getName(), e);
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-field handling, such as an exception from
            // getFields.
            logErr(e);
        }
    }

    /**
     * Models that do not override this report table version 0.
     */
    @Override
    public int getTableVersion() {
        return 0;
    }

}
