package com.obvivio.jdbc.informixbase;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of descriptors, numbered from 0.
 */
public class DescriptorList
{
    private static String footprint = "$Revision: #1 $";

    protected List items = new ArrayList();

    public void add(Object descriptor)
    {
        items.add(descriptor);
    }

    /** The number of descriptors from index first on. */
    public int getCount(int first)
    {
        return items.size() - first;
    }

    public Object getDescriptor(int index)
    {
        return items.get(index);
    }
}
