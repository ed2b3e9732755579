/*
 * Converts an object to a Base64 string through Java serialization, and back, so it can be kept as
 * a preference string. deserializeString undoes serializeString, and a null input gives null from
 * both.
 */
package com.valtato.wdhaimianpuzzle.game;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into a String for the preferences, and back.
 */
public class SerializeUtility {

	public static String serializeString(Object object) throws IOException {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream into the byte buffer before its bytes are read.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	public static Object deserializeString(String string) throws IOException,
			ClassNotFoundException {
		if (string == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				Base64.decode(string, Base64.DEFAULT)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
