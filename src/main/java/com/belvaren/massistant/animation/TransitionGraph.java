/*
 * An undirected graph of named states, where crossing an edge in each direction yields its own
 * label. findPath returns the label sequence of a shortest path between two states. It finds that
 * path by exhaustive depth-first search through the shared fields below, which is why findPath is
 * synchronized and why the work can grow quickly with the number of connections.
 */
package com.belvaren.massistant.animation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TransitionGraph {
  private final Map<String, GraphNode> nodes = new HashMap<String, GraphNode>();

  private final LinkedList<String> pathStack = new LinkedList<String>();
  private List<String> cachedPath;

  private GraphNode targetNode;

  /**
   * Adds one edge per direction, so every edge target also has a node. Repeating a call adds
   * parallel edges.
   */
  public final void addEdge(String from, String to, String firstLabel, String secondLabel) {
    addDirectedEdge(from, to, firstLabel);
    addDirectedEdge(to, from, secondLabel);
  }

  private void addDirectedEdge(String from, String to, String label) {
    GraphNode sourceNode = nodes.get(from);
    if (sourceNode == null) {
      sourceNode = new GraphNode();
      sourceNode.name = from;
      nodes.put(from, sourceNode);
    }
    GraphEdge newEdge = new GraphEdge();
    newEdge.target = to;
    newEdge.label = label;
    sourceNode.edges.add(newEdge);
  }

  // Depth-first search over all simple paths, keeping the shortest label sequence found
  private void search(GraphNode node) {
    if (node.name.equals(targetNode.name)) {
      // The strict less-than keeps the first path found when several have equal length.
      if (cachedPath.isEmpty() || pathStack.size() < cachedPath.size()) {
        cachedPath = new LinkedList<String>(pathStack);
      }
    } else {
      node.visited = true;
      for (GraphEdge edge : node.edges) {
        GraphNode target = nodes.get(edge.target);
        // The visited mark restricts the search to paths with no repeated node, and clearing it on
        // the way back lets other branches reuse the node.
        if (!target.visited) {
          pathStack.add(edge.label);
          search(target);
          pathStack.removeLast();
        }
      }
      node.visited = false;
    }
  }

  /**
   * With A-B, B-C and A-C, findPath(A, C) returns just the A-C label rather than the two-step
   * route.
   */
  public final synchronized List<String> findPath(String startNode, String endNode) {
    List<String> path;
    if (nodes.containsKey(startNode) && nodes.containsKey(endNode)) {

      for (GraphNode node : nodes.values()) {
        node.visited = false;
      }
      // When start equals end, the search matches at once and returns an empty path, the same
      // result as an unreachable or unknown state.
      cachedPath = Collections.emptyList();
      pathStack.clear();
      GraphNode source = nodes.get(startNode);
      targetNode = nodes.get(endNode);

      search(source);

      path = cachedPath;
    } else {
      path = Collections.emptyList();
    }
    return path;
  }
}
