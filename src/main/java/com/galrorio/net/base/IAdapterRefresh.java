/*
 * Single callback; each implementer decides what a refresh does.
 */
package com.galrorio.net.base;

public interface IAdapterRefresh {

	void refresh();
}
