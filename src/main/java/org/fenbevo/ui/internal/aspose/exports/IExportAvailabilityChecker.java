/*
 * Reports whether an export can currently be run, as a boolean answer.
 */
package org.fenbevo.ui.internal.aspose.exports;

public interface IExportAvailabilityChecker {
    boolean checkAvailability();
}
