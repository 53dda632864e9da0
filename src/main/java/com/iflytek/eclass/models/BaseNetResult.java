/*
 * Marker type with no methods that only adds Serializable.
 */
package com.iflytek.eclass.models;

import java.io.Serializable;

public interface BaseNetResult extends Serializable {
	
}
