package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Store pocket reply; its content is not defined yet (StoreDHO.parseStorePocket returns null).
 */
public class StorePocket implements Serializable {

}
