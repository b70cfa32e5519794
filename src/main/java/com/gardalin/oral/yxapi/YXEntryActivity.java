/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.gardalin.oral.yxapi;

public class YXEntryActivity {
}
