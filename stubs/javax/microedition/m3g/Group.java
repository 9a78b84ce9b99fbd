// Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only what the game calls.
// It keeps what it is told and renders nothing but the background colour.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }
}
