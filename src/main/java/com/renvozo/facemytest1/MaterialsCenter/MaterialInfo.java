/*
 * Describes one downloadable material: server metadata, a flags bitmask read by the is* tests, a
 * local database id, download progress and a stored signature. isTampered compares that signature
 * with computeSignature, an MD5 hex digest over the metadata plus a device identifier. A signature
 * therefore matches only on the device that computed it, and a mismatch also clears status flags
 * in MaterialsThemeDao. Otherwise the class holds plain setters and getters and is Serializable.
 */
package com.renvozo.facemytest1.MaterialsCenter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.core.Decoder;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.Logger;

import java.io.Serializable;
import java.security.MessageDigest;

public class MaterialInfo implements Serializable {
    private int materialId;
    private String title;
    private String coverUrl;
    private String downloadUrl;
    private String thumbUrl;
    private String checksum;
    private int sortIndex;
    /**
     * Bitmask tested by isLimitedTime, isLimitedFree, isPromoted, isDownloaded and isExempt; it is
     * also part of the signed text.
     */
    private int flags;

    private int dbId;
    private String price;
    private long updateTime;

    private int progress;
    private String signature;
    /**
     * Null until setLocalPath is called.
     */
    private String localPath = null;

    private boolean enabled = true;


    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True only with a positive id, a non-negative sort index, and a non-empty title, download
     * url, thumbnail url, checksum and price; coverUrl is not required.
     */
    public boolean isValid() {
        return materialId > 0 &&
                !TextUtils.isEmpty(title) &&
                !TextUtils.isEmpty(downloadUrl) &&
                !TextUtils.isEmpty(thumbUrl) &&
                !TextUtils.isEmpty(checksum) &&
                sortIndex >= 0 &&
                !TextUtils.isEmpty(price);
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * A null signature counts as a mismatch. Any mismatch logs the id and clears the material's
     * status flags in MaterialsThemeDao, so calling this can change stored state.
     */
    public boolean isTampered() {
        boolean result = false;
        if (getSignature() == null || !getSignature().equals(computeSignature())) {
            result = true;
            Logger.error("gwtest", "isFalsification!!!getId():" + getMaterialId());
            MaterialsThemeDao.clearStatusFlags(getMaterialId());
        }
        return result;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Each is* test checks one bit of flags independently; flags of 0x06 make both isLimitedTime
     * and isLimitedFree true.
     */
    public boolean isLimitedTime() {
        return (flags & 0x02) > 0;
    }

    public boolean isLimitedFree() {
        return (flags & 0x04) > 0;
    }

    public boolean isPromoted() {
        return (flags & 0x08) > 0;
    }

    public boolean isExempt() {
        return (flags & 0x20) > 0;
    }

    public boolean isDownloaded() {
        return (flags & 0x10) > 0;
    }

    public int getDbId() {
        return dbId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The price is stored encoded; decoded text that does not parse as a number yields -1.
     */
    public double getRealPrice() {
        String priceStr = Decoder.decode(price, true);
        Logger.debug("gwtest", "the real price = " + priceStr);
        double priceValue = -1d;
        try {
            priceValue = Double.valueOf(priceStr);
        } catch (NumberFormatException nfe) {

        }
        return priceValue;
    }


    public int getProgress() {
        return progress;
    }

    public String getSignature() {
        return signature;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Recomputed on every call, including the device lookup, so every isTampered call repeats this
     * work.
     */
    public String computeSignature() {
        long time = System.currentTimeMillis();
        //加入imei
        String deviceId = ((TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // Falls back to ANDROID_ID when the telephony service returns no device id.
        if (deviceId == null) {
            deviceId = android.provider.Settings.System.getString(BaseApplication.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        Logger.info("gwtest", "DeviceId:" + deviceId);

        // Fields are joined with no separator, and a null field appears as the text null. The
        // digest depends on this exact order and formatting, so changing it makes every stored
        // signature mismatch.
        String inTxt = price + materialId + title + coverUrl + downloadUrl + thumbUrl + checksum
                + sortIndex + flags + deviceId;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits rather than encoded as UTF-8, so only code that
        // narrows the same way produces a matching digest.
        char[] inChar = inTxt.toCharArray();
        byte[] byteText = new byte[inChar.length];
        for (int i = 0; i < inChar.length; i++) {
            byteText[i] = (byte) inChar[i];
        }
        byte[] md5Bytes = m.digest(byteText);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff maps the signed byte to 0..255, and the zero pad keeps two hex
            // digits per byte, giving 32 characters for the 16-byte digest.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        String cache = hexValue.toString();
        Logger.info("gwtest", "calculate time:" + (System.currentTimeMillis() - time));
        return cache;
    }
}
