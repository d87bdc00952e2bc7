/*
 * Declares an empty utility class with no fields or methods.
 */
package com.renrara.parentsmanager.util;

public class AsyncBitmapLoader {
}
