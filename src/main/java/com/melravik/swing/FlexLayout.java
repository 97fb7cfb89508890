/*
 * Lays components out in fixed-height rows, ending a row after each component whose constraint
 * contains "wrap". Within a row, the width left after the gaps is shared in proportion to each
 * component's flex value. Any component whose share falls below its preferred width is pinned to
 * that width, and the rest is shared again. Constraints are kept per component; nothing else is
 * cached, so each layout recomputes everything.
 */
package com.melravik.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行式布局：约束"flex:N"为组件在行内所占宽度份数（不窄于组件的首选宽度），"wrap"结束当前行
 */
public class FlexLayout implements LayoutManager2 {

	private int rowHeight;
	private int hgap;
	private int vgap;
	/**
	 * Maps each component to its raw constraint text, for example "flex:2;wrap"; a null constraint
	 * is stored as "".
	 */
	private Map<Component, String> constraints = new HashMap<Component, String>();

	public FlexLayout(int rowHeight, int hgap, int vgap) {
		this.rowHeight = rowHeight;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		constraints.put(comp, constraint == null ? "" : constraint.toString());
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// A string constraint given with the name form is treated the same as an object
		// constraint.
		addLayoutComponent(comp, name);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private int getFlex(Component comp) {
		for (String item : constraints.getOrDefault(comp, "").split(";")) {
			if (item.trim().startsWith("flex:")) {
				// The text after "flex:" must be an integer, or parseInt throws
				// NumberFormatException; "flex: 3" gives 3.
				return Integer.parseInt(item.trim().substring(5).trim());
			}
		}
		// With no flex item, the component gets one share.
		return 1;
	}

	private boolean isWrap(Component comp) {
		for (String item : constraints.getOrDefault(comp, "").split(";")) {
			if ("wrap".equals(item.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits the children, in container order, into rows; the wrapping component stays in the row
	 * it ends.
	 */
	private List<List<Component>> getRows(Container parent) {
		List<List<Component>> rows = new ArrayList<List<Component>>();
		List<Component> row = new ArrayList<Component>();
		for (Component comp : parent.getComponents()) {
			row.add(comp);
			if (isWrap(comp)) {
				rows.add(row);
				row = new ArrayList<Component>();
			}
		}
		if (!row.isEmpty()) {
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top + vgap;
		for (List<Component> row : getRows(parent)) {
			// Horizontal gaps come before the first component, between components and after the
			// last: n components use n+1 gaps.
			int free = width - hgap * (row.size() + 1);
			// 份数分到的宽度小于首选宽度的组件取首选宽度，其余组件再按份数分剩下的宽度
			int[] widths = new int[row.size()];
			boolean[] fixed = new boolean[row.size()];
			// Repeats until a pass pins nothing new, which takes at most n+1 passes. Example: free
			// 360 with flex 1,1,2 and preferred widths 50,150,50. The first pass gives 90,90,180
			// and pins the second component at 150. The second pass shares 210 over 3 shares,
			// giving 70 and 140, so the final widths are 70,150,140.
			for (boolean again = true; again;) {
				again = false;
				int total = 0;
				int left = free;
				for (int i = 0; i < row.size(); i++) {
					if (fixed[i]) {
						left -= widths[i];
					} else {
						total += getFlex(row.get(i));
					}
				}
				for (int i = 0; i < row.size(); i++) {
					if (!fixed[i]) {
						// Integer division may leave a few pixels unused; zero total shares gives
						// width 0, which is then raised to the preferred width.
						widths[i] = total == 0 ? 0 : left * getFlex(row.get(i)) / total;
						if (widths[i] < row.get(i).getPreferredSize().width) {
							widths[i] = row.get(i).getPreferredSize().width;
							fixed[i] = again = true;
						}
					}
				}
			}
			int x = insets.left + hgap;
			for (int i = 0; i < row.size(); i++) {
				row.get(i).setBounds(x, y, widths[i], rowHeight);
				x += widths[i] + hgap;
			}
			// Every row has the same height; vgap separates rows and also appears above the first.
			y += rowHeight + vgap;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int rows = getRows(parent).size();
		// Width is the parent's current width; height matches layoutContainer, for example 3 rows
		// of 30 with vgap 5 and no insets gives 5 + 3·35 = 110.
		return new Dimension(parent.getWidth(), insets.top + insets.bottom + vgap + rows * (rowHeight + vgap));
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing to clear, because widths are recomputed on every layout.
	 */
	@Override
	public void invalidateLayout(Container target) {
	}
}
