/*
 * The file is read again, synchronously, on every call, and any read or parse failure reaches
 * onCancelled with an empty error.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

// Stand-in for Firebase's DatabaseReference (root only): reads the whole tree from the JSON file, answers on the main thread.
public class DatabaseReference {

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        String path = System.getProperty("firebase.database.json", "stubs/firebase-database.json");
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        try {
            snapshot = new DataSnapshot(null, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8")));
        } catch (Exception e) {
            error = new DatabaseError();
        }
        final DataSnapshot s = snapshot;
        final DatabaseError err = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (err == null) listener.onDataChange(s);
                else listener.onCancelled(err);
            }
        });
    }
}
