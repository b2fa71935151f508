/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.ralvalor.statics.db.helper;

public class DataConstruct {}
