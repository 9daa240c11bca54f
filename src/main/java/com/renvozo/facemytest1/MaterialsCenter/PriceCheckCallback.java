/*
 * Compares the price of a freshly returned material with the price the popup acted on. Equal
 * prices dismiss the popup and notify its purchase listener; a different price shows a toast and
 * reloads the MaterialsFragment in the content layout.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import com.renvozo.facemytest1.R;
import com.renvozo.widget.ToastView;

class PriceCheckCallback implements MaterialCallback
{
    final MaterialInfo material;
    final MaterialDetailPopup popup;

    PriceCheckCallback(MaterialDetailPopup popup, MaterialInfo material)
    {
        this.popup = popup;
        this.material = material;
    }

    @Override
    public void onMaterial(MaterialInfo materialInfo)
    {
        if (materialInfo.getRealPrice() == material.getRealPrice())
        {
            try
            {
                // An exception from dismiss is only printed, so the listener below is still
                // notified.
                popup.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // 通知购买完成
            if (popup.purchaseListener != null)
            {
                popup.purchaseListener.onPurchaseComplete(material);
            }
        } else
        { // 价格变化了，提示并刷新列表
            ToastView.show(popup.getString(R.string.material_toast_price_change));
            MaterialsFragment fragment = (MaterialsFragment) popup.getFragmentManager()
                    .findFragmentById(R.id.layout_content);
            if (fragment != null)
            {
                fragment.loadData(false);
            }
        }
    }
}
