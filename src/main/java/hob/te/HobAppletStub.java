/*
 * Lets one applet run inside another. Context, code base, document base and parameters come from
 * the launcher applet, while resize requests go to the hosted user applet.
 */
package hob.te;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

public class HobAppletStub implements AppletStub {
	
	Applet launcherApplet;
	Applet userApplet;
	
	public HobAppletStub (Applet launcher, Applet user) {
		super();
		launcherApplet = launcher;
		userApplet = user;
	}
	 public void appletResize(int width, int height) {
	 	userApplet.resize (width, height);
	 }
	 public AppletContext getAppletContext() {
	 	// With no launcher, these lookups return null instead of failing.
	 	if (launcherApplet == null) return null;
	 	return launcherApplet.getAppletContext();
	 }
	 public URL getCodeBase () {
	 	if (launcherApplet == null) return null;
	 	return launcherApplet.getCodeBase();
	 }
	 public URL getDocumentBase() {
	 	if (launcherApplet == null) return null;
	 	return launcherApplet.getDocumentBase();
	 }
	 public String getParameter(String name) {
	 	if (launcherApplet == null) return null;
	 	return launcherApplet.getParameter(name);
	 }
	 public boolean isActive() {
	 	// Reports active whatever the launcher's state.
	 	return true;
	 }

}
