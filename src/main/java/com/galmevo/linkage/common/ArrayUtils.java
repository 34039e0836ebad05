/*
 * Converts between ArrayList<Integer> and int[], and copies int arrays element by element. Every
 * method returns null for null input and an empty result for empty input.
 */
package com.galmevo.linkage.common;

import java.util.ArrayList;

public class ArrayUtils {

	public static int [] listToArrayInt(ArrayList<Integer> arrayList)
	{
		int [] ret = null;
		if (arrayList == null)
		{
			ret = null;
		}
		else
		{
			ret = new int[arrayList.size()];
			for (int i=0; i < arrayList.size(); i++)
			{
				// Auto-unboxing throws NullPointerException if the list holds a null element.
				ret[i] = arrayList.get(i);
			}
		}
		return ret;
	}

	public static ArrayList<Integer>  ArrayTolistInt(int [] array)
	{
		ArrayList<Integer> ret = null;
		if (array == null)
		{
			ret = null;
		}
		else
		{
			ret = new ArrayList<Integer>();
			for (int i=0;i<array.length; i++)
			{
				ret.add(array[i]);
			}
		}
		return ret;
	}
	
	
	public static int [] intArrayDeepCopy(int []org)
	{
		int []  dst = null;
		if (org == null)
		{
			dst = null;
		}
		else
		{
			dst = new int[org.length];
			for (int i=0; i < org.length; i++)
			{
				dst[i] = org[i];
			}
		}
		return dst;
	}

}
