package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Address of the current location, held in Waiter.locationAddress. No members are used yet.
 */
public class LocationAddress implements Serializable {

}
