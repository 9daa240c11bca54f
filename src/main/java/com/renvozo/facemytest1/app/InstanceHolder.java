/*
 * Lazy holder: INSTANCE is created, thread-safely, when this class is first initialized.
 */
package com.renvozo.facemytest1.app;

class InstanceHolder {
    static final AppConfig INSTANCE = new AppConfig();
}
