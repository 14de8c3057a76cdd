/*
 * Carries one float width, visible only inside the package.
 */
package com.calvora.batch;

class SizedItem {
    float width;
}
