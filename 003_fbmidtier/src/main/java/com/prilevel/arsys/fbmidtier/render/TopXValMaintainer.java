/*
 * Keeps the best n of a stream of Val items, presented as a SortedSet, while totalling both
 * everything added and everything kept. getOtherVal is the difference between the two totals. add
 * records each element, updates the totals, and either fills the kept set or swaps out its last
 * element when the newcomer ranks ahead. Read and query methods look only at the kept set.
 */
package com.prilevel.arsys.fbmidtier.render;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("unchecked")
public class TopXValMaintainer implements SortedSet
{
	/**
	 * A value kept by TopXValMaintainer.
	 */
	public interface Val
	{
		public double getVal();
	}

	/**
	 * Holds at most mNum elements, with the best-ranked element first.
	 */
	private TreeSet mTopVals;
	/**
	 * Holds every element added, used to reject duplicates and to decide whether remove adjusts
	 * the totals.
	 */
	private HashSet mAllVals;
	private int mNum;
	private double mTotalVal;
	private double mTopTotalVal;

	public TopXValMaintainer(int n, boolean ascending)
	{
		assert n > 0;
		this.mNum = n;
		// With ascending set, TOPXCOMP orders by increasing value, so the smallest values are
		// kept; otherwise BOTTOMXCOMP keeps the largest.
		mTopVals = new TreeSet(ascending ? TOPXCOMP : BOTTOMXCOMP);
		mAllVals = new HashSet();
	}

	/**
	 * For example, with n=2 and ascending, adding 5, 1 and 3 gives a total of 9, a kept set of {1,
	 * 3} with total 4, and an other value of 5.
	 */
	public double getOtherVal()
	{
	    return mTotalVal - mTopTotalVal;
	}

	public Object first()
	{
		return mTopVals.first();
	}

	public Object last()
	{
		return mTopVals.last();
	}

	public Comparator comparator()
	{
		return mTopVals.comparator();
	}

	public SortedSet headSet(Object toElement)
	{
		return mTopVals.headSet(toElement);
	}

	public SortedSet tailSet(Object fromElement)
	{
		return mTopVals.tailSet(fromElement);
	}

	public SortedSet subSet(Object fromElement, Object toElement)
	{
		return mTopVals.subSet(fromElement, toElement);
	}

	public int size()
	{
		return mTopVals.size();
	}

	public void clear()
	{
		mTopVals.clear();
		mAllVals.clear();
		mTopTotalVal = mTotalVal = 0d;
	}

	public boolean isEmpty()
	{
		return mTopVals.isEmpty();
	}

	public Object[] toArray()
	{
		return mTopVals.toArray();
	}

	public boolean add(Object o)
	{
		assert o instanceof Val;
		Val ov = (Val) o;

		// An element equal to one already added throws before any total changes.
		boolean newEle = mAllVals.add(o);
		if (newEle == false)
		{
			throw new UnsupportedOperationException(
					"This sorted set only accepts new elements. "
							+ "It cannot work correctly if inserting the same element again. "
							+ "Pls remove and reinsert the following element " + o);
		}

		mTotalVal += ov.getVal();
		// now we can only assume the element is newly inserted.
		if (mTopVals.size() == mNum)
		{
			Val lastOne = (Val) mTopVals.last();
			// here, ov ranks ahead of lastOne, so it replaces it.
			if (mTopVals.comparator().compare(lastOne, ov) > 0)
			{
				mTopTotalVal -= lastOne.getVal();
				mTopTotalVal += ov.getVal();

				mTopVals.remove(lastOne);
				mTopVals.add(ov);
			}
		}
		else
		{
			mTopVals.add(ov);
			mTopTotalVal +=  ov.getVal();
		}
		return false;
	}

	public boolean contains(Object o)
	{
		return mTopVals.contains(o);
	}

	public boolean remove(Object o)
	{
		assert o instanceof Val;
		// An element never added changes nothing. Removing a kept element does not promote a
		// dropped one, so the kept set shrinks until later adds refill it. The result is true only
		// when the element was in the kept set.
		boolean rem = mAllVals.remove(o);
		if (rem)
		{
			Val ov = (Val) o;
			mTotalVal -= ov.getVal();
			if (mTopVals.remove(ov))
			{
				mTopTotalVal -= ov.getVal();
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return rem;
		}

	}

	public boolean addAll(Collection c)
	{
		Iterator it = c.iterator();
		while (it.hasNext())
		{
			this.add(it.next());
		}
		return true;
	}

	public boolean containsAll(Collection c)
	{
		return mTopVals.containsAll(c);
	}

	public boolean removeAll(Collection c)
	{
		Iterator it = c.iterator();
		boolean retval = false;
		while (it.hasNext())
		{
			// Every element is removed, even after one has already returned true.
			retval = this.remove(it.next()) || retval;
		}
		return retval;
	}

	public boolean retainAll(Collection c)
	{
		throw new UnsupportedOperationException("this op is not supported");
	}

	public Iterator iterator()
	{
		return mTopVals.iterator();
	}

	public Object[] toArray(Object[] a)
	{
		return mTopVals.toArray(a);
	}

	/**
	 * Orders by ascending value. Equal values fall back to comparing hash codes, then equals, and
	 * return 1 for distinct objects, so 0 means the same element and distinct equal values are
	 * both kept.
	 */
	private static final Comparator TOPXCOMP = new Comparator()
	{
		public int compare(final Object o1, final Object o2)
		{
			Val ov1 = (Val) o1;
			Val ov2 = (Val) o2;
			double v1 = ov1.getVal();
			double v2 = ov2.getVal();

			if (v1 == v2)
			{
				v1 = ov1.hashCode();
				v2 = ov2.hashCode();
				if (v1 == v2)
				{
					return o1.equals(o2) ? 0 : 1;
				}
			}
			return Double.compare(v1, v2);
		}

		public boolean equals(Object obj)
		{
			return obj == this;
		}
	};

	/**
	 * The mirror of TOPXCOMP: larger values rank first, and ties on value and hash between
	 * distinct objects return -1.
	 */
	private static final Comparator BOTTOMXCOMP = new Comparator()
	{
		public int compare(final Object o1, final Object o2)
		{
			Val ov1 = (Val) o1;
			Val ov2 = (Val) o2;
			double v1 = ov1.getVal();
			double v2 = ov2.getVal();

			if (v1 == v2)
			{
				v1 = ov1.hashCode();
				v2 = ov2.hashCode();
				if (v1 == v2)
				{
					return o2.equals(o1) ? 0 : -1;
				}
			}
			return Double.compare(v2, v1);
		}

		public boolean equals(Object obj)
		{
			return obj == this;
		}
	};
}
