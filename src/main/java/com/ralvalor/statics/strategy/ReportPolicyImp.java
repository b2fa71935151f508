/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvalor.statics.strategy;

public class ReportPolicyImp {
}
