/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

/** Told about network and key-permission problems of a BMapManager. */
public interface MKGeneralListener {
	public void onGetNetworkState(int iError);

	public void onGetPermissionState(int iError);
}
