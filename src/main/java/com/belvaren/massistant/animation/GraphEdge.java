/*
 * A directed edge that stores its target node's name and the label produced when the edge is
 * followed.
 */
package com.belvaren.massistant.animation;

public final class GraphEdge {
  @Override
  public String toString() {
    return target + ", " + label;
  }

  String target;
  String label;
}
