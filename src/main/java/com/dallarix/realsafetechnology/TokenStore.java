/*
 * Saves and restores one Serializable object in an app-private file using Java serialization.
 * saveObject replaces the named file's contents, and loadObject reads them back and casts the
 * object to the caller's type. I/O and class-loading errors are printed and swallowed. A failed
 * save is therefore silent, and a failed load returns null.
 */
package com.dallarix.realsafetechnology;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class TokenStore {
    static public <T extends Serializable> void saveObject(Context context, T object, String fileName) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    static public <T extends Serializable> T loadObject(Context context, String fileName) {
        T object = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast is unchecked, so a type mismatch shows up later as a ClassCastException
            // where the caller uses the value.
            object = (T) ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }
}
