/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): the in-process tree never fails,
 * so no error is ever handed out.
 */
package com.google.firebase.database;

/**
 * Unlike the real class, this one has no code, message or toException members.
 */
public class DatabaseError {
}
