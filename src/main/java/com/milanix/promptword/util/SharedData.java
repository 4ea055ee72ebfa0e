/*
 * Stores and reads string values by key in a private preferences file named share_data. Writes go
 * through EditorCompat, which calls Editor.apply by reflection when that method exists and
 * otherwise falls back to commit.
 */
package com.milanix.promptword.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SharedData {
    public static void putSharedData(Context context, String key, Object object) {

        String value;
        if (!(object instanceof String)) {
            // Other types are stored as their toString text and come back as strings. object must
            // be non-null.
            value = object.toString();
        } else {
            value = (String) object;
        }

        Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        EditorCompat.applyEditor(editor);
    }

    public static Object getSharedData(Context context, String key, Object defValue) {
        SharedPreferences settings = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // defValue must be a String or null, because it is cast before use.
        return settings.getString(key, (String) defValue);
    }

    static final class EditorCompat {
        public static void applyEditor(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    // Returning here stops commit from also running after a successful apply.
                    return;
                }
            } catch (IllegalArgumentException ea) {
            } catch (IllegalAccessException ea) {
            } catch (InvocationTargetException e) {
            }
            // apply() unavailable or failed: fall back to a blocking commit
            editor.commit();
        }

        /**
         * Looked up once when EditorCompat loads. A null value means every write commits.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Returns the SharedPreferences.Editor.apply method, or null when it
         * cannot be found.
         */
        private static Method findApplyMethod() {
            try {
                return Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }
    }
}
