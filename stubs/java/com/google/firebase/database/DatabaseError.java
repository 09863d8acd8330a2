package com.google.firebase.database;

// Stand-in for Firebase's DatabaseError (given when the JSON file cannot be read).
public class DatabaseError {
}
