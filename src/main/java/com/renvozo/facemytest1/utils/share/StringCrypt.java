package com.renvozo.facemytest1.utils.share;

public class StringCrypt {

    private static String cipherKeyA = "";
    private static String cipherKeyB = "";

    /**
     * 获得 KeyA 的值
     *
     * @return 返回 KeyA 的值
     */
    public static String getKeyA() {
        return com.renvozo.core.CoreCipher.decode(cipherKeyA, false);
    }

    /**
     * 获得 KeyB 的值
     *
     * @return 返回 KeyB 的值
     */
    public static String getKeyB() {
        return com.renvozo.core.CoreCipher.decode(cipherKeyB, false);
    }

    public static String getEmptyKey() {
        return com.renvozo.core.CoreCipher.decode("", false);
    }
}
