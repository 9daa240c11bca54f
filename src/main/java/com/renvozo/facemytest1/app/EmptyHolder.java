/*
 * A package-private class that declares no fields, methods or constructors.
 */
package com.renvozo.facemytest1.app;

class EmptyHolder {
}
