/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.fenremex.master.support.db;

public class DBHelper {
}
