/*
 * Marker subtype of ICondition that adds no methods, kept apart from IGridCondition.
 */
package com.melravik.service.query;

public interface ITreeCondition  extends  ICondition{

}
