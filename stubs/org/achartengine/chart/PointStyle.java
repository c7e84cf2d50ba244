/*
 * A small replacement for achartengine's PointStyle (the library is not served by a registry).
 * Only the style this app uses is here.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
