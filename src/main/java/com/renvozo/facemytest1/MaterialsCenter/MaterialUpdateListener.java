/*
 * Receives each progress change of a material that the service is downloading.
 */
package com.renvozo.facemytest1.MaterialsCenter;

public interface MaterialUpdateListener
{
    void onMaterialUpdate(MaterialInfo material);
}
