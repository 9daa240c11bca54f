package com.renvozo.util.log;

/** LogUtil under the name some callers use. */
public class Logger extends LogUtil {
}
