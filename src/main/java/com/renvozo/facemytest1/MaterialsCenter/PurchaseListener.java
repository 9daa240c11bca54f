package com.renvozo.facemytest1.MaterialsCenter;

/**
 * Implemented by the host activity. It is called after the price check passes, once the popup is
 * dismissed.
 */
public interface PurchaseListener
{
    /**
     * 购买完成.
     *
     * @param material 素材信息
     */
    void onPurchaseComplete(MaterialInfo material);
}
