// A small stand-in written for this project in place of the unavailable RelativeLayout library
// (com.brunchboy.util.swing.relativelayout.RelativeLayout).
package com.brunchboy.util.swing.relativelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places components added under a name (container.add(component, "name")) by tying their edges to
 * edges of the container or of other named components. On each axis a component with both edges
 * constrained is stretched between them; otherwise it keeps its preferred size, and without any
 * constraint on an axis it sits at the container's inner origin.
 */
public class RelativeLayout implements LayoutManager2 {
  private static final String CONTAINER = "_container";

  private final Map<String, Component>                            components  = new HashMap<>();
  private final Map<String, Map<AttributeType, AttributeConstraint>> constraints = new HashMap<>();

  /**
   * Makes the named component's edge attribute equal to the constraint's anchor edge plus its offset.
   */
  public void addConstraint(String componentName, AttributeType attribute, AttributeConstraint constraint) {
    constraints.computeIfAbsent(componentName, name -> new EnumMap<>(AttributeType.class)).put(attribute, constraint);
  }

  @Override public void addLayoutComponent(Component component, Object name) {
    if (name instanceof String) {
      components.put(((String) name).trim(), component);
    }
  }

  @Override public void addLayoutComponent(String name, Component component) {
    addLayoutComponent(component, name);
  }

  @Override public void removeLayoutComponent(Component component) {
    components.values().remove(component);
  }

  @Override public void layoutContainer(Container container) {
    synchronized (container.getTreeLock()) {
      Insets insets = container.getInsets();
      int width = container.getWidth() - insets.left - insets.right;
      int height = container.getHeight() - insets.top - insets.bottom;
      Map<Component, Span> horizontal = resolve(container, true, width);
      Map<Component, Span> vertical = resolve(container, false, height);
      for (Component component : container.getComponents()) {
        Span h = horizontal.get(component);
        Span v = vertical.get(component);
        int x = (int) Math.round(h.start.at(width));
        int y = (int) Math.round(v.start.at(height));
        component.setBounds(insets.left + x, insets.top + y,
            Math.max(0, (int) Math.round(h.end.at(width)) - x), Math.max(0, (int) Math.round(v.end.at(height)) - y));
      }
    }
  }

  /**
   * The smallest size at which every component gets its preferred size, lies inside the container
   * and keeps its offsets from the container's edges.
   */
  @Override public Dimension preferredLayoutSize(Container container) {
    synchronized (container.getTreeLock()) {
      Insets insets = container.getInsets();
      return new Dimension(extent(container, true) + insets.left + insets.right,
          extent(container, false) + insets.top + insets.bottom);
    }
  }

  @Override public Dimension minimumLayoutSize(Container container) {
    return preferredLayoutSize(container);
  }

  @Override public Dimension maximumLayoutSize(Container container) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override public float getLayoutAlignmentX(Container container) {
    return 0.5f;
  }

  @Override public float getLayoutAlignmentY(Container container) {
    return 0.5f;
  }

  @Override public void invalidateLayout(Container container) {
  }

  /**
   * Edge positions are kept as linear functions of the container's inner extent, so the needed
   * extent can be solved for directly.
   */
  private int extent(Container container, boolean horizontal) {
    double extent = 0;
    // Picking the outermost of several anchors depends on the extent, so a second pass refines it.
    for (int pass = 0; pass < 2; pass++) {
      double needed = 0;
      for (Span span : resolve(container, horizontal, extent).values()) {
        Linear size = span.end.minus(span.start);
        if (span.start.b > 0) {
          needed = Math.max(needed, -span.start.a / span.start.b);
        }
        if (span.end.b < 1) {
          needed = Math.max(needed, span.end.a / (1 - span.end.b));
        }
        if (size.b > 0) {
          needed = Math.max(needed, (span.preferred - size.a) / size.b);
        }
      }
      extent = needed;
    }
    return (int) Math.ceil(extent - 1e-9);
  }

  /**
   * Resolves one axis, each component after the components it refers to. A component caught in a
   * cycle is placed using only the anchors already resolved.
   */
  private Map<Component, Span> resolve(Container container, boolean horizontal, double extent) {
    Map<Component, Span> spans = new HashMap<>();
    List<Component> pending = new ArrayList<>(Arrays.asList(container.getComponents()));
    while (!pending.isEmpty()) {
      Component next = pending.get(0);
      for (Component component : pending) {
        if (anchorsResolved(component, horizontal, spans)) {
          next = component;
          break;
        }
      }
      pending.remove(next);
      spans.put(next, span(next, horizontal, extent, spans));
    }
    return spans;
  }

  private boolean anchorsResolved(Component component, boolean horizontal, Map<Component, Span> spans) {
    for (Map.Entry<AttributeType, AttributeConstraint> entry : constraintsOf(component).entrySet()) {
      if (isHorizontal(entry.getKey()) == horizontal) {
        for (String name : entry.getValue().anchors) {
          Component anchor = components.get(name);
          if (anchor != null && !spans.containsKey(anchor)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  private Span span(Component component, boolean horizontal, double extent, Map<Component, Span> spans) {
    Dimension size = component.getPreferredSize();
    int preferred = horizontal ? size.width : size.height;
    Linear[] edges = new Linear[3];
    for (Map.Entry<AttributeType, AttributeConstraint> entry : constraintsOf(component).entrySet()) {
      if (isHorizontal(entry.getKey()) == horizontal) {
        Linear value = anchor(entry.getValue(), extent, spans);
        if (value != null) {
          edges[kind(entry.getKey())] = value;
        }
      }
    }
    Linear start = edges[0];
    Linear end = edges[1];
    Linear centre = edges[2];
    if (start != null && end != null) {
      return new Span(start, end, preferred);
    } else if (start != null) {
      return new Span(start, start.plus(preferred), preferred);
    } else if (end != null) {
      return new Span(end.plus(-preferred), end, preferred);
    } else if (centre != null) {
      return new Span(centre.plus(-preferred / 2.0), centre.plus(preferred / 2.0), preferred);
    }
    return new Span(new Linear(0, 0), new Linear(preferred, 0), preferred);
  }

  /**
   * The anchor edge plus the offset, or null when none of the anchors is resolved.
   */
  private Linear anchor(AttributeConstraint constraint, double extent, Map<Component, Span> spans) {
    Linear min = null;
    Linear max = null;
    for (String name : constraint.anchors) {
      Span span = CONTAINER.equals(name) ? new Span(new Linear(0, 0), new Linear(0, 1), 0) : spans.get(components.get(name));
      if (span != null) {
        min = (min == null || span.start.at(extent) < min.at(extent)) ? span.start : min;
        max = (max == null || span.end.at(extent) > max.at(extent)) ? span.end : max;
      }
    }
    if (min == null) {
      return null;
    }
    int kind = kind(constraint.attribute);
    Linear edge = (kind == 0) ? min : (kind == 1) ? max : min.plus(max).times(0.5);
    return edge.plus(constraint.offset);
  }

  private Map<AttributeType, AttributeConstraint> constraintsOf(Component component) {
    for (Map.Entry<String, Component> entry : components.entrySet()) {
      if (entry.getValue() == component && constraints.containsKey(entry.getKey())) {
        return constraints.get(entry.getKey());
      }
    }
    return Collections.emptyMap();
  }

  private static boolean isHorizontal(AttributeType attribute) {
    return attribute == AttributeType.LEFT || attribute == AttributeType.RIGHT
        || attribute == AttributeType.HORIZONTAL_CENTER;
  }

  /**
   * 0 for a leading edge (TOP, LEFT), 1 for a trailing edge (BOTTOM, RIGHT), 2 for a centre.
   */
  private static int kind(AttributeType attribute) {
    switch (attribute) {
    case TOP:
    case LEFT:
      return 0;
    case BOTTOM:
    case RIGHT:
      return 1;
    default:
      return 2;
    }
  }

  /**
   * The value a + b * extent, where extent is the container's inner width or height.
   */
  private static final class Linear {
    final double a;
    final double b;

    Linear(double a, double b) {
      this.a = a;
      this.b = b;
    }

    double at(double extent) {
      return a + b * extent;
    }

    Linear plus(double offset) {
      return new Linear(a + offset, b);
    }

    Linear plus(Linear other) {
      return new Linear(a + other.a, b + other.b);
    }

    Linear minus(Linear other) {
      return new Linear(a - other.a, b - other.b);
    }

    Linear times(double factor) {
      return new Linear(a * factor, b * factor);
    }
  }

  /**
   * A component's leading and trailing edges on one axis, with its preferred size on that axis.
   */
  private static final class Span {
    final Linear start;
    final Linear end;
    final int    preferred;

    Span(Linear start, Linear end, int preferred) {
      this.start = start;
      this.end = end;
      this.preferred = preferred;
    }
  }
}
