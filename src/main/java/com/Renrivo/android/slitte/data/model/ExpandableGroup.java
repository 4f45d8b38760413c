package com.Renrivo.android.slitte.data.model;

/**
 * Holds a resource value together with two flags that record whether the expand and collapse
 * animations are marked.
 */
public class ExpandableGroup
{
	private int		mRessource;

	private boolean	misExpandanimated;
	private boolean	misCollapsAnimated;

	/**
	 * Both flags start false. The collapse flag relies on Java's default field value.
	 */
	public ExpandableGroup(int _ressource)
	{
		this.mRessource = _ressource;
		this.misExpandanimated = false;
	}

	public int getRessource()
	{
		return this.mRessource;
	}

	/**
	 * @return the isExpandAnimated
	 */
	public boolean isExpandAnimated()
	{
		return this.misExpandanimated;
	}

	/**
	 * @param _value
	 *            the isExpandAnimated to set
	 */
	public void setIsExpandAnimated(boolean _value)
	{
		this.misExpandanimated = _value;
	}

	/**
	 * @return the isCollapsAnimated
	 */
	public boolean isCollapseAnimated()
	{
		return this.misCollapsAnimated;
	}

	/**
	 * @param _value
	 *            the isCollapsAnimated to set
	 */
	public void setIsCollapseAnimated(boolean _value)
	{
		this.misCollapsAnimated = _value;
	}

}
