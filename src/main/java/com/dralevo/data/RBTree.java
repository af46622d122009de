/*
 * Keeps distinct Comparable values in a red-black tree that only grows. insert walks down to a
 * null slot, attaches a red node and calls fixInsert, which recolours or rotates upward until no
 * red node has a red parent. contains repeats the walk without changes. The iterator yields
 * ascending values through an explicit stack, and fails once count changes, which only a
 * successful insert does.
 */
package com.dralevo.data;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Stack;

/**
 * Insert-only red-black tree with in-order iteration.
 */
public class RBTree<T extends Comparable<T>> implements Iterable<T> {
  public static final boolean RED = true;
  public static final boolean BLACK = false;
  public RBTree<T>.Node root;
  /**
   * Number of successful inserts; each iterator compares it with its snapshot.
   */
  private int count = 0;

  public class Node {
    public T value;
    public boolean color;
    public RBTree<T>.Node left;
    public RBTree<T>.Node right;
    public RBTree<T>.Node parent;

    public Node(T value, RBTree<T>.Node parent) {
      this.color = RED;
      this.value = value;
      this.parent = parent;
    }
  }

  /**
   * Rotations never set the root field, so a node left without a parent is made root and coloured
   * black here. Inserting 1, 2, 3 leaves 2 and 3 red under black 1. rotateLeftSwapColors then
   * lifts 2 and swaps colours, giving 2 black and 1 red, and the recursive call on 2 sets root to
   * 2.
   */
  private void fixInsert(RBTree<T>.Node x) {
    if (x.parent == null) {
      x.color = BLACK;
      root = x;
      return;
    }
    RBTree<T>.Node p = x.parent;
    RBTree<T>.Node g = p.parent;
    // The parent is then the root, which is black, so a red child needs no repair.
    if (g == null) {
      return;
    }

    if (p.color == RED && x.color == RED) {
      boolean isLeftChild = p.left == x;
      boolean isParentLeftChild = g.left == p;
      RBTree<T>.Node uncle = isParentLeftChild ? g.right : g.left;
      boolean isUncleRed = uncle != null && uncle.color == RED;
      // A red uncle is resolved by recolouring alone; the grandparent, now red, is then rechecked
      // against its own parent.
      if (isUncleRed) {
        p.color = BLACK;
        g.color = RED;
        uncle.color = BLACK;
        x = g;
      } else {
        if (isParentLeftChild) {
          if (isLeftChild) {
            x = rotateRightSwapColors(g);
          } else {
            x = rotateLeftRightCase(g);
          }
        } else {
          if (isLeftChild) {
            x = rotateRightLeftCase(g);
          } else {
            x = rotateLeftSwapColors(g);
          }
        }
      }
      fixInsert(x);
    }
  }

  private RBTree<T>.Node rotateRightSwapColors(RBTree<T>.Node x) {
    x = rotateRight(x);
    swapColors(x, x.right);
    return x;
  }

  private RBTree<T>.Node rotateLeftRightCase(RBTree<T>.Node x) {
    x.left = rotateLeft(x.left);
    x = rotateRightSwapColors(x);
    return x;
  }

  private RBTree<T>.Node rotateLeft(RBTree<T>.Node x) {
    RBTree<T>.Node v = x.parent;
    RBTree<T>.Node y = x.right;
    RBTree<T>.Node z = y.left;
    x.right = z;
    if (z != null) {
      z.parent = x;
    }
    y.left = x;
    x.parent = y;
    y.parent = v;
    // When x was the root, v is null and nothing is linked, so fixInsert must set root.
    replaceChild(v, x, y);
    return y;
  }

  private RBTree<T>.Node rotateRightLeftCase(RBTree<T>.Node x) {
    x.right = rotateRight(x.right);
    x = rotateLeftSwapColors(x);
    return x;
  }

  private RBTree<T>.Node rotateLeftSwapColors(RBTree<T>.Node x) {
    x = rotateLeft(x);
    swapColors(x, x.left);
    return x;
  }

  private RBTree<T>.Node rotateRight(RBTree<T>.Node x) {
    RBTree<T>.Node v = x.parent;
    RBTree<T>.Node y = x.left;
    RBTree<T>.Node z = y.right;
    x.left = z;
    if (z != null) {
      z.parent = x;
    }
    y.right = x;
    x.parent = y;
    y.parent = v;
    replaceChild(v, x, y);
    return y;
  }

  private void swapColors(RBTree<T>.Node x, RBTree<T>.Node x1) {
    boolean tmp = x.color;
    x.color = x1.color;
    x1.color = tmp;
  }

  private void replaceChild(RBTree<T>.Node p, RBTree<T>.Node v, RBTree<T>.Node y) {
    if (p != null) {
      if (p.left == v) {
        p.left = y;
      } else {
        p.right = y;
      }
    }
  }

  public boolean contains(T i) {
    RBTree<T>.Node t = root;
    // null never matches here, whereas insert rejects null with an exception.
    if (t == null || i == null) {
      return false;
    }
    while (t != null) {
      int c = i.compareTo(t.value);
      if (c < 0) {
        t = t.left;
      } else if (c > 0) {
        t = t.right;
      } else {
        return true;
      }
    }
    return false;
  }

  public boolean insert(T i) {
    if (i == null) {
      throw new IllegalArgumentException();
    }
    if (root == null) {
      root = new Node(i, null);
      fixInsert(root);
      count++;
      return true;
    }
    RBTree<T>.Node x = root;
    while (true) {
      int c = i.compareTo(x.value);
      if (c < 0) {
        RBTree<T>.Node l = x.left;
        if (l == null) {
          x.left = new Node(i, x);
          fixInsert(x.left);
          count++;
          return true;
        } else {
          x = l;
        }
      } else if (c > 0) {
        RBTree<T>.Node r = x.right;
        if (r == null) {
          x.right = new Node(i, x);
          fixInsert(x.right);
          count++;
          return true;
        } else {
          x = r;
        }
      } else {
        // compareTo returning 0 counts as a duplicate, so the tree and count stay unchanged.
        return false;
      }
    }
  }

  @Override
  public Iterator<T> iterator() {
    final int originalCount = count;
    final Stack<RBTree<T>.Node> stack = new Stack<>();
    // The root is pushed even when null; hasNext then reports false through its root check.
    stack.push(root);
    return new Iterator<T>() {
      RBTree<T>.Node nextNode = root;

      @Override
      public boolean hasNext() {
        if (originalCount != count) {
          throw new ConcurrentModificationException();
        }
        return root != null && !stack.isEmpty();
      }

      @Override
      public T next() {
        if (originalCount != count) {
          throw new ConcurrentModificationException();
        }
        // Pushes the left spine so the smallest unvisited value is on top. With 2 over 1 and 3,
        // the first call pushes 1 and returns it, the second pops 2 and pushes 3, and the third
        // returns 3.
        while (nextNode != null && nextNode.left != null) {
          stack.push(nextNode.left);
          nextNode = nextNode.left;
        }
        RBTree<T>.Node popped = stack.pop();
        RBTree<T>.Node pushed = popped.right;
        if (pushed != null) {
          stack.push(pushed);
          nextNode = popped.right;
        }
        return popped.value;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public int size() {
    return count;
  }
}
