/*
 * Marker subtype of ICondition with no members; the grid condition components implement it.
 */
package com.melravik.service.query;

public interface IGridCondition extends ICondition {

}
