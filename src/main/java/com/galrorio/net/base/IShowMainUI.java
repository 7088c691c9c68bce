/*
 * Two callbacks an implementer supplies; the caller decides the call order.
 */
package com.galrorio.net.base;

public interface IShowMainUI {

	void showMainUI();

	void removeSplashScreen();
}
