package com.renvozo.core;

/**
 * Stand-in for the engine's string decoder. It decodes nothing: it hands the text back unchanged.
 * StringCodec and CoreCipher are other names for it.
 */
public class Decoder {

    public static String decode(String text, boolean flag) {
        return text;
    }
}
