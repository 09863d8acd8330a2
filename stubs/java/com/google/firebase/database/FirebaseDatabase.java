/*
 * Only the root can be referenced here; getReference takes no path.
 */
package com.google.firebase.database;

// Stand-in for Firebase Realtime Database: serves the JSON file named by system property firebase.database.json.
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
