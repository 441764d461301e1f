package com.soldavia.multimeter;

/**
 * Empty class: it declares no fields, methods or constructors.
 */
public class DataBindingTriggerClass {

}
