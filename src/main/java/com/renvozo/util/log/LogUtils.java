package com.renvozo.util.log;

/** LogUtil under the name some callers use. */
public class LogUtils extends LogUtil {
}
