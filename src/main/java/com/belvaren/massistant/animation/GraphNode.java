/*
 * A TransitionGraph node that holds its outgoing edges and a visited flag, which is used only
 * during path search.
 */
package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.List;

final class GraphNode {
  @Override
  public String toString() {
    return name;
  }

  String name;
  final List<GraphEdge> edges = new ArrayList<GraphEdge>();
  boolean visited;
}
