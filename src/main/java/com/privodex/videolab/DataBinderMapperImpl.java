/*
 * Picks the generated binding class for an inflated view. It turns a layout resource id into a
 * small local constant, then matches the view's root tag against the tag of each configuration
 * variant (default, sw600dp, sw720dp). getLayoutId works the other way, from tag to layout id, and
 * convertBrIdToString answers id-to-name lookups from a one-entry table. collectDependencies
 * supplies two more mappers, so layouts not listed here can be resolved by them.
 */
package com.privodex.videolab;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privodex.videolab.databinding.HomeActivityBindingImpl;
import com.privodex.videolab.databinding.HomeActivityBindingSw600dpImpl;
import com.privodex.videolab.databinding.HomeActivityBindingSw720dpImpl;
import com.privodex.videolab.databinding.HomeMenuLayoutBindingImpl;
import com.privodex.videolab.databinding.HomeMenuLayoutBindingSw600dpImpl;
import com.privodex.videolab.databinding.HomeMenuLayoutBindingSw720dpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because the lookup table returns 0 for an unknown layout id, and 0
   * means the layout is not handled here.
   */
  private static final int LAYOUT_HOMEACTIVITY = 1;

  private static final int LAYOUT_HOMEMENULAYOUT = 2;

  /**
   * Maps layout resource ids to the local constants above; it is filled once in the static block
   * and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_activity, LAYOUT_HOMEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_menu_layout, LAYOUT_HOMEMENULAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id missing from the table yields 0, so the branch is skipped and null is returned
    // for another mapper to handle.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root tag names the resource folder the layout came from, e.g.
      // "layout-sw600dp/home_activity_0" selects HomeActivityBindingSw600dpImpl; a missing tag
      // cannot be matched, so it is rejected.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_HOMEACTIVITY: {
          if("layout-sw600dp/home_activity_0".equals(tag)) {
            return new HomeActivityBindingSw600dpImpl(component, view);
          }
          if("layout-sw720dp/home_activity_0".equals(tag)) {
            return new HomeActivityBindingSw720dpImpl(component, view);
          }
          if("layout/home_activity_0".equals(tag)) {
            return new HomeActivityBindingImpl(component, view);
          }
          // A known layout with an unrecognised tag, such as one from a folder not listed here,
          // raises an error rather than falling through to null.
          throw new IllegalArgumentException("The tag for home_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEMENULAYOUT: {
          if("layout-sw600dp/home_menu_layout_0".equals(tag)) {
            return new HomeMenuLayoutBindingSw600dpImpl(component, view);
          }
          if("layout-sw720dp/home_menu_layout_0".equals(tag)) {
            return new HomeMenuLayoutBindingSw720dpImpl(component, view);
          }
          if("layout/home_menu_layout_0".equals(tag)) {
            return new HomeMenuLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_menu_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and the method returns null after that check.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Keys are the same strings tested in getDataBinder; all three variants of a layout map to one
    // layout id, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Any id other than 0 is absent from the table and returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.privodex.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Reverse of the tag checks in getDataBinder; a new variant must be added in both places to
     * resolve both ways.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout-sw600dp/home_activity_0", com.privodex.videolab.R.layout.home_activity);
      sKeys.put("layout-sw720dp/home_activity_0", com.privodex.videolab.R.layout.home_activity);
      sKeys.put("layout/home_activity_0", com.privodex.videolab.R.layout.home_activity);
      sKeys.put("layout-sw600dp/home_menu_layout_0", com.privodex.videolab.R.layout.home_menu_layout);
      sKeys.put("layout-sw720dp/home_menu_layout_0", com.privodex.videolab.R.layout.home_menu_layout);
      sKeys.put("layout/home_menu_layout_0", com.privodex.videolab.R.layout.home_menu_layout);
    }
  }
}
