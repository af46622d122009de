/*
 * Data-binding mapper for this module that resolves no bindings itself. Each lookup returns null
 * or 0, and collectDependencies points the framework to the library's base-adapters mapper.
 */
package com.dalberex.iosdialer;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created with capacity 0 and never filled or read in this class.
     */
    private static final SparseIntArray idMap = new SparseIntArray(0);

    // With idMap empty, no layout, tag or BR id of this module maps to a binding.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * 0 is returned for every tag, meaning that no layout id is known.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    /**
     * Each call builds a new list that holds a new base-adapters mapper, so lookups can fall
     * through to it.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
