/*
 * Empty public class that declares no fields or methods.
 */
package com.privodex.videolab;

public class DataBindingTriggerClass {
}
