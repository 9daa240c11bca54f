package com.renvozo.widget;

/** ToastUtils under the name some callers use. */
public class ToastView extends ToastUtils {
}
