/*
 * Declares the emitter kinds: single point, filled circular area, or circle edge.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode;

public interface EmitterNode
{
	public enum EmitterType
	{
		ET_POINT,
		ET_AREA,
		ET_PERIMETER
	};
}
