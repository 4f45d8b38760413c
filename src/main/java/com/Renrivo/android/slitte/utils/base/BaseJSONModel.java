package com.Renrivo.android.slitte.utils.base;

import com.Renrivo.android.helpers.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Basis der JSON-Modelle: die Felder der Unterklasse heissen wie die JSON-Keys und werden per Reflection
 * aus einem JSONObject gefuellt bzw. wieder als JSONObject geschrieben.
 * 
 * JSON-Felder sind alle Instanzfelder der Unterklassen (bis hinauf zu BaseJSONModel), ausser static, transient,
 * synthetic und den Hilfsfeldern fuer die Anzeige (Name beginnt mit "m_" oder "m" + Grossbuchstabe, z.B. mIsHeadline).
 * 
 * Unterstuetzte Typen: int, long, double, boolean (auch als Wrapper), String, BaseJSONModel-Unterklassen
 * (ueber deren Konstruktor (JSONObject)) und ArrayList/List mit String, Integer oder BaseJSONModel-Unterklassen.
 * 
 * Deklariert die Klasse des Feldes eine Methode fillCollection(String, JSONArray), fuellt sie die Liste selbst:
 * sie wird mit dem Key und dem JSONArray aufgerufen, statt die Liste hier zu fuellen.
 */
public abstract class BaseJSONModel
{
	private static final String FILL_COLLECTION = "fillCollection";

	/**
	 * Fields keep their Java defaults.
	 */
	public BaseJSONModel()
	{
		Logger.enter();
	}

	/**
	 * fuellt die Felder, deren Namen als Key im JSON vorkommen; fehlende Keys und null-Werte lassen das Feld unveraendert
	 * 
	 * @param _json JSON-Objekt
	 * @throws Exception wenn ein Wert nicht zum Typ des Feldes passt
	 */
	public BaseJSONModel(JSONObject _json) throws Exception
	{
		Logger.enter();

		for (Field field : getJSONFields())
		{
			String strName = field.getName();
			// Missing and null keys are skipped, so a primitive field never receives null.
			if (!_json.has(strName) || _json.isNull(strName))
			{
				continue;
			}

			Class<?> type = field.getType();
			if (List.class.isAssignableFrom(type))
			{
				JSONArray jaValues = _json.getJSONArray(strName);
				// Looks only in the class that declares the field, not in its superclasses. It is
				// called once for every list field, with that field's name.
				Method fillCollection = getFillCollectionMethod(field.getDeclaringClass());
				if (fillCollection != null)
				{
					// die Unterklasse fuellt ihre Liste selbst
					fillCollection.setAccessible(true);
					try
					{
						// The field is not assigned here; fillCollection has to set it itself.
						fillCollection.invoke(this, strName, jaValues);
					}
					catch (InvocationTargetException e)
					{
						// Hands the exception thrown inside fillCollection to the caller instead
						// of the reflection wrapper.
						throw unwrap(e);
					}
				}
				else
				{
					// Always sets an ArrayList, so the field must be declared as List or
					// ArrayList.
					field.set(this, readList(jaValues, getElementType(field)));
				}
			}
			else
			{
				// Uses the throwing getters, so a value that cannot be coerced to the field type
				// raises JSONException.
				field.set(this, readValue(_json, strName, type));
			}
		}
	}

	/**
	 * schreibt die JSON-Felder unter ihrem Namen; Felder mit null werden weggelassen
	 * 
	 * @return JSON-Objekt des Modells
	 * @throws Exception bei nicht unterstuetzten Feldtypen
	 */
	public JSONObject toJson() throws Exception
	{
		Logger.enter();

		JSONObject json = new JSONObject();
		for (Field field : getJSONFields())
		{
			Object value = field.get(this);
			if (value == null)
			{
				continue;
			}

			if (value instanceof List)
			{
				JSONArray jaValues = new JSONArray();
				for (Object item : (List<?>) value)
				{
					jaValues.put(writeValue(item));
				}
				json.put(field.getName(), jaValues);
			}
			else
			{
				json.put(field.getName(), writeValue(value));
			}
		}
		return json;
	}

	/**
	 * alle JSON-Felder der Unterklassen, von der konkreten Klasse bis unter BaseJSONModel
	 */
	private ArrayList<Field> getJSONFields()
	{
		ArrayList<Field> alFields = new ArrayList<Field>();
		// Walks up from the concrete class, so subclass fields come before inherited ones.
		for (Class<?> cls = getClass(); cls != BaseJSONModel.class; cls = cls.getSuperclass())
		{
			for (Field field : cls.getDeclaredFields())
			{
				int iModifiers = field.getModifiers();
				if (Modifier.isStatic(iModifiers) || Modifier.isTransient(iModifiers) || field.isSynthetic() || isViewField(field.getName()))
				{
					continue;
				}
				// Needed so private fields can be read and written.
				field.setAccessible(true);
				alFields.add(field);
			}
		}
		return alFields;
	}

	/**
	 * Hilfsfelder fuer die Anzeige (m_ViewTimeString, mIsHeadline) gehoeren nicht zum JSON
	 */
	private static boolean isViewField(String _strName)
	{
		// Example: "mIsHeadline" and "m_ViewTimeString" are skipped, while "m", "mode" and "mail"
		// stay JSON fields.
		return _strName.length() > 1 && _strName.charAt(0) == 'm' && (_strName.charAt(1) == '_' || Character.isUpperCase(_strName.charAt(1)));
	}

	private static Method getFillCollectionMethod(Class<?> _class)
	{
		try
		{
			// getDeclaredMethod finds private methods but never inherited ones.
			return _class.getDeclaredMethod(FILL_COLLECTION, String.class, JSONArray.class);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/**
	 * Elementtyp einer ArrayList<X> bzw. ArrayList<? extends X>
	 */
	private static Class<?> getElementType(Field _field) throws Exception
	{
		Type type = _field.getGenericType();
		if (type instanceof ParameterizedType)
		{
			// ArrayList<? extends Item> gives Item. A raw list or a type variable ends in the
			// exception below.
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (element instanceof WildcardType)
			{
				element = ((WildcardType) element).getUpperBounds()[0];
			}
			if (element instanceof Class)
			{
				return (Class<?>) element;
			}
		}
		throw new Exception("Unsupported list type of field " + _field.getName() + ": " + type);
	}

	private static Object readValue(JSONObject _json, String _strName, Class<?> _type) throws Exception
	{
		if (_type == int.class || _type == Integer.class)
		{
			// Wrapper fields also use getInt, so they are never set to null here.
			return _json.getInt(_strName);
		}
		if (_type == long.class || _type == Long.class)
		{
			return _json.getLong(_strName);
		}
		if (_type == double.class || _type == Double.class)
		{
			return _json.getDouble(_strName);
		}
		if (_type == boolean.class || _type == Boolean.class)
		{
			return _json.getBoolean(_strName);
		}
		if (_type == String.class)
		{
			return _json.getString(_strName);
		}
		if (BaseJSONModel.class.isAssignableFrom(_type))
		{
			// The nested model needs a constructor taking JSONObject; it may be private.
			return createModel(_type, _json.getJSONObject(_strName));
		}
		throw new Exception("Unsupported type of field " + _strName + ": " + _type.getName());
	}

	/**
	 * liest ein JSONArray; null-Eintraege werden als null uebernommen
	 */
	private static ArrayList<Object> readList(JSONArray _jaValues, Class<?> _elementType) throws Exception
	{
		ArrayList<Object> alValues = new ArrayList<Object>();
		for (int i = 0; i < _jaValues.length(); i++)
		{
			if (_jaValues.isNull(i))
			{
				// Null entries are kept, so the list size equals the array length.
				alValues.add(null);
			}
			else if (_elementType == String.class)
			{
				alValues.add(_jaValues.getString(i));
			}
			else if (_elementType == Integer.class)
			{
				alValues.add(_jaValues.getInt(i));
			}
			else if (BaseJSONModel.class.isAssignableFrom(_elementType))
			{
				// Long, Double and Boolean elements are not handled and throw below.
				alValues.add(createModel(_elementType, _jaValues.getJSONObject(i)));
			}
			else
			{
				throw new Exception("Unsupported list element type: " + _elementType.getName());
			}
		}
		return alValues;
	}

	private static Object createModel(Class<?> _type, JSONObject _json) throws Exception
	{
		Constructor<?> constructor = _type.getDeclaredConstructor(JSONObject.class);
		constructor.setAccessible(true);
		try
		{
			return constructor.newInstance(_json);
		}
		catch (InvocationTargetException e)
		{
			throw unwrap(e);
		}
	}

	private static Object writeValue(Object _value) throws Exception
	{
		if (_value == null)
		{
			// Null list items become JSON null, whereas null fields are left out entirely.
			return JSONObject.NULL;
		}
		if (_value instanceof BaseJSONModel)
		{
			return ((BaseJSONModel) _value).toJson();
		}
		if (_value instanceof String || _value instanceof Number || _value instanceof Boolean)
		{
			return _value;
		}
		throw new Exception("Unsupported value type: " + _value.getClass().getName());
	}

	private static Exception unwrap(InvocationTargetException _e)
	{
		Throwable cause = _e.getCause();
		if (cause instanceof Exception)
		{
			return (Exception) cause;
		}
		// Errors are rethrown unchanged; any other Throwable is returned still wrapped.
		if (cause instanceof Error)
		{
			throw (Error) cause;
		}
		return _e;
	}
}
