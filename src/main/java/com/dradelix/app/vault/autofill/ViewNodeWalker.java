/*
 * Visits every view node in a list of AssistStructures. Structures are taken in list order, then
 * each one's windows by index. Each window's tree is walked depth-first, calling the visitor on a
 * node before any of its children. The walker only reads the structures and keeps no state between
 * walks, so one instance can be walked repeatedly.
 */
package com.dradelix.app.vault.autofill;

import android.app.assist.AssistStructure;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class ViewNodeWalker {
  private final List<AssistStructure> structures;
  
  public ViewNodeWalker(List<AssistStructure> structures) {
    // A null list fails here at construction rather than later in walk.
    Preconditions.checkNotNull(structures);
    this.structures = structures;
  }
  
  public ViewNodeWalker(AssistStructure structure) {
    // ImmutableList.of rejects null, so a null single structure also fails at construction.
    this(ImmutableList.of(structure));
  }
  
  public void walk(ViewNodeWalker.ViewNodeVisitor visitor) {
    for(AssistStructure structure : structures) {
      int numWindowNodes = structure.getWindowNodeCount();
      for(int windowIdx = 0; windowIdx < numWindowNodes; windowIdx++) {
        AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(windowIdx);
        AssistStructure.ViewNode windowRoot = windowNode.getRootViewNode();
        walkNode(windowRoot,visitor);
      }
    }
  }
  
  private void walkNode(AssistStructure.ViewNode node, ViewNodeWalker.ViewNodeVisitor visitor) {
    // Pre-order: for a root with children A and B, the calls run root, A, then A's subtree, then
    // B.
    visitor.processNode(node);
    int numChildNodes = node.getChildCount();
    if(numChildNodes > 0) {
      for(int nodeIndex = 0; nodeIndex < numChildNodes; nodeIndex++) {
        AssistStructure.ViewNode childNode = node.getChildAt(nodeIndex);
        walkNode(childNode,visitor);
      }
    }
  }
  
  public interface ViewNodeVisitor {
    void processNode(AssistStructure.ViewNode viewNode);
  }
}
