/*
 * Declares an empty public class in the contract package, with no members.
 */
package com.fenremex.master.support.db.contract;

public class BaseContract {
}
