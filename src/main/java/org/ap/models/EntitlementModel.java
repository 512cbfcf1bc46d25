/*
 * Contract for entitlements with an int id, name, type and selected flag, comparable with one
 * another for sorting.
 */
package org.ap.models;

public interface EntitlementModel extends Comparable<EntitlementModel> {
	public int getId();
	public void setId(int id);
	public boolean isSelected();
	public void setSelected(boolean isSelected);
	public String getName();
	public void setName(String name);
	public String getType();
	public void setType(String type);
}
