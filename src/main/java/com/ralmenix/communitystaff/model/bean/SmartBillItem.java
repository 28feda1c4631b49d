/*
 * Declares a type with no fields or methods of its own.
 */
package com.ralmenix.communitystaff.model.bean;

public class SmartBillItem {
}
