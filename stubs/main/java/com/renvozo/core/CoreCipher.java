package com.renvozo.core;

/**
 * Stand-in: another name of Decoder, which hands the text back unchanged.
 */
public class CoreCipher extends Decoder {
}
