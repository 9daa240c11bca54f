package com.renvozo.library.net.core;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte buffer that a GET to memory reads its body into.
 */
public class BufferData extends ByteArrayOutputStream
{
}
