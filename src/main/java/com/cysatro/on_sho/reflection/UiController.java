package com.cysatro.on_sho.reflection;

import android.view.View;

import com.cysatro.on_sho.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the "Ui" holder classes: parseUi fills each public View field of the subclass with
 * the view whose id has the field's name.
 */
public class UiController {

	public void parseUi(View view) {
		// getDeclaredFields returns only the subclass's own fields, not inherited ones.
		for (Field field : getClass().getDeclaredFields()) {
			if (!Modifier.isPublic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType()))
				continue;
			try {
				// The field's name must equal an R.id name. Otherwise the field is skipped.
				int id = R.id.class.getField(field.getName()).getInt(null);
				View found = view.findViewById(id);
				// A view of another type, or null when the id is absent from this view, leaves the
				// field unchanged.
				if (field.getType().isInstance(found))
					field.set(this, found);
			} catch (NoSuchFieldException e) {
				// no id with this name
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
