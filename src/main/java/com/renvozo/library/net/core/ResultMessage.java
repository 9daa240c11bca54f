package com.renvozo.library.net.core;

/**
 * Outcome of one synchronous transfer. getResult() is 0 on success; otherwise it holds the error
 * code (-1 I/O, -2 protocol, -3 out of memory, -4 cancelled, -100 other, or the HTTP status of a
 * refused request).
 */
public class ResultMessage
{
    public static final int SUCCESS = 0;
    public static final int CANCELLED = -4;
    public static final int OTHER = -100;

    int result = OTHER;
    Object data;

    public int getResult()
    {
        return result;
    }

    /** The body of a GET to memory (String), the file path of a download, or the error. */
    public Object getData()
    {
        return data;
    }
}
