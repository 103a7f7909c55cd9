/*
 * Empty interface; it declares no methods or constants.
 */
package com.torsalix.school.request;

public interface RFService {
}
