/*
 * Callback that receives a parsed MaterialInfo.
 */
package com.renvozo.facemytest1.MaterialsCenter;

/**
 * Notify the listener when a MaterialInfo got.
 */
public interface MaterialCallback {

	public void onMaterial(MaterialInfo materialInfo);
}
